/*
 * Deletes one track on the sync server and mirrors the result in the local database. initialize
 * checks the inputs and builds the authenticated URL from the user id and the track's sync id.
 * execute then queues a DELETE request through the manager of the parent SynchronizeTask. The
 * response handler either clears local data for that sync id and reports the deletion index back,
 * or passes an exception to the parent. stop cancels the queued request.
 */
package com.dalnetix.pelmeno.android.runtracker.tasks;

import android.util.Log;

import com.pelvivio.rtp.android.api.TrackerDeleteRequest;
import com.pelvivio.rtp.android.api.resp.SYAPIResponseSummary;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalnetix.pelmeno.android.runtracker.service.DaysSynchronizedService;
import com.dalnetix.pelmeno.android.runtracker.tasks.exception.SyncErrorException;
import com.dalnetix.pelmeno.android.runtracker.tasks.exception.SyncInvalidateParamsException;
import com.dalnetix.pelmeno.android.runtracker.util.SYNCUtils;
import com.dalnetix.pelmeno.android.verttracker.db.DatabaseHandler;
import com.dalnetix.pelmeno.android.verttracker.db.DeletionTrack;

import java.util.HashMap;

public class TrackDeleteTask implements ITrackTask {

	private final static String LOGTAG = "TrackDeleteTask";

	/**
	 * Tag set on each delete request queued here, so these requests can be told apart by tag.
	 */
	public final static String TAG_REQUEST = "TAG_TRACK_DELETION_REQUEST";

	private DatabaseHandler sharedDbHandler;

	private String fbUserId;
	private String remoteUrl = null;
	private SynchronizeTask mainTask;
	private DeletionTrack deletionTrack;
	private TrackerDeleteRequest deleteReqeust;
	private int deletionIndex;

	/**
	 * Only stores references; nothing is checked until initialize runs. The index is handed back
	 * to the parent on success so it can tell which deletion finished.
	 */
	public TrackDeleteTask(DatabaseHandler dbHandler, SynchronizeTask task, String fbId, DeletionTrack track, int index) {
		this.sharedDbHandler = dbHandler;
		this.deletionTrack = track;
		this.fbUserId = fbId;
		this.mainTask = task;
		this.deletionIndex = index;
	}

	/**
	 * Must complete without throwing before execute is called, because execute reads remoteUrl,
	 * which stays null otherwise. Checks fbUserId, mainTask and deletionTrack in that order and
	 * throws on the first null one.
	 */
	public void initialize() throws SyncInvalidateParamsException {

		if (fbUserId == null) {
			throw new SyncInvalidateParamsException("Null fbUserId");
		} else if (mainTask == null) {
			throw new SyncInvalidateParamsException("Null mainTask");
		} else if (deletionTrack == null) {
			throw new SyncInvalidateParamsException("Null deletionTrack");
		}

		// For example, user "abc" and sync id 42 give "/tracker/tracks/abc/42", which is then
		// joined with the API base URL and the auth data.
		String path = "/tracker/tracks/" + fbUserId + "/" + deletionTrack.getSyncId();
		String url = SYNCUtils.bindUrlWithParameters(SynchronizedManager.getSyncAPIUrl(), path, mainTask.getManager().getAuth());
		remoteUrl = url;
	}

	public void execute() {

		Log.d(LOGTAG, "DaysSynchronizedService " + "delete track(syncId=" + deletionTrack.getSyncId() + ") task");

		deleteReqeust = new TrackerDeleteRequest(Request.Method.DELETE, remoteUrl, null, new Response.Listener<SYAPIResponseSummary>() {

			@Override
			public void onResponse(SYAPIResponseSummary result) {

				Log.d(LOGTAG, "DaysSynchronizedService " + result);
				
				// a 404 means the track is already gone on the server
				if (result != null && result.getStatus() != null && (result.getStatus().isSuccessful() || result.getStatus().getCode() == 404)) {

					// Local rows for the sync id are removed only after the server answers this
					// way, so a failed request leaves them in place for another attempt.
					sharedDbHandler.deleteAllForTrackSyncId(deletionTrack.getSyncId(), DaysSynchronizedService.SyncState.SyncComplete);

					deleteTrackFinished(result.getTrackId());

				} else {
					// A null response, a null status or any other code ends as an error, and local
					// data is left untouched.
					deleteTrackFinished(new SyncErrorException("Sorry we encountered an internal error. Your sync did not complete."));
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Connection failures also reach the parent as an exception, so deletionIndex is
				// not reported on this path.
				deleteTrackFinished(new SyncErrorException("There was an error connecting to the internet.  We were unable to start your sync."));
			}
		}) {

			@Override
			public HashMap<String, String> getParams() {

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("Content-Type", "application/json; charset=utf-8");
				return params;
			}
		};

		deleteReqeust.setTag(TAG_REQUEST);

		mainTask.getManager().pushRequest(deleteReqeust);
	}

	/**
	 * Logs the exception, then forwards it, leaving the parent to decide how the sync goes on.
	 */
	private void deleteTrackFinished(Exception exception) {
		Log.e(LOGTAG, "Exception", exception);
		this.mainTask.deleteTrackFinished(exception);
	}

	/**
	 * Looks up the deletion record by the id the server returned, then marks it SyncComplete and
	 * saves it if one is found. The parent is told about deletionIndex whether or not a record
	 * matched.
	 */
	private void deleteTrackFinished(long trackId) {
		DeletionTrack track = sharedDbHandler.getDeletionTrackBySyncId(trackId);
		if (track != null) {
			track.setSyncId(trackId);
			track.setSyncStatus(DaysSynchronizedService.SyncState.SyncComplete);
			sharedDbHandler.saveDeletionTrack(track);
		}
		this.mainTask.deleteTrackFinished(this.deletionIndex);
	}

	@Override
	public void stop() {
		// Stays null until execute runs, so calling stop earlier does nothing.
		if (deleteReqeust != null) {
			deleteReqeust.cancel();
		}
	}

}
