/*
 * Pushes one locally recorded track and its segments to the sync server on behalf of a larger
 * synchronize task. initialize() must run first: it checks the inputs and picks POST to create the
 * track or PUT to update it, together with the URL. execute() marks the track as pushing and runs
 * a background step that reads the track's waypoints from the database and fills per-segment and
 * per-track speeds and geometry, then sends the track JSON. After a successful response, segments
 * are pushed one at a time by SegmentPushTask. Each one calls back into pushSegmentFinished or
 * pushSegmentTaskFail, and pushTrackDone finally reports to the main task and unregisters this
 * task.
 */
package com.dalnetix.pelmeno.android.runtracker.tasks;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.pelvivio.rtp.android.api.TrackerPushRequest;
import com.pelvivio.rtp.android.api.resp.SYAPIResponseSummary;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalnetix.pelmeno.android.runtracker.service.DaysSynchronizedService;
import com.dalnetix.pelmeno.android.runtracker.tasks.exception.SyncInvalidateParamsException;
import com.dalnetix.pelmeno.android.runtracker.util.SYNCUtils;
import com.dalnetix.pelmeno.android.util.StringUtils;
import com.dalnetix.pelmeno.android.verttracker.db.DatabaseHandler;
import com.dalnetix.pelmeno.android.verttracker.db.TrackEntity;
import com.dalnetix.pelmeno.android.verttracker.db.TrackSegmentEntity;
import com.dalnetix.pelmeno.android.verttracker.db.WayPointEntity;
import com.dalnetix.pelmeno.android.verttracker.db.WayPointHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class TrackPushTask implements ITrackTask {

    private static final String LOGTAG = "TrackPushTask";

    public static final String TAG_REQUEST = "TAG_TRACK_PUSH_REQUEST";

    /**
     * Position of this track in the main task's work, handed back unchanged to pushTrackFinished
     * and pushTrackFailed; initialize() rejects negative values.
     */
    private int trackIndex;

    private DatabaseHandler sharedDbHandler;
    private SynchronizeTask mainTask;
    private String fbUserId;

    private TrackEntity track;
    /**
     * Filled in place by prepareValues before the push; may be null or empty, in which case the
     * track response goes straight to pushTrackDone.
     */
    private List<TrackSegmentEntity> trackSegments;

    /**
     * Kept so stop() can cancel the request while it is in flight.
     */
    private TrackerPushRequest request;
    /**
     * Both the URL and the method are set only by initialize(), so execute() depends on it having
     * run.
     */
    private String remoteUrl = null;
    private int requestMethod;

    /**
     * Used only in log messages; segments skipped as already complete are not counted.
     */
    private int finishedTrackSegmentCount = 0;

    private TrackSummarizeTask summarizeTask;

    public TrackPushTask(DatabaseHandler sharedDbHandler, SynchronizeTask mainTask, String fbUserId, TrackEntity track, List<TrackSegmentEntity> trackSegments, int trackIndex) {
        this.sharedDbHandler = sharedDbHandler;
        this.mainTask = mainTask;
        this.fbUserId = fbUserId;
        this.track = track;
        this.trackSegments = trackSegments;
        this.trackIndex = trackIndex;
    }

    /**
     * Throws before any state is changed if a required input is missing; trackSegments is not
     * checked here.
     */
    public void initialize() throws SyncInvalidateParamsException {

        if (mainTask == null) {
            throw new SyncInvalidateParamsException("Null mainTask");
        }

        if (fbUserId == null) {
            throw new SyncInvalidateParamsException("Null fbUserId");
        }

        if (track == null) {
            throw new SyncInvalidateParamsException("Null track");
        }

        if (trackIndex < 0) {
            throw new SyncInvalidateParamsException("Invalidate trackIndex order");
        }

        this.requestMethod = Request.Method.POST;
        // This local shadows the field and is copied into it at the end of the method.
        String remoteUrl = null;

        // Any state other than NotSynced, with a sync id, counts as already created on the server
        // and is addressed by its sync id.
        if (track.getSyncStatus() == DaysSynchronizedService.SyncState.NotSynced || track.getSyncId() < 1) {
            // * TrackPush - POST a new track
            String apiTrackerPushPath = String.format("/tracker/tracks/%s", fbUserId);

            remoteUrl = SYNCUtils.bindUrlWithParameters(SynchronizedManager.getSyncAPIUrl(), apiTrackerPushPath, mainTask.getManager().getAuth());
        } else {
            this.requestMethod = Request.Method.PUT;

            // * TrackUpdate - PUT an already synced track
            String apiTrackerPushPath = "/tracker/tracks/" + fbUserId + "/" + track.getSyncId();

            remoteUrl = SYNCUtils.bindUrlWithParameters(SynchronizedManager.getSyncAPIUrl(), apiTrackerPushPath, mainTask.getManager().getAuth());

        }

        this.remoteUrl = remoteUrl;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void execute() {

        // The track's status is posted as not finished before any work starts; the failure paths
        // post it the same way.
        mainTask.postTrackStatus(track.getId(), false);

        // The status is saved before any network work. From now on, initialize() picks PUT for
        // this track once it has a sync id, and POST until then.
        track.setSyncStatus(DaysSynchronizedService.SyncState.PushTrack);
        sharedDbHandler.saveTrack(track);

        Log.d(LOGTAG, "DaysSynchronizedService push track " + track.getId());

        // Cancels any earlier summarize task so a repeated execute() does not lead to two pushes
        // of the same track.
        stopTrackSummaryTask();
        summarizeTask = new TrackSummarizeTask();
        // On newer releases the task runs on the shared thread pool, so summarizing does not wait
        // behind other tasks queued on the default executor.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
            summarizeTask.execute();
        } else {
            summarizeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }


    }

    /**
     * Runs on the UI thread from onPostExecute, after prepareValues has filled the track's speeds.
     * The body is built from the track JSON plus the userToken entry of the manager's auth map.
     */
    private void executePush() {

        // Inside the anonymous listeners, this refers to the listener, so this alias is what lets
        // them unregister this task from the manager.
        final TrackPushTask _this = this;
        this.request = new TrackerPushRequest(
                this.requestMethod,
                this.remoteUrl,
                this.track.toJSONObject(fbUserId, mainTask.getManager().getAuth().get("userToken")),
                new Response.Listener<SYAPIResponseSummary>() {
                    @Override
                    public void onResponse(SYAPIResponseSummary response) {

                        Log.d(LOGTAG, "DaysSynchronizedService " + response);

                        // A null response, a missing status, or an unsuccessful status are all
                        // handled as one server-side failure.
                        if (response == null || response.getStatus() == null || !response.getStatus().isSuccessful()) {

                            Log.e(LOGTAG, "TrackPushTask.Exception: " + (response != null ? response.getStatus() : null));
                            mainTask.finishedSyncProcessWithError("Sync Error", "Sorry we encountered an internal error. Your sync did not complete.");
                            mainTask.postTrackStatus(track.getId(), false);
                            mainTask.getManager().removeTask(_this);

                        } else {
                            // The server's track id is kept on the entity so the following segment
                            // pushes can refer to it; it is not saved to the database here.
                            track.setSyncId(response.getTrackId());

                            if (trackSegments != null && trackSegments.size() > 0) {
                                pushNextSegment(0);
                            } else {
                                pushTrackDone();
                            }
                        }
                    }
                },
                //Errors here
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.e(LOGTAG, "TrackPushTask.Exception", error);

                        mainTask.postTrackStatus(track.getId(), false);
                        mainTask.finishedSyncProcessWithError("Sync Error", "There was an error connecting to the internet.  We were unable to start your sync.");
                        mainTask.getManager().removeTask(_this);

                    }
                }

        ) {

            // Supplies the content type through the request's parameter map.
            @Override
            public HashMap<String, String> getParams() {

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Content-Type","application/json; charset=utf-8");
                return params;


            }
        };
        this.request.setTag(TAG_REQUEST);

        mainTask.getManager().pushRequest(this.request);


    }

    // Called to push the TrackSegment data
    private void pushNextSegment(int i) {

        if (mainTask.getManager().isStopRunning()) {
            stop();
        } else {

            if (i < trackSegments.size()) {
                TrackSegmentEntity segment = trackSegments.get(i);


                if (segment.getSyncStatus() != DaysSynchronizedService.SyncState.SyncComplete) {

                    boolean isDirty = false;
                    // Missing identity fields are filled from the manager, and the track is saved
                    // only when one of them changed.
                    if (segment.getOriginalDeviceId() == null) {
                        segment.setOriginalDeviceId(mainTask.getManager().getDeviceId());
                        isDirty = true;
                    }
                    if (segment.getInstanceIdentifier() == null) {
                        segment.setInstanceIdentifier(mainTask.getManager().getUUID());
                        isDirty = true;
                    }

                    if (isDirty) {
                        sharedDbHandler.saveTrack(track);
                    }

                    // The geometry comes from prepareValues, so a segment with no waypoints makes
                    // no request.
                    JSONArray jsonGeometry = segment.getWayPoints();

                    if (jsonGeometry != null && jsonGeometry.length() > 0)
                        pushSegmentTask(segment, i);
                    else
                        pushSegmentFinished(i);
                } else
                    pushNextSegment(i + 1);
            } else
                pushTrackDone();
        }

    }



    /**
     * Runs prepareValues off the UI thread, then starts the network push. When the task is
     * cancelled, onPostExecute is not called, so cancelling it also prevents the push.
     */
    private class TrackSummarizeTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            prepareValues();

            return null;
        }

        @Override
        public void onPostExecute(Void result) {

            executePush();

        }


    }

    /**
     * Reads the track's waypoints in a single cursor pass. Rows must arrive grouped by segment id:
     * a change of id flushes the previous segment, and segment id 0 stands for no segment yet.
     * Speeds are summed, then divided by the count when flushed. Example: segment ids 5, 5, 7 with
     * speeds 2, 4, 3 give segment 5 top 4, average 3, start 0, count 2; segment 7 top 3, average
     * 3, start 2, count 1; and the track top 4, average 3.
     */
    private void prepareValues() {

        Cursor locationCursor = sharedDbHandler.getWayPointsForTrackId(track.getId(), false);
        if (locationCursor != null && locationCursor.moveToFirst()) {

            long segmentId = 0, tmpSegmentId;
            int wayPointsLength = 0, wayPointsStartIndex = 0;
            double topSpeed = 0, avgMovingSpeed = 0;
            double trackTopSpeed = 0, trackAvgMovingSpeed = 0;
            int trackWayPointsLength = 0;
            JSONArray geometry = new JSONArray();
            do {
                WayPointEntity wayPoint = WayPointHandler.fromCursor(locationCursor);

                tmpSegmentId = wayPoint.getSegmentId();
                if (tmpSegmentId != segmentId) {
                    if (segmentId != 0) {
                        setupValuesForSegment(segmentId, topSpeed, avgMovingSpeed / wayPointsLength, wayPointsStartIndex, wayPointsLength, geometry);
                    }
                    segmentId = tmpSegmentId;
                    // The start index is the running total across the whole track, so each
                    // segment's range points into the full waypoint list.
                    wayPointsStartIndex = trackWayPointsLength;
                    wayPointsLength = 0;
                    topSpeed = 0;
                    avgMovingSpeed = 0;
                    geometry = new JSONArray();
                }
                if (wayPoint.getSpeed() > trackTopSpeed) {
                    trackTopSpeed = wayPoint.getSpeed();
                }
                if (wayPoint.getSpeed() > topSpeed) {
                    topSpeed = wayPoint.getSpeed();
                }
                avgMovingSpeed += wayPoint.getSpeed();
                trackAvgMovingSpeed += wayPoint.getSpeed();

                // Each waypoint is encoded as a JSON array of latitude, longitude, altitude and
                // formatted timestamp.
                ArrayList<Object> values = new ArrayList<>();
                double lat = wayPoint.getLatitude();
                double lon = wayPoint.getLongitude();
                double alt = wayPoint.getAltitude();
                String datetime = StringUtils.stringFromDate2(wayPoint.getTimestamp());
                values.add(lat);
                values.add(lon);
                values.add(alt);
                values.add(datetime);
                JSONArray subValues = new JSONArray(values);

                geometry.put(subValues);
                wayPointsLength++;
                trackWayPointsLength++;

            } while (locationCursor.moveToNext());

            // just update the new information for last segment

            setupValuesForSegment(segmentId, topSpeed, avgMovingSpeed / wayPointsLength, wayPointsStartIndex, wayPointsLength, geometry);

            setupValuesForTrack(trackTopSpeed, trackAvgMovingSpeed / trackWayPointsLength);

        }
        // The cursor is closed whether or not it had rows. An empty cursor leaves the track and
        // segment values as they were.
        if (locationCursor != null) {
            locationCursor.close();
        }
    }

    private void setupValuesForTrack(double topSpeed, double avgMovingSpeed) {
        track.setTopSpeed(topSpeed);
        track.setAvgMovingSpeed(avgMovingSpeed);
    }

    /**
     * Linear search of trackSegments by id. The first match takes the values; if no segment
     * matches, the computed values are dropped.
     */
    private void setupValuesForSegment(long segmentId, double topSpeed, double avgMovingSpeed, int wayPointsStartIndex, int wayPointsLength, JSONArray geometry) {

        for (TrackSegmentEntity segment : trackSegments) {
            if (segment.getId() == segmentId) {
                Log.d(LOGTAG, "DaysSynchronizedService setup values for segment(" + segmentId + "), topSpeed=" + topSpeed
                        + ", avgMovingSpeed=" + avgMovingSpeed + ", wayPointsStartIndex=" + wayPointsStartIndex
                        + ", wayPointsCount=" + wayPointsLength + ", wayPointsLength=" + geometry.length());
                segment.setAvgMovingSpeed(avgMovingSpeed);
                segment.setTopSpeed(topSpeed);
                segment.setWayPointsStartIndex(wayPointsStartIndex);
                segment.setWayPointsCount(wayPointsLength);
                segment.setWayPoints(geometry);
                break;
            }
        }

    }



    /**
     * Creates a child task that calls back into this one with index i. If its initialize() fails,
     * the failure is reported to the main task and the chain stops here. Otherwise the child is
     * executed and then registered with the manager.
     */
    public void pushSegmentTask(TrackSegmentEntity segment, int i) {

        SegmentPushTask pushSegmentTask = new SegmentPushTask(sharedDbHandler, mainTask, this, fbUserId, track, segment, i);
        try {
            pushSegmentTask.initialize();
        } catch (SyncInvalidateParamsException e) {
            Log.e(LOGTAG, "SyncInvalidateParamsException", e);

            mainTask.pushTrackFailed(this.trackIndex, new SyncInvalidateParamsException(e.getMessage()));

            return;
        }
        pushSegmentTask.execute();
        mainTask.getManager().addTask(pushSegmentTask);


    }

    /**
     * Called by the segment task, or directly for a segment without geometry. It moves the chain
     * on to i + 1 unless the manager is stopping.
     */
    public void pushSegmentFinished(int i) {

        ++this.finishedTrackSegmentCount;

        Log.d(LOGTAG, "DaysSynchronizedService PushTrack(" + track.getId() + ") pushSegmentTasks(" + this.finishedTrackSegmentCount + "/" + this.trackSegments.size() + ") finished");

        if (mainTask.getManager().isStopRunning()) {
            stop();
        } else {
            i++;
            pushNextSegment(i);
        }


    }

    /**
     * Only reports the failure upward; the segment chain is not advanced and this task stays
     * registered with the manager.
     */
    public void pushSegmentTaskFail(Exception e, int i) {

        Log.d(LOGTAG, "DaysSynchronizedService PushTrack(" + track.getId() + ") pushSegmentTasks(" + (this.finishedTrackSegmentCount + 1) + "/" + this.trackSegments.size() + ") fails");

        // Propagates errors up to main task
        mainTask.pushTrackFailed(this.trackIndex, e);


    }

    /**
     * Final step of a successful push: it notifies the main task with this track's index and
     * unregisters this task.
     */
    public void pushTrackDone() {

        Log.d(LOGTAG, "DaysSynchronizedService push track(" + track.getSyncId() + ") done.");

        mainTask.pushTrackFinished(this.trackIndex);

        mainTask.getManager().removeTask(this);

    }

    private void stopTrackSummaryTask() {
        if (summarizeTask != null) {
            // Passing true allows the background thread to be interrupted while prepareValues
            // runs.
            summarizeTask.cancel(true);
            summarizeTask = null;
        }
    }

    /**
     * Cancels the background summarize step and any request in flight, but neither notifies the
     * main task nor removes this task from the manager.
     */
    @Override
    public void stop() {

        stopTrackSummaryTask();
        if (this.request != null) {
            this.request.cancel();
        }

    }

}
