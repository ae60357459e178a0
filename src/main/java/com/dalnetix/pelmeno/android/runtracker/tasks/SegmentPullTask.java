/*
 * Downloads one segment of a track that already has a server id, stores it locally, then stores
 * its waypoints on a background thread. initialize() must run before execute(), because it builds
 * the request URL from the user id, the track's sync id and the segment id. A successful GET
 * response is saved at once as a segment in the PullFromRemote state. Its waypoints are then
 * written by WayPointsTask, after which the segment is saved again as SyncComplete. Any failure is
 * reported to the source TrackPullTask together with the segment id. On success and on failure the
 * task removes itself from the manager, while stop() cancels the request and any running waypoint
 * task.
 */
package com.dalnetix.pelmeno.android.runtracker.tasks;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.pelvivio.rtp.android.api.TrackerSegmentPullRequest;
import com.pelvivio.rtp.android.api.resp.SYAPIPullSegment;
import com.pelvivio.rtp.android.api.resp.SYAPISegment;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalnetix.pelmeno.android.runtracker.service.DaysSynchronizedService;
import com.dalnetix.pelmeno.android.runtracker.tasks.exception.SyncErrorException;
import com.dalnetix.pelmeno.android.runtracker.tasks.exception.SyncInvalidateParamsException;
import com.dalnetix.pelmeno.android.runtracker.util.SYNCUtils;
import com.dalnetix.pelmeno.android.verttracker.db.DatabaseHandler;
import com.dalnetix.pelmeno.android.verttracker.db.TrackEntity;
import com.dalnetix.pelmeno.android.verttracker.db.TrackSegmentEntity;
import com.dalnetix.pelmeno.android.verttracker.db.WayPointEntity;

import java.util.ArrayList;

public class SegmentPullTask implements ITrackTask {

	private static final String LOGTAG = "SegmentPullask";
	public static final String TAG_REQUEST = "TAG_SEGMENT_PUSH_REQUEST";

	private String remoteUrl = null;

	private SynchronizeTask mainTask;
	private DatabaseHandler sharedDbHandler;

	private TrackPullTask srcTask;
	private TrackEntity track;
	private long segmentId;
	private String fbUserId;
	private TrackerSegmentPullRequest pullRequest;
	private WayPointsTask wayPointsTask;
	/**
	 * Start of the current timed step, shared by the request callback and WayPointsTask. It is
	 * reset when the request is queued, when the response arrives and when the waypoint write
	 * begins, so each log shows only the last step's duration.
	 */
	private long startTime;

	public SegmentPullTask(final DatabaseHandler sharedDbHandler,
			final SynchronizeTask mainTask, final TrackPullTask srcTask,
			final String fbUserId, final TrackEntity track,
			final long segmentId) {
		this.sharedDbHandler = sharedDbHandler;
		this.mainTask = mainTask;
		this.srcTask = srcTask;
		this.track = track;
		this.fbUserId = fbUserId;
		this.segmentId = segmentId;
	}

	public void initialize() throws SyncInvalidateParamsException {
		if (fbUserId == null)
			throw new SyncInvalidateParamsException("Null fbUserId");
		// The track must have both a local id and a server sync id of at least 1, since the URL
		// needs the sync id and the saved segment needs the local id.
		if (track == null || track.getSyncId() < 1 || track.getId() < 1)
			throw new SyncInvalidateParamsException(
					"Invalidate track object");
		if (mainTask == null)
			throw new SyncInvalidateParamsException("Null Main Task");
		if (srcTask == null)
			throw new SyncInvalidateParamsException("Null srcTask");

		if (segmentId < 1)
			throw new SyncInvalidateParamsException(
					"Invalidate segmentId for download");

		// For user "abc", track sync id 7 and segment 42 this gives "/tracker/segments/abc/7/42",
		// which SYNCUtils joins to the API base URL together with the manager's auth parameters.
		final String apiSegementPullPath = "/tracker/segments/" + fbUserId + "/"
				+ this.track.getSyncId() + "/" + this.segmentId;
		final String apiSegmentPullUrl = SYNCUtils.bindUrlWithParameters(
				SynchronizedManager.getSyncAPIUrl(), apiSegementPullPath, this.mainTask
						.getManager().getAuth());
		this.remoteUrl = apiSegmentPullUrl;
	}

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void execute() {
		Log.d(LOGTAG, "DaysSynchronizedService start download segment "
				+ this.segmentId);

		this.pullRequest = new TrackerSegmentPullRequest(Request.Method.GET,
				this.remoteUrl, null,
				new Response.Listener<SYAPIPullSegment>() {
                    @Override
					public void onResponse(final SYAPIPullSegment response) {
						// A null response, a missing status and an unsuccessful status all end the
						// task through the error path, so the segment is never saved in these
						// cases.
						if (response == null || response.getStatus() == null
								|| !response.getStatus().isSuccessful()) {
							downloadSegmentFinished(new SyncErrorException(
									"Sorry we encountered an internal error. Your sync did not complete."));
						} else {
							Log.d(LOGTAG,
									"DaysSynchronizedService download segment("
											+ response.getSegment().getId()
											+ ") take about "
											+ (System.currentTimeMillis() - SegmentPullTask.this.startTime)
											+ "ms");
							SegmentPullTask.this.startTime = System
									.currentTimeMillis();
							final SYAPISegment segmentAPI = response
									.getSegment();

							// The remote segment type is turned into an int and mapped to the
							// local type by segmentTypeForPull.
							final int iosSegmentType = Integer
									.valueOf(segmentAPI.getSegmentType());
							// The local id is -1 before the save. The duration is the end time
							// minus the start time in milliseconds, so 10:00:00 to 10:05:00 gives
							// 300000. The segment stays in the PullFromRemote state until its
							// waypoints are stored.
							final TrackSegmentEntity segment = new TrackSegmentEntity(
									-1,
									SegmentPullTask.this.track.getId(),
									TrackSegmentEntity
											.segmentTypeForPull(iosSegmentType),
									segmentAPI.getStartDateTime(), segmentAPI
											.getEndDateTime(), segmentAPI
											.getEndDateTime()
											.getTime()
									- segmentAPI.getStartDateTime()
											.getTime(),

									segmentAPI.getTopAscentSpeed(),
									segmentAPI.getTopDescentSpeed(), segmentAPI
											.getAscentDistance(), segmentAPI
											.getDescentDistance(), segmentAPI
											.getVerticalAscent(), segmentAPI
											.getVerticalDescent(), segmentAPI
											.getStartAltitude(), segmentAPI
											.getEndAltitude(), segmentAPI
											.getMaxAltitude(), segmentAPI
											.getMinAltitude(), segmentAPI
											.getAverageAscentSpeed(), segmentAPI
											.getAverageDescentSpeed(), 0, 0,
									segmentAPI.getId(),
									DaysSynchronizedService.SyncState.PullFromRemote,
									SegmentPullTask.this.track.getDate(), "",
									segmentAPI.getInstanceIdentifier());
							segment.setTopSpeed(segmentAPI.getTopSpeed());
							segment.setAvgMovingSpeed(segmentAPI
									.getAverageSpeed());

							// The segment is saved before the waypoint task starts, because that
							// task deletes and tags waypoints by this.segment.getId().
							SegmentPullTask.this.sharedDbHandler
									.saveTrackSegment(segment);

							// Cancels any earlier waypoint task, so that only one task writes for
							// this segment.
							stopWayPointDBTask();
							wayPointsTask = new WayPointsTask(segmentAPI,
									segment);
                            // From Honeycomb on, plain execute() runs AsyncTasks one at a time, so
                            // newer releases explicitly use the thread pool to let several
                            // segments store their waypoints in parallel.
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
                                wayPointsTask.execute();
                            } else {
                                wayPointsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
						}

					}
				}, new Response.ErrorListener() {
                    @Override
					public void onErrorResponse(final VolleyError error) {
						// Network or HTTP failures report the same kind of exception as a bad
						// status.
						downloadSegmentFinished(new SyncErrorException(
								"There was an error connecting to the internet.  We were unable to start your sync."));
					}
				});
		this.pullRequest.setTag(SegmentPullTask.TAG_REQUEST);
		this.mainTask.getManager().pushRequest(this.pullRequest);
		this.startTime = System.currentTimeMillis();

	}

	/**
	 * the segment download failed, notify the TrackPullTask and ask
	 * SynchronizedManager to remove this task
	 * 
	 * @param exception
	 */
	private void downloadSegmentFinished(final Exception exception) {
		Log.d(LOGTAG, "DaysSynchronizedService downloaded segment "
				+ this.segmentId + " with error " + exception.getMessage());
		this.srcTask.downloadedSegment(this.segmentId, exception);
		this.mainTask.getManager().removeTask(this);

	}

	/**
	 * Success path: only notifies the source task. The removal from the manager is done by
	 * onPostExecute right after this call.
	 */
	private void downloadSegmentFinished(final TrackSegmentEntity trackSegment) {
		Log.d(LOGTAG, "DaysSynchronizedService downloaded segment "
				+ trackSegment.getSyncId());
		this.srcTask.downloadedSegment();
	}

	/**
	 * cancel(true) may interrupt the background write. Once a task is cancelled, onPostExecute
	 * does not run, so no completion is reported for it.
	 */
	private void stopWayPointDBTask() {
		if (this.wayPointsTask != null) {
			this.wayPointsTask.cancel(true);
			this.wayPointsTask = null;
		}
	}

	@Override
	public void stop() {
		Log.d(LOGTAG, "DaysSynchronizedService stopping " + this);
		stopWayPointDBTask();
		if (this.pullRequest != null) {
			this.pullRequest.cancel();
			this.pullRequest = null;
		}

	}

	// AsyncTask<Params, Progress, Result>
	private class WayPointsTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Segment data from the response together with the saved entity that its waypoints are
		 * attached to.
		 */
		private SYAPISegment api;
		private TrackSegmentEntity segment;

		public WayPointsTask(final SYAPISegment segmentAPI,
				final TrackSegmentEntity segment) {
			this.api = segmentAPI;
			this.segment = segment;
		}

		@Override
		protected Void doInBackground(final Void... params) {
			// writing database
			SegmentPullTask.this.startTime = System.currentTimeMillis();
			final ArrayList<WayPointEntity> wayPointsArray = this.api
					.getWayPoints();
			// An empty or null waypoint list leaves any stored waypoints untouched. Otherwise the
			// old ones are deleted first, so pulling the same segment again does not duplicate
			// them.
			if (wayPointsArray != null && wayPointsArray.size() > 0) {
				SegmentPullTask.this.sharedDbHandler
						.deleteWaypointsBySegmentId(this.segment.getId());
				for (final WayPointEntity wayPoint : wayPointsArray) {
					// Each waypoint is linked to the local segment id, not to the server id.
					wayPoint.setSegmentId(this.segment.getId());
					SegmentPullTask.this.sharedDbHandler.saveWayPoint(wayPoint);
				}
			}
			return null;
		}

		/**
		 * Runs on the main thread once the background write has finished, so the callbacks and the
		 * manager are only touched from there.
		 */
		@Override
		public void onPostExecute(final Void result) {
			Log.d(LOGTAG,
					"DaysSynchronizedService handle waypoints for segment("
							+ this.segment.getSyncId()
							+ ") take about "
							+ (System.currentTimeMillis() - SegmentPullTask.this.startTime)
							+ "ms");
			// The segment is saved a second time to record that both it and its waypoints are
			// fully pulled.
			this.segment
					.setSyncStatus(DaysSynchronizedService.SyncState.SyncComplete);
			SegmentPullTask.this.sharedDbHandler.saveTrackSegment(this.segment);
			SegmentPullTask.this.downloadSegmentFinished(this.segment);
			SegmentPullTask.this.mainTask.getManager().removeTask(
					SegmentPullTask.this);
		}
	}

}
