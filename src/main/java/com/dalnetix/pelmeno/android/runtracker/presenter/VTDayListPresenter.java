/*
 * Loads the user's tracked days into a list view and drives the background day-sync service for
 * it. The constructor opens the database, binds the sync service and registers on the default
 * EventBus. onDestroy undoes all three and drops the view reference. DayListTask builds the rows
 * off the main thread into cacheDayList, which later events either patch in place or set to null
 * to force a rebuild from the database. startSyncProcess sends a command intent to the bound
 * service, the service reports back through posted events that the onEventMainThread handlers turn
 * into view updates, and a Facebook session callback reruns the sync when a pending read action
 * gets its token updated.
 */
package com.dalnetix.pelmeno.android.runtracker.presenter;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.settings.FacebookController;
import com.pelvivio.rtp.livepasslibrary.settings.FacebookController.PendingAction;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.dalnetix.pelmeno.android.runtracker.iview.IVTDayListView;
import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTListItem;
import com.dalnetix.pelmeno.android.runtracker.service.DaysSynchronizedService;
import com.dalnetix.pelmeno.android.runtracker.service.DaysSynchronizedService.SyncState;
import com.dalnetix.pelmeno.android.util.StringUtils;
import com.dalnetix.pelmeno.android.verttracker.db.DatabaseHandler;
import com.dalnetix.pelmeno.android.verttracker.db.TrackEntity;
import com.dalnetix.pelmeno.android.verttracker.util.ConversionFactors;
import com.dalnetix.pelmeno.android.verttracker.util.DateUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class VTDayListPresenter extends VTPresenter {
	private static final String LOGTAG					= "VTDayListPresenter";
	/**
	 * Holds 1 once the user has opted out of the continue dialog; an absent key or any other value
	 * means the dialog is still shown.
	 */
	private static final String PREF_KEY_CONTINUE_DIALOG_CLOSE = "CONTINUE_DIALOG_SYNC_PROCESS_OPEN";

	// this list is used as a cache
	private ArrayList<VTListItem> cacheDayList		= null;
	
	private Intent serviceIntent;
	/**
	 * Stays null until onServiceConnected runs and again after a disconnect, so every use first
	 * checks it for null.
	 */
	private DaysSynchronizedService daysService;
	private boolean isBindService;

	private DatabaseHandler db;
	/**
	 * Holds the newest load. Starting a new one cancels this task, and a cancelled AsyncTask skips
	 * onPostExecute, so an older result cannot overwrite a newer one.
	 */
	private DayListTask fetchDayListTask;
	
	// provides an interface for communicating with the passed in view
	private IVTDayListView view;
	private final Context appContext;
	public UiLifecycleHelper uiHelper;
	private PendingAction pendingAction = PendingAction.NONE;
	/**
	 * Set when a summary command is sent and cleared when its SummaryEvent arrives, so repeated
	 * taps cannot send a second command while one is outstanding.
	 */
	private boolean isGetSummary = false;
	private Handler taskHandler;

	/**
	 * Forwards every session change to onSessionStateChange first, then logs the error, if any,
	 * and the resulting state.
	 */
	public Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
			if (exception != null) {
				Log.e("FacebookCallback", exception.getLocalizedMessage());
			}
			Log.d("FacebookCallback", "FacebookSDK State = " + state);
			Log.d("FacebookCallback", "FacebookSDK Session = isClosed:" + session.isClosed() + ", isOpened:" + session.isOpened());
		}
	};

	/**
	 * Binding is asynchronous, so daysService is still null when the constructor returns; the
	 * service becomes usable only after onServiceConnected.
	 */
	public VTDayListPresenter(IVTDayListView view) {
		this.view = view;
		appContext = this.view.getAppContext();

		// set up our data accessor
		db = new DatabaseHandler(this.view.getAppContext());
		
		bindDaysService();
		EventBus.getDefault().register(this);
		taskHandler = new Handler();
	}
	
	public void loadDayList() {
		Log.d(LOGTAG, "VTDayListPresenter start load data");
		if (fetchDayListTask != null) {
			fetchDayListTask.cancel(true);
		}
		fetchDayListTask = new DayListTask();
		this.execute(fetchDayListTask);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void execute(DayListTask task) {
		// executeOnExecutor exists only from Honeycomb on. On newer releases plain execute() runs
		// tasks one at a time on a serial executor, so the thread pool is used to avoid queuing
		// behind other AsyncTasks.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
			Log.d(LOGTAG, "VTDayListPresenter start load data execute by execute()");
			task.execute();
		} else {
			Log.d(LOGTAG, "VTDayListPresenter start load data execute by exeucteOnExecutor()");
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	public void refreshDayList() {
		cacheDayList = null;
		loadDayList();
	}
		
	/**
	 * Cached rows would still show the deleted track, so the cache is dropped and the list is
	 * rebuilt from the database.
	 */
	public void deleteTrackById(long trackId) {
		db.deleteAllForTrackId(trackId);
		cacheDayList = null;
		this.loadDayList();
	}

	/**
	 * The checks run in order: Facebook login, then whether the service is bound, then whether it
	 * is idle. A busy service leads to a stop prompt instead of a new command, and an unbound
	 * service leads only to a log entry.
	 */
	public void startSyncProcess() {
		if (!FacebookController.sharedInstance().hasFBLogginedIn()) {
			Log.d(LOGTAG, "VTDayListPresenter Facebook hasn't login, show the dialog");
			view.showAlert(R.string.runtracker_sync_facebook_message);
		} else if (daysService == null) {
			Log.d(LOGTAG, "VTDayListPresenter background service hasn't prepared");
		} else if (daysService.isAvailable()) {
			if (!isGetSummary) {
				isGetSummary = true;
				Log.d(LOGTAG, "VTDayListPresenter background service could be started");
				// The progress dialog appears only for users who have not opted out of the
				// continue dialog.
				if (isContinueDialogShouldOpen()) {
					
					view.showLoading("Sync Summary Process", "Scan records is ongoing, please wait....");
				}
				String fbUserToken = FacebookController.sharedInstance().getAccessToken();
				String fbUserId = FacebookController.sharedInstance().getUser().getId();
				
				// serviceIntent is the same intent object used for binding, so these extras stay
				// on it until bindDaysService builds a new one.
				serviceIntent.putExtra("CMD_DaysService", "CMD_GetSummaryAPI");
				serviceIntent.putExtra("facebookUserId", fbUserId);
				serviceIntent.putExtra("facebookUserToken", fbUserToken);
				
				view.getAppContext().startService(serviceIntent);
			}
		} else {
			Log.d(LOGTAG, "VTDayListPresenter background service is busy now");
			view.showStopAlert("Stop Sync", "Are you sure you want to stop the current sync?");
		}
	}

	/**
	 * Refreshes the view's availability state even when no service is bound; in that case
	 * updateServiceStatus retries the binding.
	 */
	public void stopProcess() {
		if (daysService != null) {
			daysService.stop();
		}
		updateServiceStatus();
	}
	
	/**
	 * Called directly from the SummaryEvent handler when the user has opted out of the continue
	 * dialog.
	 */
	public void continueSyncProcess() {
		Log.d(LOGTAG, "DaysSynchronizedService continueSyncProcess");
		if (daysService != null) {
			daysService.performSynchronizeTask();
			updateServiceStatus();
		} else {
			view.showOkAlert("Debug", "Please contact Morgan, this issue caused by Null background service.");
		}
	}	
	
	public void showErrorMessage(String title, String message) {
		updateServiceStatus();
		view.stopLoading();
		view.showOkAlert(title, message);
	}
	
	public void showContinueWarningMessage(String title, String message) {
		view.stopLoading();
		view.showContinueAlert(title, message);
	}
	
	public void finishedSyncProcess() {
		updateServiceStatus();
		view.stopLoading();
		view.refreshData();
	}
	
	public void finishedSyncProcessWithError(String title, String message) {
		updateServiceStatus();
		view.stopLoading();
		view.showOkAlert("Sync stopped.", message);
		view.refreshData();
	}
	
	/**
	 * Returns the service's current push event only while the service is busy (isAvailable false).
	 * It returns null when the service is idle or not yet bound.
	 */
	private PushTrackEvent getCurrentTrackEvent() {
		if (daysService != null) {
			if (!daysService.isAvailable()) {
				return daysService.getTrackEvent();
			}
		}
		return null;
	}

	/**
	 * Starts a shell rm -r on the cache's map directory without waiting for it, so the directory
	 * may still exist when the method returns. Failures to start the command are ignored.
	 */
	private void clearMapThumbnailDirectory() {
		File outputDir = appContext.getCacheDir();
		String mapPath = outputDir.getPath() + "/map";
		Log.d(LOGTAG, "VTDayListPresenter saveMapToPhoto should clear " + mapPath);

		File dir = new File(mapPath);
		if (dir.exists()) {
			String deleteCmd = "rm -r " + mapPath;
			Runtime runtime = Runtime.getRuntime();
			try {
				runtime.exec(deleteCmd);
			} catch (IOException e) { }
		}
	}
	
	public TrackEntity getTrackById(long id) {
		return db.getTrackById(id);
	}

	@Override
	public void onDestroy() {
		// unbindDaysService reads the context through the view, so it must run before view is set
		// to null below.
		unbindDaysService();
		EventBus.getDefault().unregister(this);
		if (db != null) {
			db.close();
		}
		if (fetchDayListTask != null)
			fetchDayListTask.cancel(true);
		fetchDayListTask = null;
		view = null;
		if (cacheDayList != null)
			cacheDayList.clear();
		cacheDayList = null;
	}
	
	
	///////////////////////////////////////////////////////////////////
	// Facebook relative
	///////////////////////////////////////////////////////////////////
	
	public void updateFacebookPendingAction(PendingAction action) {
		pendingAction = action;
	}

	/**
	 * Only POST_STATUS_UPDATE counts here; a pending READ_STREAM returns false.
	 */
	public boolean hasPendingAction() {
		return pendingAction == PendingAction.POST_STATUS_UPDATE;
	}

	/**
	 * A cancelled or refused authorization drops the pending action and tells the user. A token
	 * update instead runs the pending action.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if (pendingAction != PendingAction.NONE &&
				(exception instanceof FacebookOperationCanceledException ||
						exception instanceof FacebookAuthorizationException)) {
			view.showOkAlert("Cancelled", "Permission not granted");
			pendingAction = PendingAction.NONE;
		} else if (state == SessionState.OPENED_TOKEN_UPDATED) {
			handlePendingAction();
		}
	}
	
	/**
	 * The field is cleared before acting, so a session callback fired during startSyncProcess
	 * cannot run the same action twice. Only READ_STREAM has an effect: it starts the sync.
	 */
	public void handlePendingAction() {
		PendingAction previouslyPendingAction = pendingAction;
		pendingAction = PendingAction.NONE;

		switch (previouslyPendingAction) {
		case READ_STREAM:
			startSyncProcess();
			break;
		default:
			break;
		}
	}
	
	////////////////////////////////////////////////////////////////////
	// Background Server
	////////////////////////////////////////////////////////////////////

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast assumes the service returns its LocalBinder, which holds only for an
			// in-process binding.
			DaysSynchronizedService.LocalBinder binder = (DaysSynchronizedService.LocalBinder) service;
			daysService = binder.getService();
			isBindService = true;
			updateServiceStatus();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			daysService = null;
			isBindService = false;
			updateServiceStatus();
		}
	};

	private void bindDaysService() {
		// The intent is rebuilt on each bind, which discards any extras startSyncProcess put on
		// the previous one.
		serviceIntent = new Intent(view.getAppContext(), DaysSynchronizedService.class);
		view.getAppContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	private void unbindDaysService() {
		view.getAppContext().unbindService(serviceConnection);
	}

	/**
	 * If the system killed the sync while the app was away, resets the service, clears open
	 * dialogs and refreshes the availability state.
	 */
	public void onResume() {
		if (daysService != null) {
			if (daysService.isStoppedBySystem()) {
				daysService.stop();
				view.cleanDialog();
				updateServiceStatus();
			}
		}
	}
	
	/**
	 * An error reloads the whole list, and a continue request either asks the user or proceeds
	 * directly. isGetSummary is cleared in every case, including a null event, so a later sync can
	 * start.
	 */
	public void onEventMainThread(SummaryEvent ev) {
		view.stopLoading();
		if (ev != null && ev.hasError()) {
			updateServiceStatus();
			refreshDayList();
		} else if ((ev != null) && ev.isContinue()) {
			if (isContinueDialogShouldOpen()) {
				view.showContinueAlert(ev.getTitle(), ev.getMessage());
			} else {
				continueSyncProcess();
			}
		}
		isGetSummary = false;
	}
	
	public void onEventMainThread(SyncProcessEvent ev) {
		finishedSyncProcess();
	}
	
	/**
	 * Only the first row whose id matches is updated. Nothing happens while the cache is
	 * not loaded.
	 */
	public void onEventMainThread(PushTrackEvent ev) {
		if ((ev != null) && (cacheDayList != null) && (cacheDayList.size() > 0)) {
			for (int i=0; i<cacheDayList.size(); i++) {
				VTListItem item = cacheDayList.get(i);
				if (item.getId() == ev.getTrackId()) {
					// A row shows PushTrack while its upload runs and SyncComplete once the event
					// reports completion.
					item.setStatus(ev.isComplete() ? SyncState.SyncComplete : SyncState.PushTrack);
					view.updateDayItem(i, ev.isComplete());
					break;
				}
			}
		}
	}
	
	/**
	 * Once all service work stops, the cached row states may be stale, so the list is rebuilt.
	 */
	public void onEventMainThread(AllWorkStoppedEvent ev) {
		if (ev != null) {
			updateServiceStatus();
			refreshDayList();
		}
	}

	public void onEventMainThread(SyncEvent ev) {
		if (ev != null) {
			updateServiceStatus();
		}
	}
	
	/**
	 * Updates or adds the row for a track being downloaded, using the unit setting (m or ft) for
	 * the vertical text.
	 */
	public void onEventMainThread(DownloadTrackEvent ev) {
		if (ev != null) {
			int idx = -1;

			boolean isMetric = PelmeNoCache.sharedCache().getAppSettings().isUseMetric();
			String vertUnit;
			if (isMetric) {
				vertUnit = view.getAppContext().getString(R.string.m);
			} else {
				vertUnit = view.getAppContext().getString(R.string.ft);
			}
			if (cacheDayList != null) {
				for (int i=0; i<cacheDayList.size(); i++) {
					VTListItem item = cacheDayList.get(i);
					// Matches by id or by the same calendar day. For example, a downloaded track
					// from the same day as a listed row with another id rewrites that row rather
					// than adding a second one.
					if ((item.getId() == ev.getDownloadingTrack().getId()) || 
							(DateUtil.getDay(item.getDate()).getTime() == DateUtil.getDay(ev.getDownloadingTrack().getStartDateTime()).getTime())) {
						TrackEntity track = ev.getDownloadingTrack();
						long trackId = track.getId();
						double verticalValue = ConversionFactors.m_or_feet(isMetric, db.getSkiVerticalForTrack(track));
						int numRuns = track.getNumRuns();
						SyncState status = SyncState.PullFromRemote;
						if (ev.isComplete()) {
							status = SyncState.SyncComplete;
						}
						String title = StringUtils.stringFromDateWeekStyle(track.getStartDateTime());
						String subTitle = StringUtils.timeStringFromDate(view.getAppContext(), track.getStartDateTime()) + " - Runs: " + numRuns + "; Vertical: " + StringUtils.stringWith2Decimals(verticalValue) + " (" + vertUnit + ")";
						item.setTitle(title);
						item.setSubTitle(subTitle);
						// The row takes the track's own stored sync status.
						item.setStatus(ev.getDownloadingTrack().getSyncStatus());
						idx = i;
						break;
					}
				}
			}
			// No row matched, so a new one is built with zero runs, PullFromRemote or SyncComplete
			// status, and inserted in sorted order.
			if (idx == -1) {
				TrackEntity track = ev.getDownloadingTrack();
				long trackId = track.getId();
				double verticalValue =  ConversionFactors.m_or_feet(isMetric, db.getSkiVerticalForTrack(track));
				int numRuns = 0;
				SyncState status = SyncState.PullFromRemote;
				if (ev.isComplete()) {
					status = SyncState.SyncComplete;
				}
				String title = StringUtils.stringFromDateWeekStyle(track.getStartDateTime());
				String subTitle = StringUtils.timeStringFromDate(view.getAppContext(), track.getStartDateTime()) + " - Runs: " + numRuns + "; Vertical: " + StringUtils.stringWith2Decimals(verticalValue) + " (" + vertUnit + ")";
				
				VTListItem item = new VTListItem(trackId, title, subTitle, status, track.getStartDateTime());
				
				// the cache may be reloading; the reload picks up the track then
				if (cacheDayList != null) {
					cacheDayList.add(item);
					Collections.sort(cacheDayList);

					// notify the view that the item was added
					view.insertDayItem();
				}

			} else {
				view.updateDayItem(idx, ev.isComplete());
			}
		}
	}
	
	/**
	 * With no bound service, the view is not updated and a new bind is requested instead.
	 */
	public void updateServiceStatus() {
		if (daysService != null) {
			boolean isServiceAvailable = daysService.isAvailable();
			view.onServiceAvailable(isServiceAvailable);
		} else {
			bindDaysService();
			Log.e(LOGTAG, "updateServiceStatus, can't determine the status of the service");
		}
	}
	
	/**
	 * Example: the key is missing, getInt returns 0, 0 != 1, so the dialog opens.
	 */
	private boolean isContinueDialogShouldOpen() {
		boolean isOpen = false;
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(view.getAppContext());
		int result = sharedPref.getInt(PREF_KEY_CONTINUE_DIALOG_CLOSE, 0);
		if (result != 1) {
			isOpen = true;
		}
		return isOpen;
	}
	
	public void continueDialogShouldClose() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(view.getAppContext());
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(PREF_KEY_CONTINUE_DIALOG_CLOSE, 1);
		// commit writes synchronously, so the next isContinueDialogShouldOpen call already sees 1.
		editor.commit();
	}
	
	/**
	 * Does nothing if the service is not bound yet.
	 */
	public void performDaysSynchronize() {
		if (daysService != null) {
			daysService.performAllTasks();
		}
	}

	/**
	 * Asks the service to reset its state and, like the method above, does nothing when unbound.
	 */
	public void performIgnoreDaysSynchronize() {
		if (daysService != null) {
			daysService.resetSystem();
		}
	}
	
	private class FirstTask extends AsyncTask<Void, Void, Void> {
		
		private String name;
		
		public FirstTask(String name) {
			this.name = "FirstTask::" + name;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			Log.d(LOGTAG, "FirstTask onPreExecute " + name);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			Log.d(LOGTAG, "FirstTask doInBackground " + name);

			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) { }

			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			Log.d(LOGTAG, "FirstTask onPostExecute " + name);
		}
		
	}

	// AsyncTask
	private class DayListTask extends AsyncTask<Void, Void, ArrayList<VTListItem>> {

		/**
		 * Returns the cached list untouched when present. Otherwise it builds one row per database
		 * track, adds the in-progress download if it exists, and sorts the result.
		 */
		@Override
		protected ArrayList<VTListItem> doInBackground(Void... params) {
			Log.d(LOGTAG, "VTDayListPresenter load data in background");

			// The field is read once into a local so the whole run sees a single value even if the
			// main thread changes it.
			ArrayList<VTListItem> cache = cacheDayList;
			if (cache == null) {
				Cursor cursor = db.getAllTracksCursor();
				ArrayList<VTListItem> list = new ArrayList<VTListItem>();

				boolean isMetric = PelmeNoCache.sharedCache().getAppSettings().isUseMetric();
				String vertUnit;
				if (isMetric) {
					vertUnit = appContext.getString(R.string.m);
				} else {
					vertUnit = appContext.getString(R.string.ft);
				}

				if (cursor != null && cursor.moveToFirst()) {
					Log.d(LOGTAG, "VTDayListPresenter some track data local");
					// Fetched once before the loop. The row whose id matches an unfinished push
					// then shows PushTrack, whatever SyncStatus the database holds.
					PushTrackEvent trackEvent = getCurrentTrackEvent();
					do {
						long trackId = cursor.getLong(cursor.getColumnIndex("_id"));
						long startDateTime = cursor.getLong(cursor.getColumnIndex("StartDateTime"));
						Date startDate    = new Date(startDateTime);
						// Vertical is computed per row from a separate track lookup and converted
						// to metres or feet to match vertUnit.
						double verticalValue =  ConversionFactors.m_or_feet(isMetric, db.getSkiVerticalForTrack(db.getTrackById(trackId)));
						int numRuns       = cursor.getInt(cursor.getColumnIndex("NumRuns"));
						Log.d(LOGTAG, "VTDayListPresenter Android_iOS trackId=" + trackId + ", vertical: " + verticalValue + ", numRuns: " + numRuns);
						int state = cursor.getInt(cursor.getColumnIndex("SyncStatus"));
						SyncState status = SyncState.fromValue(state); 
						if (trackEvent != null) {
							if (!trackEvent.isComplete() && (trackEvent.getTrackId() == trackId)) {
								status = SyncState.PushTrack;
							}
						}
						
						String title = StringUtils.stringFromDateWeekStyle(startDate);
						String subTitle = StringUtils.timeStringFromDate(appContext, startDate) + " - Runs: " + numRuns + "; Vertical: " + StringUtils.stringWith2Decimals(verticalValue) + " (" + vertUnit + ")";
						
						VTListItem mockItem = new VTListItem(trackId, title, subTitle, status, startDate);
						
						list.add(mockItem);
					} while (cursor.moveToNext());
				} else {
					Log.d(LOGTAG, "VTDayListPresenter no track data local");
				}
				cursor.close();
				cache = new ArrayList<VTListItem>(list);
				
				// While the service is busy, an unfinished download gets its own row with zero
				// runs and PullFromRemote status, so it shows before its sync completes.
				if (daysService != null) {
					if (!daysService.isAvailable()) {
						TrackEntity track = daysService.getDownloadingTrack();
						if (track != null) {
							if (track.getSyncStatus() != SyncState.SyncComplete) {
								long trackId = track.getId();
								Date startDate = track.getStartDateTime();
								double verticalValue = ConversionFactors.m_or_feet(isMetric, db.getSkiVerticalForTrack(track));
								int numRuns = 0;
								SyncState status = SyncState.PullFromRemote;
								
								String title = StringUtils.stringFromDateWeekStyle(startDate);
								String subTitle = StringUtils.timeStringFromDate(appContext, startDate) + " - Runs: " + numRuns + "; Vertical: " + StringUtils.stringWith2Decimals(verticalValue) + " (" + vertUnit + ")";
								
								VTListItem mockItem = new VTListItem(trackId, title, subTitle, status, startDate);
								
								cache.add(mockItem);
							}
						}
					}
				}
				
				// Rows are ordered by VTListItem's own ordering, the same one the
				// DownloadTrackEvent handler uses for inserts.
				Collections.sort(cache);
			}
			
			// Runs on both paths, including when the cached list is returned.
			clearMapThumbnailDirectory();

			return cache;
		}

		@Override
		protected void onPostExecute(final ArrayList<VTListItem> result) {
			// Runs on the main thread and only for tasks that were not cancelled, so the cache
			// always holds the newest finished load.
			cacheDayList = result;
			view.presentation(result);
			Log.d(LOGTAG, "VTDayListPresenter load data end, and provide for presentation");
		}
	}

}
