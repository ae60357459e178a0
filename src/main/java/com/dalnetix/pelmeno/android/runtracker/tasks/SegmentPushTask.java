/*
 * Uploads one local track segment to the server and records the result. initialize() checks the
 * inputs and builds the POST URL from the user id and the track's server sync id, so the track
 * must already be synced. execute() sends the segment as JSON, built with the user id, the
 * "userToken" auth value and the track sync id. On success, the server's segment id is stored as
 * the sync id and the segment is saved as SyncComplete. Either way the outcome goes to
 * TrackPushTask under segmentIndex, and the task then removes itself from the manager.
 */
package com.dalnetix.pelmeno.android.runtracker.tasks;

import android.util.Log;

import com.pelvivio.rtp.android.api.TrackerSegmentPushRequest;
import com.pelvivio.rtp.android.api.resp.SYAPISegmentResponse;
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

import java.util.HashMap;

public class SegmentPushTask implements ITrackTask {

	private static final String LOGTAG = "SegmentPushTask";
	public static final String TAG_REQUEST = "TAG_SEGMENT_PUSH_REQUEST";

	private String remoteUrl = null;

	private SynchronizeTask mainTask;
	private DatabaseHandler sharedDbHandler;
	private TrackPushTask srcTask;
	private TrackEntity track;
	private String fbUserId;
	private TrackSegmentEntity segment;
	/**
	 * The position of this segment within the push, reported back so that TrackPushTask can tell
	 * which segment finished or failed.
	 */
	private int segmentIndex;
	private TrackerSegmentPushRequest pushSegmentRequest;

	public SegmentPushTask(final DatabaseHandler sharedDbHandler,
			final SynchronizeTask mainTask, final TrackPushTask srcTask,
			final String fbUserId, final TrackEntity track,
			final TrackSegmentEntity segment, final int segmentIndex) {
		this.sharedDbHandler = sharedDbHandler;
		this.mainTask = mainTask;
		this.srcTask = srcTask;
		this.fbUserId = fbUserId;
		this.segment = segment;
		this.segmentIndex = segmentIndex;
		this.track = track;
	}

	/**
	 * Rejects missing references, a negative index and a track whose sync id is below 1. For user
	 * "abc" and track sync id 7 the path is "/tracker/segments/abc/7".
	 */
	public void initialize() throws SyncInvalidateParamsException {
		if (this.fbUserId == null)
			throw new SyncInvalidateParamsException("Null fbUserId");
		if (this.srcTask == null)
			throw new SyncInvalidateParamsException("Null srcTask");
		if (this.segment == null)
			throw new SyncInvalidateParamsException("Null segment");
		if (this.mainTask == null)
			throw new SyncInvalidateParamsException("Null Main Task");
		if (this.track == null)
			throw new SyncInvalidateParamsException("Null track");
		if (this.segmentIndex < 0)
			throw new SyncInvalidateParamsException(
					"Invalidate segmentIndex order");
		if (this.track.getSyncId() < 1)
			throw new SyncInvalidateParamsException(
					"Invalidate track sync id");

		final String apiSegmentPushPath = "/tracker/segments/" + this.fbUserId
				+ "/" + this.track.getSyncId();
		final String apiSegmentPushUrl = SYNCUtils.bindUrlWithParameters(
				SynchronizedManager.getSyncAPIUrl(), apiSegmentPushPath, this.mainTask
						.getManager().getAuth());
		this.remoteUrl = apiSegmentPushUrl;
	}

	public void execute() {

		// If the auth map has no "userToken" entry, null is passed to toJSONObject.
		final String postData = this.segment.toJSONObject(this.fbUserId,
				this.mainTask.getManager().getAuth().get("userToken"),
				this.track.getSyncId());

		this.pushSegmentRequest = new TrackerSegmentPushRequest(Request.Method.POST,
				this.remoteUrl, postData,
				new Response.Listener<SYAPISegmentResponse>() {
                    @Override
					public void onResponse(
							final SYAPISegmentResponse response) {
						Log.d(LOGTAG,
								"DaysSynchronizedService pushSegmentResponse "
										+ response);
						// The response is logged before this check, so a null response still gets
						// logged (as "null") before failing.
						if (response == null || response.getStatus() == null
								|| !response.getStatus().isSuccessful()) {
							Log.e(LOGTAG,
									"DaysSynchronizedService.Exception: "
											+ (response != null ? response.getStatus() : null));
							pushSegmentFinish(new SyncErrorException(
									"Sorry we encountered an internal error. Your sync did not complete."));

						} else {
							// The server-assigned id is kept as the segment's sync id, so later
							// syncs can refer to the remote copy.
							SegmentPushTask.this.segment.setSyncId(response
									.getSegmentId());
							SegmentPushTask.this.segment
									.setSyncStatus(DaysSynchronizedService.SyncState.SyncComplete);
							SegmentPushTask.this.sharedDbHandler
									.saveTrackSegment(SegmentPushTask.this.segment);
							pushSegmentFinish(null);
						}

					}
				}, new Response.ErrorListener() {
                    @Override
					public void onErrorResponse(final VolleyError error) {

						Log.e(LOGTAG,
								"DaysSynchronizedService.Exception", error);
						pushSegmentFinish(new SyncErrorException(
								"Sorry we encountered an internal error. Your sync did not complete."));
					}
				}) {
			@Override
			public HashMap<String, String> getParams() {
				final HashMap<String, String> params = new HashMap<String, String>();
				params.put("Content-Type", "application/json; charset=utf-8");
				params.put("Content-Encoding", "gzip");
				return params;
			}
		};
		this.pushSegmentRequest.setTag(TAG_REQUEST);
		this.mainTask.getManager().pushRequest(this.pushSegmentRequest);

	}

	/**
	 * With a non-null exception the failure callback runs, and with null the success callback
	 * runs, so exactly one of them is called. The task is removed from the manager in both cases.
	 */
	private void pushSegmentFinish(final Exception e) {

		if (e != null) {
			this.srcTask.pushSegmentTaskFail(e, this.segmentIndex);
		} else {
			this.srcTask.pushSegmentFinished(this.segmentIndex);
		}
		this.mainTask.getManager().removeTask(this);
	}

	@Override
	public void stop() {
		if (this.pushSegmentRequest != null) {
			this.pushSegmentRequest.cancel();
		}
	}
}
