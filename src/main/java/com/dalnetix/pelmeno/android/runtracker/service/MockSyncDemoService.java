/*
 * Syncs the user's tracks between the local database and a remote tracker API over Volley.
 * getSyncSummary fetches the server's summary, compares it with local tracks and pending
 * deletions, fills the cache fields and asks the caller to confirm with a count and a size
 * estimate. continueSyncProcess must run after that. It starts one request chain, either pushing
 * local tracks or downloading remote tracks and their segments, and then the deletion chain. Each
 * success callback starts the next request, so requests never overlap. Any failed response calls
 * caller.finishedSyncProcessWithError and ends the chain; completeJob's call to
 * caller.finishedSyncProcess ends a full run.
 */
package com.dalnetix.pelmeno.android.runtracker.service;

import android.util.Log;

import com.pelvivio.rtp.android.api.TrackerDeleteRequest;
import com.pelvivio.rtp.android.api.TrackerPullRequest;
import com.pelvivio.rtp.android.api.TrackerPushRequest;
import com.pelvivio.rtp.android.api.TrackerSegmentPullRequest;
import com.pelvivio.rtp.android.api.TrackerSegmentPushRequest;
import com.pelvivio.rtp.android.api.TrackerSummaryRequest;
import com.pelvivio.rtp.android.api.resp.SYAPIPullSegment;
import com.pelvivio.rtp.android.api.resp.SYAPIPullTrack;
import com.pelvivio.rtp.android.api.resp.SYAPIResponseSummary;
import com.pelvivio.rtp.android.api.resp.SYAPISegment;
import com.pelvivio.rtp.android.api.resp.SYAPISegmentResponse;
import com.pelvivio.rtp.android.api.resp.SYAPISummary;
import com.pelvivio.rtp.android.api.resp.SYAPISummaryData;
import com.pelvivio.rtp.android.api.resp.SYAPITrack;
import com.pelvivio.rtp.android.api.resp.SYAPITrackData;
import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalnetix.pelmeno.android.runtracker.presenter.VTDayListPresenter;
import com.dalnetix.pelmeno.android.verttracker.db.DatabaseHandler;
import com.dalnetix.pelmeno.android.verttracker.db.DeletionTrack;
import com.dalnetix.pelmeno.android.verttracker.db.TrackEntity;
import com.dalnetix.pelmeno.android.verttracker.db.TrackSegmentEntity;
import com.dalnetix.pelmeno.android.verttracker.db.WayPointEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class MockSyncDemoService{

    /**
     * Estimated sizes in megabytes. calculateSyncSize adds them to the measured size of locally
     * stored segments. Tracks with no local segment data use the server's byte estimate instead.
     */
    public static final double ATStorage_TrackHeaderSize = 0.0006675720214844; // in MB
    public static final double ATStorage_TrackSegmentHeaderSize = 0.0006675720214844; // in MB
    public static final double ATStorage_SingleWayPointSize = 0.0001049041748047; // in MB


    /**
     * Resolved once, when the class loads, through the MainApp singleton. A non-empty sync_api_url
     * resource wins; an empty one falls back to the built-in base URL. Every request path is
     * appended to this value.
     */
    private static final String apiUrl = MainApp.getUniqueInstance().getString(R.string.sync_api_url).length() > 0 ? MainApp.getUniqueInstance().getString(R.string.sync_api_url) : "https://qa.sync-api.example/SA.Mobile.API/api";
    /**
     * Sent as the accessToken query parameter on every request, next to the user's token (see the
     * constructor).
     */
    private static final String apiToken = "{API-TOKEN-PLACEHOLDER}";

    private static final String LOGTAG = "MockSyncService";
    /**
     * Set by getSyncSummary. Every later callback reports to it, so a sync must start with
     * getSyncSummary before any chain can run.
     */
    VTDayListPresenter caller;

    /**
     * Query parameters that bindUrlWithParameters appends to every request URL. They are built
     * once in the constructor.
     */
    private HashMap<String, String> authParam;
    private String fbUserId;
    private String fbUserToken;

    /**
     * Created on first use by continueSyncProcess and then reused by every request chain of this
     * instance.
     */
    private DatabaseHandler sharedDbHandler;

    /**
     * Pending deletions from the last summary, or null when there were none. completeJob reads it
     * to decide whether the deletion chain follows a push or download chain.
     */
    private ArrayList<DeletionTrack> cachedDeletedTaskArray;
    /**
     * Pull-only tracks for the download chain, addressed by the trackIndex passed between
     * downloadTrack and downloadNextTrack. syncTracks resets it to null and fills it only when
     * nothing needs pushing.
     */
    private ArrayList<TrackEntity> cachedDownloadTaskArray;
    /**
     * Tracks left after the summary's filtering. continueSyncProcess uses its size to choose
     * between syncTracks and the deletion-only path.
     */
    private ArrayList<TrackEntity> cachedScanedTaskArray;
    /**
     * Remote segment ids keyed by remote track syncId, cleared and refilled by each summary.
     * downloadTrack looks up a downloaded track's segments here by its syncId.
     */
    private HashMap<Long, ArrayList<Long>> cachedDownloadSegmentArray = new HashMap<Long, ArrayList<Long>>();
    /**
     * Identifies which chain has just finished when completeJob is called.
     */
    private enum JobTask {JobPush,JobDownload,JobDeletion}



    /**
     * The user id becomes part of every request path. The token is sent twice: as the userToken
     * query parameter in authParam, and inside push request bodies through fbUserToken.
     */
    public MockSyncDemoService(String fbUserId, String fbToken)
    {
        this.fbUserId = fbUserId;
        this.fbUserToken = fbToken;

        HashMap<String,String> queryParams = new HashMap<>();
        queryParams.put("accessToken", apiToken);
        queryParams.put("userToken",fbToken);
       this.authParam = queryParams;
    }

    /**
     * Encodes the string with the platform default charset and gzips it. Closing the
     * GZIPOutputStream before toByteArray is required, because close writes the gzip trailer and
     * the output would be incomplete without it.
     */
    public static byte[] compress(String string) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream(string.length());
        GZIPOutputStream gos = new GZIPOutputStream(os);
        gos.write(string.getBytes());
        gos.close();
        byte[] compressed = os.toByteArray();
        os.close();
        return compressed;
    }

    /**
     * Reads the gzip stream 32 bytes at a time until read returns -1, then decodes the collected
     * bytes with the platform default charset. This matches compress only when both run with the
     * same default charset.
     */
    public static String decompress(byte[] compressed) throws IOException {
        ByteArrayInputStream is = new ByteArrayInputStream(compressed);
        GZIPInputStream gis = new GZIPInputStream(is, 32);
        ByteArrayOutputStream string = new ByteArrayOutputStream();
        byte[] data = new byte[32];
        int bytesRead;
        while ((bytesRead = gis.read(data)) != -1) {
            string.write(data, 0, bytesRead);
        }
        gis.close();
        is.close();
        return new String(string.toByteArray());
    }

    /**
     * First step of a sync. It requests the summary for fbUserId, computes what to push, pull and
     * delete, and stores the results in the cache fields. The caller's confirmation dialog then
     * leads to continueSyncProcess. A network or status failure only shows an error; no cache is
     * changed in that case.
     */
    public void getSyncSummary(VTDayListPresenter caller)
    {
        this.caller = caller;

        String apiTrackerSummaryPath = "/tracker/summary/"+this.fbUserId;
        String apiTrackerSummaryUrl = bindUrlWithParameters(MockSyncDemoService.apiUrl, apiTrackerSummaryPath, this.authParam);

        // the full URL carries the auth tokens, so only the path is logged
        Log.d(MockSyncDemoService.LOGTAG,LOGTAG + " " + apiTrackerSummaryPath);

        RequestQueue queue = MainApp.getUniqueInstance().getRequestQueue();
        TrackerSummaryRequest summaryRequest = new TrackerSummaryRequest(com.android.volley.Request.Method.GET,apiTrackerSummaryUrl,null, new Response.Listener<SYAPISummary>() {
            @Override
            public void onResponse(SYAPISummary response) {

                // A null response, a missing status or an unsuccessful status all give the same
                // connection error. The caches keep their previous contents.
                if (response == null || response.getStatus() == null || !response.getStatus().isSuccessful())
                {
                    caller.showErrorMessage("Error","There was an error connecting to the internet.  We were unable to start your sync.");

                } else {

                    Log.d(LOGTAG, LOGTAG + " getSummary: " + response);

                    // This handler lives only inside this callback. The chains that run later use
                    // sharedDbHandler instead.
                    DatabaseHandler dbHandler = new DatabaseHandler(MainApp.getUniqueInstance().getApplicationContext());

                    List<DeletionTrack> dbDeletedTracks = dbHandler.getAllNotSyncedDeletionTracks();

                    ArrayList<DeletionTrack> deletedLocalTrackArray = new ArrayList<>();
                    // Deletions recorded on the device are copied into deletedLocalTrackArray.
                    // buildSyncArrayFromSummaryData then appends more entries to the same list.
                    if (dbDeletedTracks != null && dbDeletedTracks.size() > 0) {
                        for (DeletionTrack deletionTrack: dbDeletedTracks)
                            Log.d(LOGTAG, LOGTAG + " add local deleted track: " + deletionTrack);

                        deletedLocalTrackArray.addAll(dbDeletedTracks);
                    }

                    SYAPISummaryData summaryData = response.getSummaryData();

                    // Cleared before refilling, so segment ids from an earlier summary cannot
                    // reach a later download.
                    cachedDownloadSegmentArray.clear();

                    // The builder also appends local tracks that are missing on the server to
                    // deletedLocalTrackArray. removeDeletedTracks, however, filters only against
                    // the database deletions in dbDeletedTracks, not against those appended
                    // entries.
                    ArrayList<TrackEntity> remoteTrackArray = buildSyncArrayFromSummaryData(dbHandler, summaryData, dbDeletedTracks, deletedLocalTrackArray);
                    ArrayList<TrackEntity> tracksArray = removeDeletedTracks(remoteTrackArray, dbDeletedTracks);

                    // Records each remote track's segment ids under its track id. Tracks whose
                    // segment list is null or empty get no entry, and downloadTrack then treats
                    // them as having no segments.
                    if (summaryData.getTrackData() != null ){
                        for(SYAPITrackData track : summaryData.getTrackData())
                        {
                            Long trackSyncId = track.getTrackId();

                            if (track.getSegmentIds() != null && track.getSegmentIds().size() > 0)
                                cachedDownloadSegmentArray.put(trackSyncId,track.getSegmentIds());

                        }
                    }

                    // For example, one track with local segments totalling 4.567 MB gives about
                    // 4.57 in the message below, after the header estimates are added. A total
                    // under 1 is reported as 1.
                    double syncSize = calculateSyncSize(dbHandler, tracksArray, summaryData);

                    // With nothing to transfer and nothing to delete, the caller gets an
                    // informational message and no cache is touched.
                    if ((tracksArray == null || tracksArray.size() == 0)
                            && deletedLocalTrackArray.size() == 0) {

                        String title = "No Days Found";
                        String message = "All your days are up to date.";

                        Log.d(LOGTAG, LOGTAG + title);
                        Log.d(LOGTAG, LOGTAG + " AlertDialog " + message);
                        dbHandler.close();
                        caller.showErrorMessage(title, message);

                    }else {

                        String message = null;
                        // Picks one of three messages. For example, 3 tracks, 4.567 MB and 2
                        // deletions give "sync 3 days and approximately 4.57 MB of data. We also
                        // found 2 days to delete."
                        if (tracksArray != null && tracksArray.size() > 0 && deletedLocalTrackArray.size() > 0) {

                            message = "You are about to sync %d days and approximately %.2f MB of data. We also found %d days to delete. Do you want to continue?";
                            message = String.format(message, tracksArray.size(), syncSize, deletedLocalTrackArray.size());

                        } else if (tracksArray != null && tracksArray.size() > 0) {

                            message = "You are about to sync %d days and approximately %.2f MB of data. Do you want to continue?";
                            message = String.format(message, tracksArray.size(), syncSize);

                        } else if (deletedLocalTrackArray.size() > 0) {

                            message = "No days were found to sync, but we did find %d days to delete. Do you want to continue?";
                            message = String.format(message, deletedLocalTrackArray.size());
                        }


                        if (tracksArray != null && tracksArray.size() != 0
                                || (deletedLocalTrackArray != null && deletedLocalTrackArray.size() != 0)) {
                            Log.d(LOGTAG, LOGTAG + " AlertDialog " + message);

                            caller.showContinueWarningMessage("Continue with sync?", message);
                            Log.d(LOGTAG, LOGTAG + " continue synchronize process");

                            // The previous deletion cache is dropped first. It stays null when
                            // this summary has no deletions, which makes completeJob skip the
                            // deletion chain.
                            if(cachedDeletedTaskArray !=null)
                            {
                                cachedDeletedTaskArray.clear();
                                cachedDeletedTaskArray = null;
                            }
                            if(deletedLocalTrackArray!=null && deletedLocalTrackArray.size()>0)
                            {
                                cachedDeletedTaskArray = new ArrayList<DeletionTrack>();
                                cachedDeletedTaskArray.addAll(deletedLocalTrackArray);
                            }

                            // Replaced with a fresh copy of the filtered tracks.
                            // continueSyncProcess works from this list.
                            cachedScanedTaskArray = null;
                            cachedScanedTaskArray = new ArrayList<TrackEntity>();
                            cachedScanedTaskArray.addAll(tracksArray);

                            dbHandler.close();

                        }
                        else
                        {
                            message = "Unable to process sync operation. There are no days to sync.";
                            caller.showErrorMessage("No Days Found",message);
                        }
                    }
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e(LOGTAG, LOGTAG + ".Exception", error);
                caller.showErrorMessage("Error","There was an error connecting to the internet.  We were unable to start your sync.");
            }
        });

        queue.add(summaryRequest);

    }

    public void continueSyncProcess()
    {
        // Created lazily, so repeated syncs on the same instance share one handler.
        if (sharedDbHandler == null)
            sharedDbHandler = new DatabaseHandler(MainApp.getUniqueInstance().getApplicationContext());

        Log.d(LOGTAG, LOGTAG + " TTT2 " + cachedScanedTaskArray.size());
        // When there are tracks to transfer, syncTracks runs and the deletions follow later
        // through completeJob. Otherwise only the cached deletions are processed.
        if (cachedScanedTaskArray !=null && cachedScanedTaskArray.size()>0 )
            syncTracks(sharedDbHandler, cachedScanedTaskArray, cachedDeletedTaskArray);
        else
            syncDeletedTracks(sharedDbHandler, cachedDeletedTaskArray);
    }

    /**
     * Single exit point for the three chains. Push and download hand over to deletions when any
     * are cached; deletion ends the sync.
     */
    private void completeJob(DatabaseHandler dbHandler, JobTask currentJob)
    {
        switch(currentJob)
        {
            case JobPush:
                Log.d(LOGTAG, LOGTAG + " complete push task");

                // Both push and download completion start deletions at index 0 of the list cached
                // by getSyncSummary.
                if(cachedDeletedTaskArray!=null && cachedDeletedTaskArray.size()>0)
                    deleteTracks(dbHandler, cachedDeletedTaskArray, 0);
                else {

                    caller.finishedSyncProcess();
                }
                break;
            case JobDownload:
                Log.d(LOGTAG, LOGTAG + " complete all downloads task");
                if(cachedDeletedTaskArray!=null && cachedDeletedTaskArray.size()>0)
                    deleteTracks(dbHandler, cachedDeletedTaskArray, 0);
                else
                    caller.finishedSyncProcess();

                break;
            case JobDeletion:
                Log.d(LOGTAG, LOGTAG + " complete deletion task");
                caller.finishedSyncProcess();
                break;
        }
    }

    private void completeProcess(boolean isError, String title, String message) {
    }

    /**
     * Splits the tracks by sync state. NotSynced tracks are pushed and PullFromRemote tracks are
     * downloaded; tracks in any other state join neither chain. When the tracks list is null or
     * empty, the deletion chain runs directly.
     */
    private void syncTracks(DatabaseHandler dbHandler, ArrayList<TrackEntity> tracksArray,ArrayList<DeletionTrack> deletedLocalTrackArray) {
        Log.d(LOGTAG, LOGTAG + " TTT3 " + tracksArray);

        if (tracksArray !=null && tracksArray.size() > 0) {
            ArrayList<TrackEntity> pushTrackArray = new ArrayList<TrackEntity>();
            ArrayList<TrackEntity> pullTrackArray = new ArrayList<TrackEntity>();

            for (TrackEntity track : tracksArray) {
                if (track.getSyncStatus() == DaysSynchronizedService.SyncState.NotSynced) {
                    pushTrackArray.add(track);
                } else if (track.getSyncStatus() == DaysSynchronizedService.SyncState.PullFromRemote) {
                    pullTrackArray.add(track);
                }
            }
            // Cleared on every run, so downloadNextTrack can only see tracks chosen in this pass.
            cachedDownloadTaskArray = null;

            // Pushing takes priority. When any track needs pushing, only the push chain starts,
            // and its completion leads to deletions, so pull tracks are not downloaded in this
            // run.
            if (pushTrackArray.size() > 0) {
                TrackEntity track = pushTrackArray.get(0);
                List<TrackSegmentEntity> localSegmentList = dbHandler.getTrackSegmentByTrackId(track.getId());

                Log.d(LOGTAG, LOGTAG + " PushTrack " + track.getId() + ", which segmentList is " + localSegmentList);

                pushTrack(dbHandler, track, localSegmentList, pushTrackArray, 0);
            } else if (pullTrackArray.size() > 0) {

                // The download chain reads its tracks from this field by index instead of
                // receiving the list as a parameter.
                cachedDownloadTaskArray = new ArrayList<TrackEntity>();
                cachedDownloadTaskArray.addAll(pullTrackArray);

                TrackEntity track = cachedDownloadTaskArray.get(0);
                downloadTrack(dbHandler, track, 0);
            }
        } else if (deletedLocalTrackArray != null && deletedLocalTrackArray.size() > 0) {
            Log.d(LOGTAG, LOGTAG + " handle the deleted local track");

            deleteTracks(dbHandler, deletedLocalTrackArray, 0);
        }
    }

    /**
     * Passing null as the track list makes syncTracks take its deletion branch.
     */
    private void syncDeletedTracks(DatabaseHandler dbHandler, ArrayList<DeletionTrack> deletedLocalTrackArray) {
        Log.d(LOGTAG, LOGTAG + " start sync deleted tracks");

        syncTracks(dbHandler, null,deletedLocalTrackArray);
    }


    /**
     * Moves the download chain forward. If another cached track exists after trackIndex it is
     * downloaded next. Otherwise the cached entry at trackIndex is saved as SyncComplete and
     * completeJob runs for JobDownload. For example, with 2 cached tracks, index 0 leads to index
     * 1, and index 1 ends the chain.
     */
    public void downloadNextTrack(DatabaseHandler dbHandler, int trackIndex)
    {
        if ( trackIndex + 1 < cachedDownloadTaskArray.size()){
            TrackEntity nextTrack = cachedDownloadTaskArray.get(trackIndex + 1);
            downloadTrack(dbHandler,nextTrack, trackIndex + 1);
        }
        else{
            TrackEntity track = cachedDownloadTaskArray.get(trackIndex);
            track.setSyncStatus(DaysSynchronizedService.SyncState.SyncComplete);
            dbHandler.saveTrack(track);

            completeJob(dbHandler,JobTask.JobDownload);
        }

    }

    /**
     * Fetches one remote track by its syncId and stores it locally as a new row. Its segments are
     * then fetched one by one through downloadSegment. The chain returns to downloadNextTrack once
     * the track has no segments left.
     */
    public void downloadTrack(final DatabaseHandler dbHandler, final TrackEntity track, final int trackIndex) {

        Log.d(LOGTAG, LOGTAG + " download track (trackId="
                + track.getSyncId() + ") from server");

        RequestQueue queue = MainApp.getUniqueInstance().getRequestQueue();
        String apiTrackerPullPath = "/tracker/tracks/"+this.fbUserId+"/"+track.getSyncId();
        String apiTrackerPullUrl = bindUrlWithParameters(MockSyncDemoService.apiUrl, apiTrackerPullPath, this.authParam);

        Log.d(LOGTAG, LOGTAG + " " + apiTrackerPullPath);

        TrackerPullRequest pullRequest = new TrackerPullRequest(com.android.volley.Request.Method.GET,apiTrackerPullUrl,null, new Response.Listener<SYAPIPullTrack>() {
            @Override
            public void onResponse(SYAPIPullTrack response) {

                // A missing track body counts as a failure like a bad status. The whole sync stops
                // with an error and no further track is fetched.
                if (response == null || response.getStatus() == null || !response.getStatus().isSuccessful() || response.getTrack() == null) {
                    Log.e(LOGTAG, "MockSyncService.Exception: " + (response != null ? response.getStatus() : null));
                    caller.finishedSyncProcessWithError("Sync Error","Sorry we encountered an internal error. Your sync did not complete.");

                    return;
                }

                SYAPITrack trackAPI = response.getTrack();

                Log.d(LOGTAG, LOGTAG + " " + response);

                // The duration is treated as seconds and turned into milliseconds. For example,
                // 3600 becomes 3,600,000, so the end date is one hour after the track date.
                long duration = trackAPI.getDuration() * 1000L;

                String jobId = null;
                int[] extraNumbers = null;

                int numOfRuns = 0;
                int numPointsUp = 0;
                int numPointsDown = 0;

                if (jobId != null && extraNumbers.length == 3) {
                    numOfRuns = extraNumbers[0];
                    numPointsDown = extraNumbers[1];
                    numPointsUp = extraNumbers[2];
                }

                // Local id -1 marks a new row. Start date and track date both come from the
                // server's track date. The status stays PullSegmentsFromRemote until the segment
                // downloads finish.
                final TrackEntity downloadedTrack = new TrackEntity(
                        -1,
                        TrackEntity.TrackType.RUN,
                        trackAPI.getTrackDate(),
                        trackAPI.getTrackDate(),
                        new Date(trackAPI.getTrackDate().getTime() + duration),
                        duration,
                        trackAPI.getTopAscentSpeed(),
                        trackAPI.getTopDescentSpeed(),
                        trackAPI.getAscentDistance(),
                        trackAPI.getDescentDistance(),
                        trackAPI.getVerticalAscent(),
                        trackAPI.getVerticalDescent(),
                        trackAPI.getStartAltitude(),
                        trackAPI.getEndAltitude(),
                        trackAPI.getMaxAltitude(),
                        trackAPI.getMinAltitude(),
                        trackAPI.getAverageAscentSpeed(),
                        trackAPI.getAverageDescentSpeed(),
                        numPointsUp,
                        numPointsDown, numOfRuns,
                        trackAPI.getId(),
                        DaysSynchronizedService.SyncState.PullSegmentsFromRemote, null, trackAPI.getOriginalDevideID(),trackAPI.getInstanceIdentifier());

                // The server's track id becomes this row's syncId. It is also the key into
                // cachedDownloadSegmentArray below.
                final long trackSyncId = downloadedTrack.getSyncId();

                dbHandler.saveDownloadTrack(downloadedTrack);

                Log.d(LOGTAG, LOGTAG + " downloaded Track syncId= " + response.getTrack().getId() + ", after save, get all tracks " + trackAPI.getDuration());


                // The segment ids come from the summary fetched by getSyncSummary, not from this
                // response.
                final ArrayList<Long> segmentList = cachedDownloadSegmentArray.get(trackSyncId);
                if (segmentList != null && segmentList.size() > 0)
                {
                    Log.d(LOGTAG, LOGTAG + " downloaded Track segment list " + segmentList);
                    downloadSegment(dbHandler,downloadedTrack,trackIndex, segmentList, 0);
                }
                else{
                    Log.d(LOGTAG, LOGTAG + " can't meet here.");

                    // A track with no listed segments is complete as soon as its header is saved.
                    downloadedTrack.setSyncStatus(DaysSynchronizedService.SyncState.SyncComplete);
                    dbHandler.saveTrack(downloadedTrack);

                    downloadNextTrack(dbHandler,trackIndex);

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e(LOGTAG, LOGTAG + ".Exception", error);
                caller.finishedSyncProcessWithError("Sync Error","There was an error connecting to the internet.  We were unable to start your sync.");
            }
        });
        queue.add(pullRequest);
    }




    /**
     * Fetches the next segment of the same track if one remains. After the last segment, the track
     * is saved as SyncComplete and control goes back to the track level through downloadNextTrack.
     */
    private void downloadNextSegment(DatabaseHandler dbHandler,TrackEntity track, int currentTrackIndex, ArrayList<Long> segmentList, int currentSegmentIndex) {
        if ( currentSegmentIndex + 1 < segmentList.size())
            downloadSegment(dbHandler,track,currentTrackIndex, segmentList, currentSegmentIndex + 1);
        else
        {
            track.setSyncStatus(DaysSynchronizedService.SyncState.SyncComplete);
            dbHandler.saveTrack(track);

            downloadNextTrack(dbHandler,currentTrackIndex);
        }

    }



    /**
     * Downloads the segment at currentSegmentIndex, saves it with its waypoints and then asks
     * downloadNextSegment for the next one. Any failure ends the whole sync through
     * finishedSyncProcessWithError.
     */
    private void downloadSegment(final DatabaseHandler dbHandler,final TrackEntity track, final int currentTrackIndex, final ArrayList<Long> segmentList, final int currentSegmentIndex) {
        long segmentId = segmentList.get(currentSegmentIndex);

        RequestQueue queue = MainApp.getUniqueInstance().getRequestQueue();
        String apiSegementPullPath = "/tracker/segments/"+this.fbUserId+"/"+track.getSyncId()+"/"+segmentId;
        String apiSegmentPullUrl = bindUrlWithParameters(MockSyncDemoService.apiUrl, apiSegementPullPath, this.authParam);

        Log.d(LOGTAG, LOGTAG + " " + apiSegementPullPath);

        TrackerSegmentPullRequest pullRequest = new TrackerSegmentPullRequest(com.android.volley.Request.Method.GET,apiSegmentPullUrl,null, new Response.Listener<SYAPIPullSegment>() {
            @Override
            public void onResponse(SYAPIPullSegment response) {

                if (response == null || response.getStatus() == null || !response.getStatus().isSuccessful()) {
                    Log.e(LOGTAG, "MockSyncService.Exception: " + (response != null ? response.getStatus() : null));
                    caller.finishedSyncProcessWithError("Sync Error","Sorry we encountered an internal error. Your sync did not complete.");

                } else {
                    SYAPISegment segmentAPI = response.getSegment();

                    int numPointsUp = 0;
                    int numPointsDown = 0;

                    int[] extraNumbers = null;
                    if (extraNumbers != null && extraNumbers.length == 2) {
                        numPointsDown = extraNumbers[0];
                        numPointsUp = extraNumbers[0];
                    }

                    // The segment duration is end minus start in milliseconds. The segment is
                    // linked to the local row id of the downloaded track, not to its syncId.
                    TrackSegmentEntity segment = new TrackSegmentEntity(-1, track.getId(),
                            TrackSegmentEntity.TrackSegmentType.getType(Integer.valueOf(segmentAPI.getSegmentType())),
                            segmentAPI.getStartDateTime(), segmentAPI.getEndDateTime(),
                            segmentAPI.getEndDateTime().getTime() - segmentAPI.getStartDateTime().getTime(),
                            segmentAPI.getTopAscentSpeed(), segmentAPI.getTopDescentSpeed(), segmentAPI.getAscentDistance(),
                            segmentAPI.getDescentDistance(), segmentAPI.getVerticalAscent(), segmentAPI.getVerticalDescent(),
                            segmentAPI.getStartAltitude(), segmentAPI.getEndAltitude(), segmentAPI.getMaxAltitude(),
                            segmentAPI.getMinAltitude(),segmentAPI.getAverageAscentSpeed(),segmentAPI.getAverageDescentSpeed(), numPointsUp, numPointsDown,
                            segmentAPI.getId(), DaysSynchronizedService.SyncState.PullFromRemote, track.getDate(), "",segmentAPI.getInstanceIdentifier());

                    // First save, with status PullFromRemote. The waypoints below are linked
                    // through segment.getId(), which is read after this save.
                    dbHandler.saveTrackSegment(segment);

                    ArrayList<WayPointEntity> wayPointsArray = segmentAPI.getWayPoints();

                    if (wayPointsArray != null && wayPointsArray.size() > 0) {
                        // Any waypoints already stored for this segment id are removed first, so a
                        // repeated download does not duplicate them. When the response has no
                        // waypoints, existing ones are kept.
                        dbHandler.deleteWaypointsBySegmentId(segment.getId());

                        for (WayPointEntity wayPoint : wayPointsArray) {
                            wayPoint.setSegmentId(segment.getId());
                            dbHandler.saveWayPoint(wayPoint);
                        }

                    }
                    // Saved a second time only after its waypoints are stored, so a segment is
                    // marked SyncComplete only once its data is written.
                    segment.setSyncStatus(DaysSynchronizedService.SyncState.SyncComplete);
                    dbHandler.saveTrackSegment(segment);

                    downloadNextSegment(dbHandler,track,currentTrackIndex, segmentList, currentSegmentIndex);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e(LOGTAG, LOGTAG + ".Exception", error);
                caller.finishedSyncProcessWithError("Sync Error","There was an error connecting to the internet.  We were unable to start your sync.");
            }
        });
        queue.add(pullRequest);
    }

    /**
     * Uploads one track header and then its local segments through pushTrackSegment. The chain
     * goes on with pushNextTrack, using trackIndex into tracksArray. Every track that syncTracks
     * passes in is NotSynced, so within this class the POST branch is the one taken.
     */
    public void pushTrack(final DatabaseHandler dbHandler, final TrackEntity track, final List<TrackSegmentEntity> localSegmentList, final ArrayList<TrackEntity> tracksArray, final int trackIndex){

        Log.d(LOGTAG, LOGTAG + " push local track (trackId="
                + track.getId() + ") to server");

        // POST creates a new server track. It becomes PUT below, which updates the track at its
        // existing syncId.
        int requestMethod = com.android.volley.Request.Method.POST;
        String apiTrackerPushUrl;
        String apiTrackerPushPath;
        RequestQueue queue = MainApp.getUniqueInstance().getRequestQueue();

        if (track.getSyncStatus() == DaysSynchronizedService.SyncState.NotSynced) {
            apiTrackerPushPath = "/tracker/tracks/"+this.fbUserId;
            apiTrackerPushUrl = bindUrlWithParameters(MockSyncDemoService.apiUrl, apiTrackerPushPath, this.authParam);

        } else {
            requestMethod = com.android.volley.Request.Method.PUT;
            apiTrackerPushPath = "/tracker/tracks/"+this.fbUserId+"/"+track.getSyncId();
            apiTrackerPushUrl = bindUrlWithParameters(MockSyncDemoService.apiUrl, apiTrackerPushPath, this.authParam);

        }
        Log.d(LOGTAG, LOGTAG + " " + apiTrackerPushPath);

        // The body is the track's JSON form, built with the user id and token.
        TrackerPushRequest request = new TrackerPushRequest(requestMethod, apiTrackerPushUrl, track.toJSONObject(this.fbUserId,this.fbUserToken), new Response.Listener<SYAPIResponseSummary>() {
            @Override
            public void onResponse(SYAPIResponseSummary response) {

                Log.d(LOGTAG, LOGTAG + " " + response);

                if (response == null || response.getStatus() == null || !response.getStatus().isSuccessful()) {
                    Log.e(LOGTAG, "MockSyncService.Exception: " + (response != null ? response.getStatus() : null));
                    caller.finishedSyncProcessWithError("Sync Error","Sorry we encountered an internal error. Your sync did not complete.");

                } else {
                    // The new server id is kept in memory here and reaches the database only when
                    // the track is saved at the end of its segment chain, or in the no-segment
                    // branch below.
                    track.setSyncId(response.getTrackId());

                    if (localSegmentList != null && localSegmentList.size() > 0) {
                        TrackSegmentEntity segment = localSegmentList.get(0);

                        pushTrackSegment(dbHandler,track, segment, localSegmentList, 0, tracksArray, trackIndex);
                    }
                    else{
                        Log.e(LOGTAG, "MockSyncService.Exception: " + response.getStatus());
                        // A track with no local segments is marked complete right after the header
                        // upload, and the chain moves to the next track.
                        track.setSyncStatus(DaysSynchronizedService.SyncState.SyncComplete);
                        dbHandler.saveTrack(track);
                        pushNextTrack(dbHandler, tracksArray, trackIndex);

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e(LOGTAG, LOGTAG + ".Exception", error);
                caller.finishedSyncProcessWithError("Sync Error","There was an error connecting to the internet.  We were unable to start your sync.");
            }
        }) {
            @Override
            public HashMap<String, String> getParams()
            {
                HashMap<String, String> hmap = new HashMap<String, String>();
                hmap.put("Content-Type", "application/json; charset=utf-8");
                return hmap;
            }
        };

        // Add the request to the RequestQueue.
        queue.add(request);
    }

    public void pushNextTrackSegment(DatabaseHandler dbHandler, TrackEntity track, TrackSegmentEntity segment, List<TrackSegmentEntity> localSegmentList,int currentIndex, ArrayList<TrackEntity> tracksArray, int trackIndex)
    {
        pushTrackSegment(dbHandler, track, segment, localSegmentList, currentIndex+1, tracksArray, trackIndex);
    }

    /**
     * Pushes the next track in tracksArray with its segments freshly read from the database, or
     * ends the push chain through completeJob. For example, with 3 tracks, index 1 leads to index
     * 2, and index 2 finishes the chain.
     */
    private void pushNextTrack(DatabaseHandler dbHandler, ArrayList<TrackEntity> tracksArray, int trackIndex) {

        if ( trackIndex + 1 <= tracksArray.size() - 1) {
            TrackEntity track = tracksArray.get(trackIndex + 1);

            List<TrackSegmentEntity> localSegmentList = dbHandler.getTrackSegmentByTrackId(track.getId());

            pushTrack(dbHandler,track,localSegmentList,tracksArray, trackIndex + 1);
        }
        else {
            Log.d(LOGTAG, LOGTAG + " all tracks and its segments has synced");
            completeJob(dbHandler,JobTask.JobPush);
        }
    }
    /**
     * Posts one segment to the track's server id, stores the returned segment id and status, and
     * then goes on to the next segment or the next track.
     */
    public void pushTrackSegment(final DatabaseHandler dbHandler, final TrackEntity track, final TrackSegmentEntity segment, final List<TrackSegmentEntity> localSegmentList,final int currentIndex, final ArrayList<TrackEntity> tracksArray, final int trackIndex) {
        // Without a positive track syncId there is no server path to post to. The method logs and
        // returns, and no further step of the chain runs.
        if (track == null || track.getSyncId() <= 0 || segment == null) {
            Log.e(LOGTAG, LOGTAG + " can't get track sync id, or null segment");
            return;
        }

        RequestQueue queue = MainApp.getUniqueInstance().getRequestQueue();
        Log.d(LOGTAG, LOGTAG + " push local segment to server");

        String apiSegmentPushPath = "/tracker/segments/"+this.fbUserId+"/"+track.getSyncId();
        String apiSegmentPushUrl = bindUrlWithParameters(MockSyncDemoService.apiUrl, apiSegmentPushPath, this.authParam);

        Log.d(LOGTAG, LOGTAG + " " + apiSegmentPushPath);

        // The body includes the track's syncId, which ties the segment to its server track.
        String postData = segment.toJSONObject(this.fbUserId,this.fbUserToken,track.getSyncId());

        TrackerSegmentPushRequest pushSegmentRequest = new TrackerSegmentPushRequest(com.android.volley.Request.Method.POST,apiSegmentPushUrl,postData,new Response.Listener<SYAPISegmentResponse>() {
            @Override
            public void onResponse(SYAPISegmentResponse response) {

                Log.d(LOGTAG, LOGTAG + " pushSegmentResponse " + response);

                if (response == null || response.getStatus() == null || !response.getStatus().isSuccessful()) {
                    Log.e(LOGTAG, "MockSyncService.Exception: " + (response != null ? response.getStatus() : null));
                    caller.finishedSyncProcessWithError("Sync Error","Sorry we encountered an internal error. Your sync did not complete.");

                } else {

                    // Each segment is saved as SyncComplete as soon as its own upload succeeds,
                    // before later segments are tried.
                    segment.setSyncId(response.getSegmentId());
                    segment.setSyncStatus(DaysSynchronizedService.SyncState.SyncComplete);
                    dbHandler.saveTrackSegment(segment);

                    // Checks whether a segment exists after currentIndex. For example, with 2
                    // segments, index 0 continues and index 1 finishes the track.
                    if ( currentIndex + 1 <= localSegmentList.size() - 1){

                        TrackSegmentEntity nextSegment = localSegmentList.get(currentIndex + 1);
                        pushNextTrackSegment(dbHandler, track, nextSegment, localSegmentList, currentIndex+1, tracksArray, trackIndex);

                    }
                    else
                    {
                        // The track is marked SyncComplete only after its last segment succeeds.
                        // This is also when its new syncId is saved.
                        track.setSyncStatus(DaysSynchronizedService.SyncState.SyncComplete);
                        dbHandler.saveTrack(track);

                        pushNextTrack(dbHandler,tracksArray, trackIndex);
                    }
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e(LOGTAG, LOGTAG + ".Exception", error);
                caller.finishedSyncProcessWithError("Sync Error","There was an error connecting to the internet.  We were unable to start your sync.");
            }
        }) {
            @Override
            public HashMap<String, String> getParams()
            {
                HashMap<String, String> hmap = new HashMap<String, String>();
                hmap.put("Content-Type", "application/json; charset=utf-8");
                hmap.put("Content-Encoding", "gzip");
                return hmap;
            }
        };

        // Add the request to the RequestQueue.
        queue.add(pushSegmentRequest);
    }

    /**
     * Goes on to the next pending deletion, or ends the sync through completeJob with JobDeletion
     * once index trackIndex was the last.
     */
    private void deleteNextTrack(DatabaseHandler dbHandler,ArrayList<DeletionTrack> tracksArray, int trackIndex)
    {
        if (trackIndex + 1 < tracksArray.size()){
            deleteTracks(dbHandler,tracksArray,trackIndex + 1);
        }
        else {
            Log.d(LOGTAG, LOGTAG + " complete Delete all Tracks");
            completeJob(dbHandler,JobTask.JobDeletion);

        }
    }

    /**
     * Handles one pending deletion at trackIndex. A local-only case is resolved without a request;
     * otherwise a DELETE request is sent, and either way the chain continues through
     * deleteNextTrack. Callers in this class pass only non-empty lists.
     */
    private void deleteTracks(final DatabaseHandler dbHandler,final ArrayList<DeletionTrack> tracksArray, final int trackIndex) {

        if ( tracksArray == null || tracksArray.size() == 0){
            return;
        }

        final DeletionTrack deletionTrack = tracksArray.get(trackIndex);

        Log.d(LOGTAG, LOGTAG + " deleteTrack " + deletionTrack.getId() + ", isTemp=" + deletionTrack.isTemp() + ", syncid=" + deletionTrack.getSyncId() + ", syncStatus=" + deletionTrack.getSyncStatus());

        // The local track may already be gone. In that case only the deletion record is updated
        // below.
        TrackEntity track = dbHandler.getTrackById(deletionTrack.getId());

        // Temporary deletions, and deletions whose track no longer exists locally, are finished in
        // the database only. No server request is sent for them.
        if (deletionTrack.isTemp() || track==null) {
            Log.d(LOGTAG, LOGTAG + " deleteTrack " + deletionTrack.getId() + " local");

            DeletionTrack deletedTrack = null;
            if (track != null) {
                Log.d(LOGTAG, LOGTAG + " delete local track " + track.getId() + ", syncState=" + track.getSyncStatus());

                // Removes local data under the track's syncId, then loads the deletion record
                // under the same syncId so it can be marked done.
                dbHandler.deleteAllForTrackSyncId(track.getSyncId(), DaysSynchronizedService.SyncState.SyncComplete);
                deletedTrack = dbHandler.getDeletionTrackBySyncId(track.getSyncId());
            } else {
                Log.d(LOGTAG, LOGTAG + " delete local deletionTrack " + deletionTrack.getId() + ", syncState=" + deletionTrack.getSyncStatus());

                deletedTrack = dbHandler.getDeletionTrackBySyncId(deletionTrack.getSyncId());
            }


            // When no deletion record matches the syncId, nothing is marked, and the chain still
            // moves on.
            if (deletedTrack != null) {
                Log.d(LOGTAG, LOGTAG + " deleteTrack " + deletionTrack.getId() + " local, syncId=" + deletedTrack.getSyncId());

                deletedTrack.setSyncStatus(DaysSynchronizedService.SyncState.SyncComplete);
                dbHandler.saveDeletionTrack(deletedTrack);
            }

            deleteNextTrack(dbHandler,tracksArray,trackIndex);

            return;
        }
        RequestQueue queue = MainApp.getUniqueInstance().getRequestQueue();


        // The DELETE targets the server id stored in the deletion record.
        String apiDeletePath = "/tracker/tracks/"+this.fbUserId+"/"+deletionTrack.getSyncId();
        String apiDeletePushUrl = bindUrlWithParameters(MockSyncDemoService.apiUrl, apiDeletePath, this.authParam);

        Log.d(LOGTAG, LOGTAG + " deleteTrack " + apiDeletePath);

        TrackerDeleteRequest deleteReqeust = new TrackerDeleteRequest(com.android.volley.Request.Method.DELETE,apiDeletePushUrl,null, new Response.Listener<SYAPIResponseSummary>() {
            @Override
            public void onResponse(SYAPIResponseSummary response) {

                Log.d(LOGTAG, LOGTAG + " " + response);

                // A 404 status is accepted as success, so a track already missing on the server is
                // still cleaned up locally and the chain goes on.
                if (response == null || response.getStatus() == null || (!response.getStatus().isSuccessful() && response.getStatus().getCode() != 404)) {
                    Log.e(LOGTAG, "MockSyncService.Exception: " + (response != null ? response.getStatus() : null));
                    caller.finishedSyncProcessWithError("Sync Error","Sorry we encountered an internal error. Your sync did not complete.");

                } else {
                    // Local rows are removed by local id. The deletion record is then looked up by
                    // the track id from the response.
                    dbHandler.deleteAllForTrackId(deletionTrack.getId());
                    DeletionTrack deletedTrack = dbHandler.getDeletionTrackBySyncId(response.getTrackId());
                    if (deletedTrack != null) {
                        deletedTrack.setSyncId(response.getTrackId());
                        deletedTrack.setSyncStatus(DaysSynchronizedService.SyncState.SyncComplete);
                        dbHandler.saveDeletionTrack(deletedTrack);
                    }

                    deleteNextTrack(dbHandler, tracksArray,trackIndex);
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e(LOGTAG, LOGTAG + ".Exception", error);
                caller.finishedSyncProcessWithError("Sync Error","There was an error connecting to the internet.  We were unable to start your sync.");
            }
        }) {
            @Override
            public HashMap<String, String> getParams()
            {
                HashMap<String, String> hmap = new HashMap<String, String>();
                hmap.put("Content-Type", "application/json; charset=utf-8");
                return hmap;
            }
        };

        queue.add(deleteReqeust);
    }


    /**
     * Builds the list of tracks that need transfer. Local tracks with a positive syncId that the
     * server still has are kept unless already SyncComplete. Local tracks without a syncId are
     * added for pushing. Remote tracks unknown locally and not pending deletion are added as
     * PullFromRemote stubs. As a side effect, synced local tracks that are missing remotely are
     * appended to deletedLocalTrackArray.
     */
    private ArrayList<TrackEntity> buildSyncArrayFromSummaryData(DatabaseHandler dbHandler,SYAPISummaryData summaryData, List<DeletionTrack> deviceDeleteTracks, ArrayList<DeletionTrack> deletedLocalTrackArray) {
        ArrayList<TrackEntity> rtnArray = new ArrayList<TrackEntity>();


        List<TrackEntity> allLocalTracks = dbHandler.getAllTracks();

        List<TrackEntity> localUnSyncedTracks = new ArrayList<>();
        List<TrackEntity> localSyncedTracks = new ArrayList<>();

        List<TrackEntity>  localSyncedButDoesntExistsRemote = new ArrayList<>();

        ArrayList<Long> existingSyncIds = new ArrayList<>();

        for (TrackEntity entity : allLocalTracks)
        {
            Log.d(LOGTAG,LOGTAG + " scan the syncId="+entity.getSyncId());
            // A positive syncId means the track exists, or existed, on the server. Zero or less
            // means it was never uploaded.
            if ((entity.getSyncId()) > 0) {
                localSyncedTracks.add(entity);
                existingSyncIds.add(entity.getSyncId());

                SYAPITrackData remoteData = summaryData.getTrackById(entity.getSyncId());
                // Synced locally but absent from the summary, so it is queued for local deletion
                // instead of transfer, and its segments are not compared.
                if (remoteData == null) {
                    localSyncedButDoesntExistsRemote.add(entity);
                    DeletionTrack deletionTrack = new DeletionTrack(entity, true);

                    deletedLocalTrackArray.add(deletionTrack);

                    Log.d(LOGTAG, LOGTAG + " current track should be delete");
                    continue;
                }
                ArrayList<Long> remoteSegmentIds = remoteData.getSegmentIds();

                // Any remote segment id not found locally switches the track to PullFromRemote,
                // even if it was SyncComplete, so it is returned below.
                boolean isNewSegmentAdded = addNewSegmentsToTrack(dbHandler, entity, remoteSegmentIds);
                if (isNewSegmentAdded)
                    entity.setSyncStatus(DaysSynchronizedService.SyncState.PullFromRemote);

                // The returned list is ordered: synced tracks needing work first, then
                // never-uploaded tracks, then new remote tracks.
                if (entity.getSyncStatus() != DaysSynchronizedService.SyncState.SyncComplete)
                    rtnArray.add(entity);
            } else {
                Log.d(LOGTAG, LOGTAG + " the local track (id=" + entity.getId() + ") should be push to server later");
                localUnSyncedTracks.add(entity);
            }
        }

        rtnArray.addAll(localUnSyncedTracks);

        ArrayList<Long> remoteTrackIdList = summaryData.getAllTrackIdList();

        // Syncids of pending deletions count as known, so a track the user deleted on the device
        // is not downloaded again.
        if (deviceDeleteTracks != null && deviceDeleteTracks.size() > 0)
        {
            for (DeletionTrack deletionTrack : deviceDeleteTracks)
            {
                existingSyncIds.add(deletionTrack.getSyncId());
            }
        }

        // For example, remote ids [5, 7, 9] against known ids [7] leave [5, 9] as new tracks to
        // pull.
        ArrayList<Long> newRemoteTrackIds = getTrackIdsFromArray(remoteTrackIdList, existingSyncIds);

        if(newRemoteTrackIds !=null && newRemoteTrackIds.size() > 0) {
            for (Long newRemoteTrackId : newRemoteTrackIds) {
                SYAPITrackData remoteTrackData = summaryData.getTrackById(newRemoteTrackId);
                // The stub carries only sync data and one PullFromRemote segment per remote
                // segment id. The track body is fetched later by downloadTrack.
                TrackEntity newTrack = new TrackEntity();
                newTrack.setSyncId(remoteTrackData.getTrackId());
                newTrack.setSyncStatus(DaysSynchronizedService.SyncState.PullFromRemote);
                newTrack.setOriginalDeviceId(remoteTrackData.getOriginalDeviceId());
                newTrack.setInstanceIdentifier(remoteTrackData.getInstanceIdentifier());
                ArrayList<Long> remoteSegmentIds = remoteTrackData.getSegmentIds();
                if (remoteSegmentIds != null && remoteSegmentIds.size() > 0) {
                    for (Long segmentId : remoteSegmentIds) {
                        TrackSegmentEntity newSegment = new TrackSegmentEntity(newTrack);

                        newSegment.setSyncId(segmentId);
                        newSegment.setSyncStatus(DaysSynchronizedService.SyncState.PullFromRemote);

                        newTrack.addTrackSegment(newSegment);
                    }

                }
                rtnArray.add(newTrack);
            }

        }

         return rtnArray;
    }

    /**
     * Returns the remote ids that are not in existingSyncIds, keeping their order. With no known
     * ids it returns remoteTrackIdList itself, which may be null, instead of a new list.
     */
    private ArrayList<Long> getTrackIdsFromArray(ArrayList<Long> remoteTrackIdList, ArrayList<Long> existingSyncIds )
    {
        ArrayList<Long> idArray;

        if(existingSyncIds != null && existingSyncIds.size() != 0) {
            idArray = new ArrayList<>();
            if (remoteTrackIdList != null && remoteTrackIdList.size() > 0) {
                for (Long remoteTrackId : remoteTrackIdList) {
                    if (!existingSyncIds.contains(remoteTrackId))
                        idArray.add(remoteTrackId);
                }
            }
        } else {
            idArray = remoteTrackIdList;
        }

        return idArray;
    }

    /**
     * Compares remote segment ids with the syncIds of the track's stored segments. Each missing id
     * gets a PullFromRemote segment added to the entity in memory. Returns true when at least one
     * was added.
     */
    private boolean addNewSegmentsToTrack(DatabaseHandler dbHandler, TrackEntity entity, ArrayList<Long> remoteSegmentIds) {
        boolean isNewSegmentAdded = false;
        List<TrackSegmentEntity> localSegmentList = dbHandler.getTrackSegmentByTrackId(entity.getId());
        ArrayList<Long> localSegmentIds = new ArrayList<>();

        if (localSegmentList != null && localSegmentList.size() > 0) {
            for (TrackSegmentEntity segmentEntity : localSegmentList)
                localSegmentIds.add(segmentEntity.getSyncId());
        }

        ArrayList<Long> newSegmentIdsInRemote = new ArrayList<>();

        if (remoteSegmentIds != null && remoteSegmentIds.size() > 0) {
            for (Long remoteSegmentId : remoteSegmentIds) {
                // For example, local [11, 12] against remote [11, 12, 13] adds a segment for 13
                // and returns true.
                if (!localSegmentIds.contains(remoteSegmentId)) {
                    newSegmentIdsInRemote.add(remoteSegmentId);

                    TrackSegmentEntity newSegmentEntity = new TrackSegmentEntity(entity);
                    newSegmentEntity.setSyncId(remoteSegmentId);
                    newSegmentEntity.setSyncStatus(DaysSynchronizedService.SyncState.PullFromRemote);
                    entity.addTrackSegment(newSegmentEntity);

                    Log.d(LOGTAG, LOGTAG + " check database if the new segment has inserted, trackId=" + entity.getId() + ", newSegmentId=" + remoteSegmentId);

                    isNewSegmentAdded = true;

                }
            }
        }
        return isNewSegmentAdded;
    }

    /**
     * Drops tracks whose syncId matches a pending deletion's positive syncId.
     */
    private ArrayList<TrackEntity> removeDeletedTracks(ArrayList<TrackEntity> trackArray, List<DeletionTrack> dbDeletedTracks) {
        ArrayList<TrackEntity> filterTrackArray;

        // With no deletions the same list object is returned, not a copy.
        if ( dbDeletedTracks == null || dbDeletedTracks.size() == 0){
            return trackArray;
        }

        ArrayList<Long> deletionIds = new ArrayList<>();
        // Deletions with a syncId of 0 or less never reached the server and are skipped. A
        // never-uploaded track, whose syncId is also not positive, is therefore never dropped by
        // them.
        for (DeletionTrack deletionTrack: dbDeletedTracks )
            if (deletionTrack.getSyncId() > 0)
                deletionIds.add(deletionTrack.getSyncId());

        filterTrackArray = new ArrayList<TrackEntity>();

        for (TrackEntity track: trackArray)
        {
            if (!deletionIds.contains(track.getSyncId()))
                filterTrackArray.add(track);
        }

        return filterTrackArray;
    }

    /**
     * Sums an estimate in megabytes over the tracks to transfer. Local segment data is used when
     * present; otherwise the server's byte estimate for the track's syncId is used.
     */
    private double calculateSyncSize(DatabaseHandler dbHandler, ArrayList<TrackEntity> tracksArray, SYAPISummaryData summaryData) {
        double totalSize = 0;

        for (TrackEntity track : tracksArray) {
            List<TrackSegmentEntity> localSegmentList = dbHandler.getTrackSegmentByTrackId(track.getId());
            double segmentSize = 0;

            for (TrackSegmentEntity segmentEntity : localSegmentList) {
                segmentSize += segmentEntity.getSegmentSizeInMegabytes();
            }
            if (segmentSize > 0) {
                totalSize += segmentSize;

                // For example, segments of 0.5 and 0.25 MB give 0.75. The per-segment header
                // estimate is then multiplied by 2, and one more header estimate is added.
                totalSize += (MockSyncDemoService.ATStorage_TrackHeaderSize * localSegmentList.size()) + MockSyncDemoService.ATStorage_TrackSegmentHeaderSize;
            } else {
                double remoteSize = getRemoteTrackSize(track.getSyncId(),summaryData);
                totalSize += remoteSize;
            }
        }

        // Any total under 1 MB, including zero, is reported as 1, so the dialog never shows less
        // than 1.00 MB.
        if (totalSize < 1) totalSize = 1;

        return totalSize;
    }

    /**
     * Converts the server's byte estimate to megabytes. For example, 2,097,152 bytes gives 2.0. A
     * track missing from the summary counts as 0.
     */
    private double getRemoteTrackSize(long trackId, SYAPISummaryData summaryData) {
        double mb = 0;

        SYAPITrackData remoteTrack = summaryData.getTrackById(trackId);
        if (remoteTrack != null) {
            mb = (remoteTrack.getByteEstimate() * 1.0 / 1024 / 1024);
        }
        return mb;
    }

    /**
     * Joins base URL and path, then appends the query as key=value pairs separated by "&" after a
     * "?". For example, base B, path /p and one pair a with value "x y" give B/p?a=x+y. With a
     * null or empty map, base plus path is returned unchanged.
     */
    public static String bindUrlWithParameters(String baseUrl, String relativePath, HashMap<String,String> query) {
        String url = baseUrl + relativePath;

        if (query != null && query.size() > 0){
            StringBuilder params = new StringBuilder();

            int idx = 0;
            String key, value;
            // HashMap iteration order is not defined, so the order of the parameters in the URL
            // can vary. Only the values are encoded, not the keys.
            Iterator<String> iter = query.keySet().iterator();
            while(iter.hasNext()){
                key = iter.next();
                value = query.get(key);
                try {
                    // URLEncoder encodes a space as "+". UTF-8 is a charset every Java platform
                    // supports, so the catch does not run in practice; if it did, the raw value
                    // would be used.
                    value = URLEncoder.encode(value,"utf-8");
                }
                catch(UnsupportedEncodingException e)
                {
                    Log.e(LOGTAG, LOGTAG + " UnsupportedEncodingException" , e);
                }

                if (idx > 0) params.append("&");
                params.append(key).append("=").append(value);

                idx++;
            }

            url +=  "?" + params.toString();
        }

        return url;
    }
}
