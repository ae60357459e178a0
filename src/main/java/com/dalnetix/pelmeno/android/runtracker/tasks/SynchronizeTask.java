/*
 * Runs one synchronization pass over the tracks cached in a SynchronizedManager: local tracks are
 * pushed first, then remote tracks are downloaded, then deletion records are processed, one track
 * at a time. Each step builds a push, pull or delete task that later calls back into
 * pushTrackFinished, downloadTrackFinished or deleteTrackFinished, which moves the index on and
 * starts the next track, so the pass advances by callbacks rather than by a loop. completeJob
 * chooses the next phase when one runs out, skipping empty ones. continueSyncProcess must be
 * called first because it opens the DatabaseHandler that every later step uses. The pass ends by
 * closing that handler and calling manager.finishedSynchronizedProcess, with null title and
 * message on success.
 */
package com.dalnetix.pelmeno.android.runtracker.tasks;

import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.dalnetix.pelmeno.android.runtracker.presenter.DownloadTrackEvent;
import com.dalnetix.pelmeno.android.runtracker.presenter.PushTrackEvent;
import com.dalnetix.pelmeno.android.runtracker.service.DaysSynchronizedService;
import com.dalnetix.pelmeno.android.runtracker.tasks.exception.SyncInvalidateParamsException;
import com.dalnetix.pelmeno.android.verttracker.db.DatabaseHandler;
import com.dalnetix.pelmeno.android.verttracker.db.DeletionTrack;
import com.dalnetix.pelmeno.android.verttracker.db.TrackEntity;
import com.dalnetix.pelmeno.android.verttracker.db.TrackSegmentEntity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SynchronizeTask {

    /**
     * Request tag that cancel() treats as part of this synchronization, alongside the push, pull,
     * segment and deletion tags listed there.
     */
    public static final String TAG_REQUEST = "TAG_SYNCHRONIZED_REQUEST";
    private static final String LOGTAG = "SynchronizeTask";
    /**
     * Opened in continueSyncProcess and handed to every push, pull and delete task; closed by
     * finishedSyncProcess, finishedSyncProcessWithError or cancel.
     */
    private DatabaseHandler sharingDbHandler;
    private String fbUserId;
    private SynchronizedManager manager = null;
    /**
     * Phase identifiers given to completeJob so it can choose what runs after a phase ends.
     */
    private enum JobTask {
        JobPush, JobDownload, JobDeletion
    }
    /**
     * The three lists below are set by syncTracks; the indexes carried through tasks and callbacks
     * are positions in them.
     */
    private ArrayList<DeletionTrack> deleteTrackArray;
    private ArrayList<TrackEntity> cachedDownloadTaskArray;
    private ArrayList<TrackEntity> pushTrackQueue;
    /**
     * Counts finished downloads; syncTracks resets it to 0 when it starts the download phase.
     */
    private int downloadedTrackCount = 0;

    public SynchronizeTask( SynchronizedManager firstManager, String firstFbUserId) {
        manager = firstManager;
        fbUserId = firstFbUserId;
    }

    public SynchronizedManager getManager() {
        return manager;
    }


    public void continueSyncProcess() {
        Log.d(LOGTAG, "DaysSynchronizedService continueSyncProcess");
        sharingDbHandler = new DatabaseHandler(MainApp.getUniqueInstance().getApplicationContext());

        // True when the scanned list is null or empty, in which case only the deletion list is
        // processed.
        if (manager.getCachedScanedTaskArray()== null ||
                manager.getCachedScanedTaskArray()!= null && manager.getCachedScanedTaskArray().size() <= 0) {
            syncDeletedTracks(sharingDbHandler, manager.getCachedDeletedTaskArray());
            return;
        }
        syncTracks(sharingDbHandler, manager.getCachedScanedTaskArray(), manager.getCachedDeletedTaskArray());
    }

    /**
     * Passes null tracks so that syncTracks takes its deletion-only branch.
     */
    private void syncDeletedTracks(DatabaseHandler sharingDbHandler, ArrayList<DeletionTrack> deletedLocalTrackArray) {
        Log.d(LOGTAG, "DaysSynchronizedService start sync deleted tracks");
        syncTracks(sharingDbHandler, null, deletedLocalTrackArray);
    }

    /**
     * Splits scanned tracks by status: NotSynced and PushSegment go to the push queue,
     * PullFromRemote to the download list, and any other status is dropped. For example, statuses
     * [NotSynced, PullFromRemote, SyncComplete] give one push and one pull.
     */
    private void syncTracks( DatabaseHandler sharingDbHandler, ArrayList<TrackEntity> tracksArray, ArrayList<DeletionTrack> deletedLocalTrackArray) {
        if (tracksArray != null && tracksArray.size() > 0) {
            ArrayList<TrackEntity> pushTrackArray = new ArrayList<TrackEntity>();
            ArrayList<TrackEntity> pullTrackArray = new ArrayList<TrackEntity>();
            for(TrackEntity track : tracksArray) {
                if (track.getSyncStatus() == DaysSynchronizedService.SyncState.NotSynced || track.getSyncStatus() == DaysSynchronizedService.SyncState.PushSegment) {
                    pushTrackArray.add(track);
                } else if ( track.getSyncStatus() == DaysSynchronizedService.SyncState.PullFromRemote) {
                    pullTrackArray.add(track);
                } else {
                    continue;
                }
            }

            // Kept in fields because the task callbacks arrive later and read the next track from
            // these lists.
            cachedDownloadTaskArray = pullTrackArray;
            pushTrackQueue = pushTrackArray;
            deleteTrackArray = deletedLocalTrackArray;

            //begin to push tracks
            if (pushTrackQueue.size() > 0) {
                pushNextTrack(0);
            } else if (cachedDownloadTaskArray.size() > 0) {
                downloadNextTrack(0);
                downloadedTrackCount = 0;
            } else {
                // With nothing to push or pull, reporting the download phase as done lets
                // completeJob go on to deletions or finish the pass.
                completeJob(JobTask.JobDownload);
            }

        } else if (deletedLocalTrackArray != null && deletedLocalTrackArray.size() > 0) {
            deleteTrackArray = deletedLocalTrackArray;
            deleteNextTrack(0);
        } else {
            // Nothing to push, pull or delete: the pass ends at once with no error.
            finishedSyncProcess();
        }
    }

    /**
     * Starts the pull at the given index; past the end it closes the download phase. On a
     * two-track list, index 0 and then 1 are pulled, and index 2 completes the phase.
     */
    public void downloadNextTrack(int next) {
        if (next < cachedDownloadTaskArray.size()) {
            TrackEntity track = cachedDownloadTaskArray.get(next);
            downloadTrack(track, next);
        } else {
            completeJob(JobTask.JobDownload);
        }
    }

    public void downloadTrack(TrackEntity track, int downloadTrackIndex) {
        // Segment ids to pull are keyed by the track's sync id; a track with no entry gives the
        // pull task a null list.
        ArrayList<Long> segmentIdList = manager.getCachedDownloadSegmentArray().get(track.getSyncId());
        TrackPullTask pullTrackTask = new TrackPullTask(sharingDbHandler, this, fbUserId, track.getSyncId(), segmentIdList, downloadTrackIndex);
        SyncInvalidateParamsException initError = null;
        try {
            pullTrackTask.initialize();
        } catch( SyncInvalidateParamsException ex) {
            initError = ex;
        } finally {
            // Only a task that initialized is executed and registered with the manager, so
            // stopAllTask can reach it; otherwise the error is shown through the manager and the
            // pass ends with that message.
            if( initError == null ) {
                pullTrackTask.execute();
                manager.addTask(pullTrackTask);
            } else {
                manager.showErrorMessage("Sync Error", initError.getMessage(), true);
                finishedSyncProcessWithError("Sync Error", initError.getMessage());
            }
        }
    }

    /* Marks the downloaded track as synced and continues with the next download */
    public void downloadTrackFinished(TrackEntity track, int downloadTrackIndex) {
        track.setSyncStatus(DaysSynchronizedService.SyncState.SyncComplete);
        sharingDbHandler.saveTrack(track);
        EventBus.getDefault().post(new DownloadTrackEvent(track, true));


        // Clears the manager's record of the track being downloaded.
        getManager().setDownloadingTrack(null);

        //next downloading
        downloadedTrackCount++;
        // After forceStop sets the flag, the chain stops here: no further pull starts and
        // completeJob is not reached.
        if (this.manager.isStopRunning()) {
            return;
        } else {
            downloadNextTrack(++downloadTrackIndex);
        }
    }

    /**
     * Pushes the track at the given index, or closes the push phase past the end. A missing
     * original device id or instance identifier is filled in first, and the track is saved only if
     * one was set, so later passes keep the same values.
     */
    public void pushNextTrack(int next) {
        if (next < pushTrackQueue.size()) {
            TrackEntity w_track = pushTrackQueue.get(next);
            boolean needUpdate = false;
            if (w_track.getOriginalDeviceId() == null) {
                w_track.setOriginalDeviceId(manager.getDeviceId());
                needUpdate = true;
            }
            if (w_track.getInstanceIdentifier() == null) {
                w_track.setInstanceIdentifier(this.manager.getUUID());
                needUpdate = true;
            }
            if (needUpdate) {
                sharingDbHandler.saveTrack(w_track);
            }

            // The track's local segments, looked up by its local id, are sent with it.
            List<TrackSegmentEntity> localSegmentList = sharingDbHandler.getTrackSegmentByTrackId((w_track.getId()));
            pushTrack(w_track, localSegmentList, next);
        } else {
            completeJob(JobTask.JobPush);
        }
    }

    /**
     * The task is registered with the manager before it runs; if initialize throws, the pass ends
     * with the exception's message and nothing is registered.
     */
    public void pushTrack(TrackEntity track, List<TrackSegmentEntity> localSegmentList, int pushTrackIndex) {
        //push data to remote
        TrackPushTask pushTrackTask = new TrackPushTask(sharingDbHandler, this, fbUserId, track, localSegmentList, pushTrackIndex);
        try {
            pushTrackTask.initialize();
        } catch (SyncInvalidateParamsException ex) {
            Log.e(LOGTAG, "SyncInvalidateParamsException", ex);
            finishedSyncProcessWithError("Sync Error", ex.getMessage());
            return;
        }
        manager.addTask(pushTrackTask);
        pushTrackTask.execute();
    }

    /**
     * Called when the push at this index succeeds: the track is marked SyncComplete, saved,
     * announced, and the next index is pushed.
     */
    public void pushTrackFinished(int pushTrackIndex) {
        TrackEntity track = pushTrackQueue.get(pushTrackIndex);
        track.setSyncStatus(DaysSynchronizedService.SyncState.SyncComplete);
        sharingDbHandler.saveTrack(track);
        postTrackStatus(track.getId(),true);
        pushTrackIndex++;
        pushNextTrack(pushTrackIndex);
    }

    /**
     * Any push failure ends the whole pass; the rest of the queue is not tried.
     */
    public void pushTrackFailed(int pushTrackIndex, Exception ex) {
        finishedSyncProcessWithError("Sync Error",ex.getMessage());
    }

    /**
     * Same pattern as downloadNextTrack: index past the end closes the deletion phase.
     */
    public void deleteNextTrack(int next) {
        if (next < deleteTrackArray.size()) {
            DeletionTrack track = deleteTrackArray.get(next);
            deleteTrack(track, next);
        } else {
            completeJob(JobTask.JobDeletion);
        }
    }



    /**
     * Temp entries are settled locally with no network call: local track data is removed if a
     * track shares the sync id, the matching deletion record is marked SyncComplete, and the next
     * index runs straight away. Other entries get a remote delete task that calls back
     * deleteTrackFinished.
     */
    private void deleteTrack(DeletionTrack track, int deletionIndex) {
        TrackEntity orignalTrack = sharingDbHandler.getTrackBySyncId(track.getSyncId());
        if (track.isTemp()) {
            DeletionTrack deletionTrack = null;
            if (orignalTrack != null) {
                Log.d(LOGTAG, "DaysSynchronizedService delete local track " + orignalTrack.getId() + ", syncState=" + orignalTrack.getSyncStatus());
                sharingDbHandler.deleteAllForTrackId(orignalTrack.getId());
                deletionTrack =  sharingDbHandler.getDeletionTrackBySyncId(orignalTrack.getSyncId());
            } else {
                deletionTrack =  sharingDbHandler.getDeletionTrackBySyncId(track.getSyncId());
            }
            // When no deletion record matches, nothing is marked but the chain still advances.
            if (deletionTrack != null) {
                //delete in local storage
                Log.d(LOGTAG, "DaysSynchronizedService deleteTrack " + track.getId() + " local, syncId=" + deletionTrack.getSyncId());
                deletionTrack.setSyncStatus(DaysSynchronizedService.SyncState.SyncComplete);
                sharingDbHandler.saveDeletionTrack(deletionTrack);
            }
            deletionIndex++;
            deleteNextTrack(deletionIndex);
        } else {
            //delete in remote storage
            TrackDeleteTask deleteTrackTask = new TrackDeleteTask(sharingDbHandler, this, fbUserId, track, deletionIndex);
            SyncInvalidateParamsException initError = null;
            try {
                deleteTrackTask.initialize();
            } catch(SyncInvalidateParamsException ex) {
                // if exception happens, should show error message
                initError = ex;
            } finally {
                // The delete task runs only after a successful initialize; otherwise the pass ends
                // with the exception's localized message.
                if( initError == null ) {
                    deleteTrackTask.execute();
                } else {
                    finishedSyncProcessWithError("Sync Error", initError.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Callback for a successful remote deletion; moves on to the next index.
     */
    public void deleteTrackFinished(int deleteTrackIndex) {
        deleteTrackIndex ++;
        deleteNextTrack(deleteTrackIndex);
    }

    /**
     * Callback for a failed remote deletion; ends the pass with the exception's message.
     */
    public void deleteTrackFinished(Exception ex) {
        finishedSyncProcessWithError("Sync Error",ex.getMessage());
    }

    /**
     * Phases run in the order push, download, deletion, then finish, skipping any that are empty.
     * For example, after the last push with no downloads and two deletion records,
     * deleteNextTrack(0) starts.
     */
    private void completeJob(JobTask jobID) {
        switch(jobID) {
            case JobPush:
                Log.d(LOGTAG, "DaysSynchronizedService complete push task");
                // push were complete, continue to pull task
                if (cachedDownloadTaskArray != null && cachedDownloadTaskArray.size() > 0) {
                    downloadNextTrack(0);
                } else if (manager.getCachedDeletedTaskArray() != null && manager.getCachedDeletedTaskArray().size() > 0) {
                    deleteNextTrack(0);
                } else {
                    finishedSyncProcess();
                }
                break;

            case JobDownload:
                Log.d(LOGTAG, "DaysSynchronizedService complete all downloads task");
                if (manager.getCachedDeletedTaskArray() != null && manager.getCachedDeletedTaskArray().size() > 0) {
                    deleteNextTrack(0);
                } else {
                    finishedSyncProcess();
                }
                break;

            case JobDeletion:
                Log.d(LOGTAG, "DaysSynchronizedService complete deletion task");
                finishedSyncProcess();
                break;
        }
    }

    /**
     * Closes the shared handler before telling the manager, which clears its reference to this
     * task so a new pass can be started.
     */
    public void finishedSyncProcessWithError(String errorTitle, String errorMessage) {
        sharingDbHandler.close();
        this.manager.finishedSynchronizedProcess(errorTitle, errorMessage);
    }

    /**
     * Null title and message are how the manager tells success from failure.
     */
    private void finishedSyncProcess() {
        sharingDbHandler.close();
        this.manager.finishedSynchronizedProcess(null, null);
    }

    /**
     * Cancels queued requests carrying one of this sync's tags, stops the tasks registered with
     * the manager and closes the handler. It does not report completion; forceStop's background
     * scan clears the manager's reference afterwards.
     */
    public void cancel() {
        this.manager.getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {

            @Override
            public boolean apply(Request<?> request) {
                if (request.getTag() != null && (request.getTag().equals(TAG_REQUEST) || request.getTag().equals("TAG_TRACK_PUSH_REQUEST") ||
                        request.getTag().equals("TAG_TRACK_PULL_REQUEST") || request.getTag().equals("TAG_SEGMENT_PUSH_REQUEST")||  request.getTag().equals("TAG_SEGMENT_PUSH_REQUEST") || request.getTag().equals("TAG_TRACK_DELETION_REQUEST")) ) {
                    return true;
                }
                return false;
            }
        });
        manager.stopAllTask();
        sharingDbHandler.close();
    }

    /**
     * Posts the event to EventBus subscribers and also stores a new instance on the manager, where
     * getTrackEvent can read it later.
     */
    public void postTrackStatus(long trackId, boolean isTrackSyncComplete) {
        //publish message and send to UI
        EventBus.getDefault().post(new PushTrackEvent(trackId, isTrackSyncComplete));
        this.manager.setTrackEvent(new PushTrackEvent(trackId, isTrackSyncComplete));
    }

}
