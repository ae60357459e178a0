/*
 * Fetches the user's track summary from the sync API and works out what a sync would do. It sends
 * the request through the manager's Volley queue. When a successful response arrives, it compares
 * the server's track and segment ids with local database tracks and pending local deletions. From
 * this it builds a list of tracks to push or pull and a list of deletions, and estimates the data
 * size. It caches both lists and a map of segment ids per track on the manager, then asks the
 * manager to show a continue prompt or an error. Callers use execute, which runs cancel, the URL
 * setup and the request in that order.
 */
package com.dalnetix.pelmeno.android.runtracker.tasks;

import android.util.Log;

import com.pelvivio.rtp.android.api.TrackerSummaryRequest;
import com.pelvivio.rtp.android.api.resp.SYAPISummary;
import com.pelvivio.rtp.android.api.resp.SYAPISummaryData;
import com.pelvivio.rtp.android.api.resp.SYAPITrackData;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalnetix.pelmeno.android.runtracker.service.DaysSynchronizedService;
import com.dalnetix.pelmeno.android.runtracker.util.SYNCUtils;
import com.dalnetix.pelmeno.android.verttracker.db.DatabaseHandler;
import com.dalnetix.pelmeno.android.verttracker.db.DeletionTrack;
import com.dalnetix.pelmeno.android.verttracker.db.TrackEntity;
import com.dalnetix.pelmeno.android.verttracker.db.TrackSegmentEntity;

import java.util.ArrayList;
import java.util.List;

public class DaysSummaryTask {
	private static final String LOGTAG = "DaysSummaryTask";
	private static final String TAG_REQUEST = "TAG_GET_SUMMARY_REQUEST";
	/**
	 * Storage estimates converted from bytes to megabytes; calculateSyncSize adds the two header
	 * sizes once per local segment and once per track.
	 */
	public static final double ATStorage_SingleWayPointSize = 110d / (1024 * 1024); // 110 bytes, in mb
	public static final double ATStorage_TrackSegmentHeaderSize = 700d / (1024 * 1024); // 700 bytes, in mb
	public static final double ATStorage_TrackHeaderSize = 700d / (1024 * 1024); // 700 bytes, in mb

	private SynchronizedManager manager = null;
	/**
	 * Built by onPreExecute and read by main, so it must be set before the request is created.
	 */
	private String remoteUrl = null;
	/**
	 * Holds the last request created by main; cancel resets it to null.
	 */
	private TrackerSummaryRequest summaryRequest = null;

	private String fbUserId;

	public DaysSummaryTask(SynchronizedManager manager, String fbUserId) {
		this.manager = manager;
		this.fbUserId = fbUserId;
	}

	public void execute() {
		// Cancelling first drops any summary request still queued under the same tag, so a
		// repeated execute does not produce two prompts.
		cancel();
		onPreExecute();
		main();
	}

	// Cancel this task
	public void cancel() {
		// Only requests tagged with TAG_REQUEST match (the tag is set in main), so other requests
		// sharing the manager's queue keep running.
		manager.getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {

			@Override
			public boolean apply(Request<?> request) {
				if (request.getTag() != null && request.getTag().equals(TAG_REQUEST)) {
					return true;
				}
				return false;
			}
		});
		summaryRequest = null;
	}

	private void onPreExecute() {
		String apiTrackerSummaryPath = "/tracker/summary/" + fbUserId;
		// The full URL combines the base sync API URL, the per-user summary path and the manager's
		// auth parameters.
		remoteUrl = SYNCUtils.bindUrlWithParameters(SynchronizedManager.getSyncAPIUrl(), apiTrackerSummaryPath, manager.getAuth());

		// The full URL carries the auth parameters, so only the path is logged
		Log.d(LOGTAG, "DaysSynchronizedService " + apiTrackerSummaryPath);
	}

	/**
	 * 
	 * Execute in Background
	 */
	private void main() {
		Log.d(LOGTAG, "DaysSynchronizedService starting the background tasks");
		// The request is asynchronous: the listener below runs only when Volley delivers a parsed
		// SYAPISummary or an error.
		summaryRequest = new TrackerSummaryRequest(Request.Method.GET, remoteUrl, null, new Response.Listener<SYAPISummary>() {
			@Override
			public void onResponse(SYAPISummary response) {

				// A null response, a missing status or an unsuccessful status all lead to the same
				// connection error as a network failure.
				if (response != null && response.getStatus() != null && response.getStatus().isSuccessful()) {

					Log.d(LOGTAG, "DaysSynchronizedService getSummary: " + response);

					// A handler is opened for each response; the two branches that show a prompt
					// close it afterwards.
					DatabaseHandler dbHandler = new DatabaseHandler(MainApp.getUniqueInstance().getApplicationContext());

					// "All Tracks Not Synced", Get the deleted tracks from DB
					List<DeletionTrack> dbDeletedTracks = dbHandler.getAllNotSyncedDeletionTracks();
					// holds local tracks that should be deleted
					ArrayList<DeletionTrack> deletedLocalTrackArray = new ArrayList<DeletionTrack>();
					if (dbDeletedTracks != null && dbDeletedTracks.size() > 0) {
						for (DeletionTrack deletionTrack : dbDeletedTracks) {
							Log.d(LOGTAG, "DaysSynchronizedService add local deleted track: " + deletionTrack);
						}
						deletedLocalTrackArray.addAll(dbDeletedTracks);
					}
					SYAPISummaryData summaryData = response.getSummaryData();

					// The map is cleared before it is filled below, so segment ids from an earlier
					// summary never survive into this run.
					manager.getCachedDownloadSegmentArray().clear();

					// Build sync data arrays
					ArrayList<TrackEntity> remoteTrackArray = buildSyncArrayFromSummaryData(dbHandler, summaryData, dbDeletedTracks, deletedLocalTrackArray);

					// remove deleted tracks from sync array
					ArrayList<TrackEntity> tracksArray = removeDeletedTracks(remoteTrackArray, dbDeletedTracks);

					// Deletions of tracks the server no longer lists are flagged temp. Example: a
					// deletion with syncId 42 and a server list of [10, 11] gets setTemp(true).
					// Deletions with syncId 0 were never uploaded and are skipped.
					if (summaryData.getAllTrackIdList() != null) {
						for (DeletionTrack dTrack : deletedLocalTrackArray) {
							if (dTrack.getSyncId() > 0) {
								if (!summaryData.getAllTrackIdList().contains(dTrack.getSyncId())) {
									dTrack.setTemp(true);
								}
							}
						}
					}
					// Populate downloadSegmentArray
					if (summaryData.getTrackData() != null) {
						for (SYAPITrackData track : summaryData.getTrackData()) {
							Long trackSyncId = track.getTrackId();
							if (track.getSegmentIds() != null && track.getSegmentIds().size() > 0) {
								// The map is keyed by the track's sync id and only gets tracks
								// that have at least one segment.
								manager.getCachedDownloadSegmentArray().put(trackSyncId, track.getSegmentIds());
							}
						}
					}

					// Calculates Sync Size
					double syncSize = calculateSyncSize(dbHandler, tracksArray, summaryData);
					// Is there anything to sync or delete?
					if (((tracksArray != null) && (tracksArray.size() != 0)) || (deletedLocalTrackArray.size() != 0)) {
						String warningMessage = null;
						String title = "Continue with sync?";

						// The message is chosen by which lists are non-empty. Example: 3 tracks, 2
						// deletions and a size of 5 give "sync 3 days and approximately 5.00 MB
						// ... 2 days to delete".
						if ((tracksArray != null) && (tracksArray.size() > 0) && (deletedLocalTrackArray.size() > 0)) {
							warningMessage = "You are about to sync %d days and approximately %.2f MB of data. We also found %d days to delete. Do you want to continue?";
							warningMessage = String.format(warningMessage, tracksArray.size(), syncSize, deletedLocalTrackArray.size());

						} else if ((tracksArray != null) && (tracksArray.size() > 0)) {
							warningMessage = "You are about to sync %d days and approximately %.2f MB of data. Do you want to continue?";

							warningMessage = String.format(warningMessage, tracksArray.size(), syncSize);
						} else if (deletedLocalTrackArray.size() > 0) {
							// Scenario when there is nothing to sync but delete local tracks
							warningMessage = "No days were found to sync, but we did find %d days to delete. Do you want to continue?";

							warningMessage = String.format(warningMessage, deletedLocalTrackArray.size());
						}
						if (((tracksArray != null) && (tracksArray.size() != 0)) || ((deletedLocalTrackArray != null) && (deletedLocalTrackArray.size() != 0))) {
							// Both lists are stored on the manager before the prompt is shown, so
							// the manager holds them while the prompt is up.
							manager.setCachedDeletedTaskArray(deletedLocalTrackArray);
							manager.setCachedScanedTaskArray(tracksArray);
							Log.d(LOGTAG, "DaysSynchronizedService AlertDialog " + warningMessage);
							onFinished(title, warningMessage, true);
							if (dbHandler != null) {
								dbHandler.close();
							} else {
								String env = MainApp.getUniqueInstance().getEnvironemnt();
								if ("DEV".equals(env)) {

								} else if ("QA".equals(env)) {

								}
							}
						} else {// No work to do
							title = "No Days Found";
							warningMessage = "Unable to process sync operation. There are no days to sync.";
							onFinishedWithError(title, warningMessage);
						}
					} else {
						// Nothing to do
						String title = "No Days Found";
						String message = "All your days are up to date.";
						Log.d(LOGTAG, "DaysSynchronizedService AlertDialog " + message);
						// isContinue is false here because neither list has anything in it.
						onFinished(title, message, false);
						dbHandler.close();
					}
				} else {
					onFinishedWithError("Error", "There was an error connecting to the internet.  We were unable to start your sync.");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(LOGTAG, "DaysSummaryTask.Exception", error);
				// Failures reported by Volley show the same message as an unsuccessful status.
				onFinishedWithError("Error", "There was an error connecting to the internet.  We were unable to start your sync.");
			}
		});
		// Without this tag, cancel() could not find the request to cancel it.
		summaryRequest.setTag(TAG_REQUEST);
		manager.getRequestQueue().add(summaryRequest);
	}

	private void onFinishedWithError(String title, String message) {
		manager.showErrorMessage(title, message, true);
	}

	private void onFinished(String title, String message, boolean isContinue) {
		manager.showContinueWarningMessage(title, message, isContinue);
	}

	// Build Sync Main Array
	private ArrayList<TrackEntity> buildSyncArrayFromSummaryData(DatabaseHandler dbHandler, SYAPISummaryData summaryData, List<DeletionTrack> deviceDeleteTracks,
			ArrayList<DeletionTrack> deletedLocalTrackArray) {
		// The result holds three groups. The first is synced local tracks still on the server
		// whose status is not SyncComplete. The second is every local track with no sync id. The
		// third is new placeholder tracks for remote ids that are unknown locally and not pending
		// deletion.
		ArrayList<TrackEntity> rtnArray = new ArrayList<TrackEntity>();
		List<TrackEntity> allLocalTracks = dbHandler.getAllTracks();
		List<TrackEntity> localUnSyncedTracks = new ArrayList<TrackEntity>();
		List<TrackEntity> localSyncedTracks = new ArrayList<TrackEntity>();
		List<TrackEntity> localSyncedButDoesntExistsRemote = new ArrayList<TrackEntity>();
		ArrayList<Long> existingSyncIds = new ArrayList<Long>();
		for (TrackEntity entity : allLocalTracks) {
			Log.d(LOGTAG, "DaysSynchronizedService scan the syncId=" + entity.getSyncId());
			// A positive sync id means the track was uploaded before; zero or less means it exists
			// only on the device.
			if (entity.getSyncId() > 0) {
				// local track is synced
				localSyncedTracks.add(entity);
				existingSyncIds.add(entity.getSyncId());
				// If a track exists locally, but it does not exist remotely
				SYAPITrackData remoteData = summaryData.getTrackById(entity.getSyncId());
				// The server no longer knows this synced track, so it is queued for local deletion
				// instead of being synced.
				if (remoteData == null) {
					localSyncedButDoesntExistsRemote.add(entity);
					// set the local track can be deleted
					DeletionTrack deletionTrack = new DeletionTrack(entity, true);
					deletedLocalTrackArray.add(deletionTrack);
					Log.d(LOGTAG, "DaysSynchronizedService track (" + entity.getSyncId() + ") should be delete");
				} else {
					ArrayList<Long> remoteSegmentIds = remoteData.getSegmentIds();

					// This may also set the track to PushSegment for local-only segments; if
					// remote segments are missing locally, PullFromRemote overrides that.
					boolean isNewSegmentAdded = addNewSegmentsToTrack(dbHandler, entity, remoteSegmentIds);
					if (isNewSegmentAdded) {
						entity.setSyncStatus(DaysSynchronizedService.SyncState.PullFromRemote);
					}
					// The status is checked after the update above, so a SyncComplete track that
					// gained remote segments is still included.
					if (entity.getSyncStatus() != DaysSynchronizedService.SyncState.SyncComplete) {
						//add to the pull/push list
						rtnArray.add(entity);
					}
				}
			} else {
				Log.d(LOGTAG, "DaysSynchronizedService the local track (id=" + entity.getId() + ") should be push to server later");
				// For all local tracks that is not synced
				// mark as unsynced and push to server
				localUnSyncedTracks.add(entity);
			}
		}
		// we push all local not synced tracks to server notes the rtnArray include all tracks needed to push and pull
		rtnArray.addAll(localUnSyncedTracks);

		ArrayList<Long> remoteTrackIdList = summaryData.getAllTrackIdList();
		// Ids of pending deletions count as known, so tracks the user deleted on the device are
		// not pulled back from the server.
		if (deviceDeleteTracks != null && deviceDeleteTracks.size() > 0) {
			for (DeletionTrack deletionTrack : deviceDeleteTracks) {
				existingSyncIds.add(deletionTrack.getSyncId());
			}
		}
		ArrayList<Long> newRemoteTrackIds = getTrackIdsFromArray(remoteTrackIdList, existingSyncIds);
		if (newRemoteTrackIds != null && newRemoteTrackIds.size() > 0) {
			// Need to pull these tracks to local device
			for (Long newRemoteTrackId : newRemoteTrackIds) {
				// Relies on the summary having track data for every id in its all-track list.
				SYAPITrackData remoteTrackData = summaryData.getTrackById(newRemoteTrackId);
				// The placeholder exists only in memory. Its segments carry only sync ids and are
				// all marked PullFromRemote.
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
	 * Returns the remote ids missing from existingSyncIds. Example: remote [1, 2, 3] and existing
	 * [2] give [1, 3]. When existingSyncIds is empty, the remote list itself is returned, which
	 * may be null; a null remote list with known ids gives an empty list.
	 */
	private ArrayList<Long> getTrackIdsFromArray(ArrayList<Long> remoteTrackIdList, ArrayList<Long> existingSyncIds) {
		ArrayList<Long> idArray = null;
		if (existingSyncIds == null || existingSyncIds.size() == 0) {
			// no local tracks were synced before
			idArray = remoteTrackIdList;
		} else {
			idArray = new ArrayList<Long>();
			if (remoteTrackIdList != null && remoteTrackIdList.size() > 0) {
				for (Long remoteTrackId : remoteTrackIdList) {
					if (!existingSyncIds.contains(remoteTrackId)) {
						idArray.add(remoteTrackId);
					}
				}
			}
		}
		return idArray;
	}

	/**
	 * Returns true when at least one remote segment id was missing locally.
	 */
	private boolean addNewSegmentsToTrack(DatabaseHandler dbHandler, TrackEntity entity, ArrayList<Long> remoteSegmentIds) {
		boolean isNewSegmentAdded = false;
		List<TrackSegmentEntity> localSegmentList = dbHandler.getTrackSegmentByTrackId(entity.getId());
		ArrayList<Long> localSegmentIds = new ArrayList<Long>();
		if (localSegmentList != null && localSegmentList.size() > 0) {
			for (TrackSegmentEntity segmentEntity : localSegmentList) {
				// Local segments without a sync id have never been uploaded. They are saved
				// straight away with PushSegment, and the track is marked PushSegment too.
				if (segmentEntity.getSyncId() > 0) {
					localSegmentIds.add(segmentEntity.getSyncId());
				} else {
					segmentEntity.setSyncStatus(DaysSynchronizedService.SyncState.PushSegment);
					dbHandler.saveTrackSegment(segmentEntity);
					entity.setSyncStatus(DaysSynchronizedService.SyncState.PushSegment);
				}
			}
		}

		// Add new found segment
		ArrayList<Long> newSegmentIdsInRemote = new ArrayList<Long>();
		if (remoteSegmentIds != null && remoteSegmentIds.size() > 0) {
			for (Long remoteSegmentId : remoteSegmentIds) {
				if (!localSegmentIds.contains(remoteSegmentId)) {
					newSegmentIdsInRemote.add(remoteSegmentId);

					// New remote segments are attached to the entity in memory only; nothing is
					// written to the database here.
					TrackSegmentEntity newSegmentEntity = new TrackSegmentEntity(entity);
					newSegmentEntity.setSyncId(remoteSegmentId);
					newSegmentEntity.setSyncStatus(DaysSynchronizedService.SyncState.PullFromRemote);
					entity.addTrackSegment(newSegmentEntity);
					Log.d(LOGTAG, "DaysSynchronizedService check database if the new segment has inserted, trackId=" + entity.getId() + ", newSegmentId=" + remoteSegmentId);
					isNewSegmentAdded = true;
				}
			}
		}
		return isNewSegmentAdded;
	}

	/**
	 * Drops tracks whose sync id matches a pending deletion with a positive sync id, so unsynced
	 * tracks (sync id 0) are kept. When there are no deletions, the same list object is returned.
	 */
	private ArrayList<TrackEntity> removeDeletedTracks(ArrayList<TrackEntity> trackArray, List<DeletionTrack> dbDeletedTracks) {
		ArrayList<TrackEntity> filterTrackArray = null;
		if (dbDeletedTracks != null && dbDeletedTracks.size() != 0) {
			ArrayList<Long> deletionIds = new ArrayList<Long>();
			for (DeletionTrack deletionTrack : dbDeletedTracks) {
				if (deletionTrack.getSyncId() > 0) {
					deletionIds.add(deletionTrack.getSyncId());
				}
			}
			filterTrackArray = new ArrayList<TrackEntity>();
			for (TrackEntity track : trackArray) {
				if (!deletionIds.contains(track.getSyncId())) {
					filterTrackArray.add(track);
				}
			}

		} else {
			filterTrackArray = trackArray;
		}

		return filterTrackArray;
	}

	// Calculates sync size in MBs
	private double calculateSyncSize(DatabaseHandler dbHandler, ArrayList<TrackEntity> tracksArray, SYAPISummaryData summaryData) {
		double totalSize = 0.0d;
		for (TrackEntity track : tracksArray) {
			List<TrackSegmentEntity> localSegmentList = dbHandler.getTrackSegmentByTrackId(track.getId());
			double segmentSize = 0.0d;
			for (TrackSegmentEntity segmentEntity : localSegmentList) {
				segmentSize += segmentEntity.getSegmentSizeInMegabytes();
			}
			if (segmentSize > 0) {
				totalSize += segmentSize;
				totalSize += ATStorage_TrackSegmentHeaderSize * localSegmentList.size() + ATStorage_TrackHeaderSize;
			} else {
				double remoteSize = getRemoteTrackSize(track.getSyncId(), summaryData);
				totalSize += remoteSize;
			}
		}
		// Totals below 1 MB are raised to 1, so the prompt never reports less than 1 MB.
		if (totalSize < 1) {
			totalSize = 1;
		}
		// Rounding to whole megabytes means the "%.2f" in the prompt always shows .00.
		return Math.round(totalSize);
	}

	private double getRemoteTrackSize(long trackId, SYAPISummaryData summaryData) {
		double mb = 0.0d;
		SYAPITrackData remoteTrack = summaryData.getTrackById(trackId);
		if (remoteTrack != null) {
			double ByteEstimate = remoteTrack.getByteEstimate();
			// Multiplying by 1/1024 twice turns bytes into megabytes. Example: 5,242,880 bytes
			// become 5.0.
			ByteEstimate *= 0.0009765625;
			ByteEstimate *= 0.0009765625;
			mb = ByteEstimate;
		}
		// The result is rounded per track, so tracks under 0.5 MB add 0; an unknown track id also
		// adds 0.
		return Math.round(mb);
	}
}
