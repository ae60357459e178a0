/*
 * Downloads one track and its segments from the sync server into the local database. initialize
 * checks the inputs and builds the track URL. execute queues a GET request whose success handler
 * builds and saves a TrackEntity and posts it on the EventBus. It then starts one SegmentPullTask
 * per segment id, or completes at once when there are none. downloadedSegment counts finished
 * segments, and the last one triggers the final save that marks the track SyncComplete and reports
 * trackIndex to the parent; a failure at any step ends the whole sync through the parent with an
 * error message.
 */
package com.dalnetix.pelmeno.android.runtracker.tasks;

import android.util.Log;

import com.pelvivio.rtp.android.api.TrackerPullRequest;
import com.pelvivio.rtp.android.api.resp.SYAPIPullTrack;
import com.pelvivio.rtp.android.api.resp.SYAPITrack;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalnetix.pelmeno.android.runtracker.presenter.DownloadTrackEvent;
import com.dalnetix.pelmeno.android.runtracker.service.DaysSynchronizedService;
import com.dalnetix.pelmeno.android.runtracker.tasks.exception.SyncErrorException;
import com.dalnetix.pelmeno.android.runtracker.tasks.exception.SyncInvalidateParamsException;
import com.dalnetix.pelmeno.android.runtracker.util.SYNCUtils;
import com.dalnetix.pelmeno.android.verttracker.db.DatabaseHandler;
import com.dalnetix.pelmeno.android.verttracker.db.TrackEntity;
import com.dalnetix.pelmeno.android.verttracker.util.ConversionFactors;
import com.dalnetix.pelmeno.android.verttracker.util.DateUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;

public class TrackPullTask implements ITrackTask {

	private final static String LOGTAG = "TrackPullTask";
	public final static String TAG_REQUEST = "TAG_TRACK_PULL_REQUEST";

	private DatabaseHandler sharedDbHandler;

	private SynchronizeTask mainTask;
	private TrackerPullRequest pullRequest;
	private String fbUserId;
	private String remoteUrl = null;
	private TrackEntity downloadedTrack;
	private long trackSyncId;
	/**
	 * Segment ids to fetch once the track itself is saved. A null or empty list means the track
	 * completes without any segment tasks.
	 */
	private ArrayList<Long> trackSegmentIdList;
	/**
	 * Number of segment tasks that have reported success; compared with the list size to detect
	 * completion.
	 */
	private int finishedTrackSegmentCount = 0;
	private int trackIndex;

	public TrackPullTask(DatabaseHandler dbHandler, SynchronizeTask task, String fbId, long trackId, ArrayList<Long> segmentList, int index) {
		this.sharedDbHandler = dbHandler;
		this.trackSegmentIdList = segmentList;
		this.mainTask = task;
		this.fbUserId = fbId;
		this.trackSyncId = trackId;
		this.trackIndex = index;
	}

	/**
	 * Must succeed before execute, since execute uses remoteUrl. trackSyncId has to be positive
	 * and trackIndex non-negative, so 0 is rejected as a sync id but accepted as an index.
	 */
	public void initialize() throws SyncInvalidateParamsException {

		if (mainTask == null) {
			throw new SyncInvalidateParamsException("Null mainTask");
		} else if (fbUserId == null) {
			throw new SyncInvalidateParamsException("Null fbUserId");
		} else if (trackSyncId <= 0) {
			throw new SyncInvalidateParamsException("Invalidate trackSyncId");
		} else if (trackIndex < 0) {
			throw new SyncInvalidateParamsException("Invalidate trackIndex order");
		}

		String path = "/tracker/tracks/" + this.fbUserId + "/" + this.trackSyncId;
		String url = SYNCUtils.bindUrlWithParameters(SynchronizedManager.getSyncAPIUrl(), path, mainTask.getManager().getAuth());
		remoteUrl = url;
	}

	public void execute() {

		pullRequest = new TrackerPullRequest(Request.Method.GET, remoteUrl, null, new Response.Listener<SYAPIPullTrack>() {

			@Override
			public void onResponse(SYAPIPullTrack response) {
				// The track is built only when the status is successful and a track body is
				// present; anything else goes to the error branch.
				if (response != null && response.getStatus() != null && response.getStatus().isSuccessful() && response.getTrack() != null) {

					SYAPITrack pulledTrack = response.getTrack();

					Log.d("TrackEntity", "RTPMOB-976 pull original avgSpeedValue=" + ConversionFactors.originalValueFomKph(pulledTrack.getAverageDescentSpeed()) + ", maxSpeedValue="
							+ ConversionFactors.originalValueFomKph(pulledTrack.getTopDescentSpeed()));
					Log.d("TrackEntity", "RTPMOB-976 pull avgSpeedValue=" + pulledTrack.getAverageDescentSpeed() + ", maxSpeedValue=" + pulledTrack.getTopDescentSpeed());

					// duration in milliseconds
					long elapsedMillis = pulledTrack.getDuration() * 1000L;
					// Passes -1 as the id, and the end date is the start plus elapsedMillis: a 90
					// second duration with a 10:00:00 start gives 10:01:30. The sync state starts
					// at PullSegmentsFromRemote and becomes SyncComplete only in
					// downloadedTrack().
					downloadedTrack = new TrackEntity(-1, TrackEntity.TrackType.RUN, DateUtil.getDay(pulledTrack.getTrackDate()), pulledTrack.getTrackDate(), new Date(pulledTrack.getTrackDate().getTime()
							+ elapsedMillis), elapsedMillis, pulledTrack.getTopAscentSpeed(), ConversionFactors.originalValueFomKph(pulledTrack.getTopDescentSpeed()), pulledTrack.getAscentDistance(), pulledTrack.getDescentDistance(),
							pulledTrack.getVerticalAscent(), pulledTrack.getVerticalDescent(), pulledTrack.getStartAltitude(), pulledTrack.getEndAltitude(), pulledTrack.getMaxAltitude(),
							pulledTrack.getMinAltitude(), pulledTrack.getAverageAscentSpeed(), pulledTrack.getAverageDescentSpeed(), 0, 0, 0, pulledTrack.getId(), DaysSynchronizedService.SyncState.PullSegmentsFromRemote, null,
							pulledTrack.getOriginalDevideID(), pulledTrack.getInstanceIdentifier());
					downloadedTrack.setTopSpeed(pulledTrack.getTopSpeed());
					downloadedTrack.setAvgMovingSpeed(pulledTrack.getAverageSpeed());

					sharedDbHandler.saveDownloadTrack(downloadedTrack);

					// Takes the sync id from the built entity, so later log lines show the id the
					// server sent.
					trackSyncId = downloadedTrack.getSyncId();

					// broadcast
					EventBus.getDefault().post(new DownloadTrackEvent(downloadedTrack, false));

					// Registers the track with the manager before any segment download starts.
					mainTask.getManager().setDownloadingTrack(downloadedTrack);

					// Starts every segment download right away, one after another, each bound to
					// this task and to downloadedTrack.
					if (!(trackSegmentIdList == null || trackSegmentIdList.size() <= 0)) {
						for (Long segmentId : trackSegmentIdList) {
							startDownloadSegmentTask(segmentId);
						}
					} else {
						downloadedTrack();
					}

				} else {
					downloadedTrack(new SyncErrorException("Sorry we encountered an internal error. Your sync did not complete."));
					// After reporting the error, removes this task from the manager; the
					// network-error path below does the same.
					mainTask.getManager().removeTask(TrackPullTask.this);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				downloadedTrack(new SyncErrorException("There was an error connecting to the internet.  We were unable to start your sync."));
				mainTask.getManager().removeTask(TrackPullTask.this);
			}
		});

		pullRequest.setTag(TAG_REQUEST);

		mainTask.getManager().pushRequest(pullRequest);
	}

	/**
	 * Creates a segment task tied to downloadedTrack, so this must run only after the track
	 * response has been saved. If initialize throws, the task is never added or executed, and the
	 * error is reported for the whole sync instead.
	 */
	public void startDownloadSegmentTask(long segmentId) {

		SegmentPullTask segTask = new SegmentPullTask(sharedDbHandler, mainTask, this, fbUserId, downloadedTrack, segmentId);
		Exception downloadSegmentInitException = null;

		try {
			segTask.initialize();
		} catch (SyncInvalidateParamsException e) {

			Log.e(LOGTAG, "SyncInvalidateParamsException", e);

			downloadSegmentInitException = e;

		} finally {

			if (downloadSegmentInitException == null) {

				mainTask.getManager().addTask(segTask);
				segTask.execute();

			} else {

				downloadedSegment(segmentId, downloadSegmentInitException);
			}
		}
	}

	/**
	 * synchronized keeps the increment and the completion check together when several segment
	 * tasks report at the same time. The track is saved after each segment, and if the manager is
	 * stopping, this task stops instead of finishing. With 3 ids, the third call brings the count
	 * to 3 and completes the track.
	 */
	public synchronized void downloadedSegment() {

		finishedTrackSegmentCount++;

		sharedDbHandler.saveTrack(downloadedTrack);

		Log.d(LOGTAG, "DaysSynchronizedService " + "DownloadTrack(TrackSyncId=" + trackSyncId + "), SegmentTasks (" + finishedTrackSegmentCount + "/" + trackSegmentIdList.size() + ") finished");

		if (mainTask.getManager().isStopRunning()) {
			stop();
		} else if (trackSegmentIdList.size() == finishedTrackSegmentCount) {
			downloadedTrack();
		}
	}

	public void downloadedSegment(long segmentId, Exception exception) {

		Log.d(LOGTAG, "DaysSynchronizedService " + "DownloadTrack(TrackSyncId=" + trackSyncId + "), SegmentTasks (" + finishedTrackSegmentCount + "/" + trackSegmentIdList.size() + ") finished");

		// One failed segment ends the whole sync with that exception's message, and the counter is
		// not advanced.
		mainTask.finishedSyncProcessWithError("Sync Error", exception.getMessage());
	}

	public void downloadedTrack(Exception exception) {
		mainTask.finishedSyncProcessWithError("Sync Error", exception.getMessage());
	}

	private void downloadedTrack() {

		// The run count comes from rows stored under the track's local id, so it reflects what the
		// segment tasks saved before this call.
		downloadedTrack.setNumRuns(sharedDbHandler.getNumOfRunsByTrackId(downloadedTrack.getId()));
		downloadedTrack.setNumPointsUp(100);
		downloadedTrack.setNumPointsDown(100);

		downloadedTrack.setSyncStatus(DaysSynchronizedService.SyncState.SyncComplete);

		sharedDbHandler.saveTrack(downloadedTrack);

		// Reports trackIndex so the parent can match this result to the track it asked for.
		mainTask.downloadTrackFinished(downloadedTrack, this.trackIndex);
	}

	@Override
	public void stop() {

		Log.d(LOGTAG, "DaysSynchronizedService " + "stopping " + this);

		// The field is cleared after cancelling, so a second stop does nothing.
		if (pullRequest != null) {
			pullRequest.cancel();
			pullRequest = null;
		}
	}
}
