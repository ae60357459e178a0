/*
 * Builds and shows the summary of one tracked day. loadDaySummary starts a background task that
 * reads waypoints and track segments from the local database, converts them to metric or imperial
 * units, and hands a combined summary to the view: an altitude graph, per-run distances, headline
 * figures and map points. The summary is cached under the presenter's lock, together with the unit
 * setting it was built with. onDestroy cancels the task, closes the database and drops that cache.
 * The share methods fill placeholder tokens in a configured social message with the day's figures
 * and send it to Facebook, Twitter or an Android send intent, while Facebook session callbacks and
 * a pending-action field let a requested post run once the user is logged in.
 */
package com.dalnetix.pelmeno.android.runtracker.presenter;

import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.settings.FacebookController;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.dalnetix.pelmeno.android.runtracker.iview.IVTDaySummaryView;
import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTDaySummary;
import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTDaySummaryData;
import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTLatLng;
import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTMapData;
import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTRunsGraphData;
import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTVerticalGraphData;
import com.dalnetix.pelmeno.android.settings.ResortGPSInfo;
import com.dalnetix.pelmeno.android.twitter.TwitterController;
import com.dalnetix.pelmeno.android.util.StringUtils;
import com.dalnetix.pelmeno.android.verttracker.db.DatabaseHandler;
import com.dalnetix.pelmeno.android.verttracker.db.TrackEntity;
import com.dalnetix.pelmeno.android.verttracker.db.TrackSegmentEntity;
import com.dalnetix.pelmeno.android.verttracker.db.WayPointEntity;
import com.dalnetix.pelmeno.android.verttracker.db.WayPointHandler;
import com.dalnetix.pelmeno.android.verttracker.util.ConversionFactors;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class VTDaySummaryPresenter extends VTPresenter {

	private static final String LOG_TAG = "VTDaySummaryPresenter";

	/**
	 * "#.##" keeps at most two decimals and drops trailing zeros, so 3.50 prints as "3.5" and 3.0
	 * as "3"; "#,###" prints whole numbers with grouping, so 12345.6 prints as "12,346".
	 */
	DecimalFormat toTwoPlaces = new DecimalFormat("#.##");
	DecimalFormat largeNumber = new DecimalFormat("#,###");
	/**
	 * Share target keys read by formatDefaultText; any other value, null included, selects the
	 * email message.
	 */
	public static final String SAHRE_FACEBOOK = "FACEBOOK";
	public static final String SAHRE_TWITTER = "TWITTER";
	public static final String SAHRE_OTHER = "OTHER";

	private static final String TEXT_TYPE = "text/plain";

	private IVTDaySummaryView view;
	private TrackEntity track;
	private DatabaseHandler db;
	private LoadDaySummaryTask daySummaryTask;
	/**
	 * Set by the background task when it builds a summary and read through getDayMapData; it stays
	 * null until the first build.
	 */
	private VTMapData dayMapData;

	public VTDaySummaryPresenter(IVTDaySummaryView view,
			TrackEntity track) {
		this.view = view;
		this.track = track;
		// The handler opened here is closed only in onDestroy, so every database read in this
		// presenter needs onDestroy not to have run yet.
		db = new DatabaseHandler(view.getAppContext());
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void loadDaySummary() {
		Log.d(LOG_TAG, "VTDaySummaryPresenter load details of day start");
		// Cancelling the earlier task with cancel(true) means its onPostExecute is not called, so
		// only the newest load reaches the view.
		if (daySummaryTask != null) {
			daySummaryTask.cancel(true);
		}
		daySummaryTask = new LoadDaySummaryTask();
		// Up to HONEYCOMB_MR1 plain execute() is used; later versions run the task on the thread
		// pool so it does not wait behind other serial AsyncTasks.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
			daySummaryTask.execute();
		} else {
			daySummaryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

	}

	private class LoadDaySummaryTask extends
			AsyncTask<Void, Void, VTDaySummary> {

		/**
		 * Counted up by loadRunsData and reported by loadSummary, so doInBackground must call
		 * loadRunsData first; each task instance starts again from zero.
		 */
		private int numOfRuns = 0;

		@Override
		protected VTDaySummary doInBackground(Void... params) {
			// The summary is built once per presenter and unit setting, and reused by every later
			// loadDaySummary call until onDestroy clears it. It is written here on the background thread.
			synchronized (VTDaySummaryPresenter.this) {
				// Once onDestroy has run, the database is closed, so the task returns null and
				// does not query it.
				if (destroyed) {
					return null;
				}
				boolean isMetric = PelmeNoCache.sharedCache().getAppSettings()
						.isUseMetric();
				VTDaySummary summary = cachedSummary;
				// Rebuilds when there is no cache or the unit setting changed; for example, a
				// summary cached while metric is on is rebuilt after the user switches to
				// imperial.
				if (summary == null || cachedIsMetric != isMetric) {
					summary = new VTDaySummary();
					VTVerticalGraphData verticalData = loadVerticalGraph();
					summary.setVerticalSummary(verticalData);
					// Must come before loadSummary, which shows numOfRuns as the run count.
					VTRunsGraphData runsData = loadRunsData();
					summary.setRunsSummary(runsData);
					VTDaySummaryData summaryData = loadSummary();
					summary.setDataSummary(summaryData);
					VTMapData mapData = loadDayMapLocation();
					dayMapData = mapData;
					summary.setMapSummary(mapData);
					cachedSummary = summary;
					cachedIsMetric = isMetric;
				}
				return summary;
			}
		}

		@Override
		protected void onPostExecute(VTDaySummary result) {

			// Reads the unit setting again on the UI thread and passes it, with the hide-max-speed
			// flag, to the view together with the summary.
			boolean isMetric = PelmeNoCache.sharedCache().getAppSettings()
					.isUseMetric();
			view.presentation(result, isMetric, isHideMaxSpeed());
			Log.d(LOG_TAG, "VTDaySummaryPresenter load details of day end");
		}

		/**
		 * Gathers the map points of the day in cursor order; when there are none, a single point
		 * at the resort's front-door GPS position is used so the map still has a location.
		 */
		private VTMapData loadDayMapLocation() {
			VTMapData mapData = new VTMapData();
			ArrayList<VTLatLng> list = new ArrayList<VTLatLng>();

			Cursor wayPoints = null;
			int latColumn;
			int longColumn;
			int timeColumn;

			// if user browse the tracks section, it will load wayPoints by
			// trackId
			if (track instanceof TrackEntity) {
				wayPoints = db.getWayPointsForTrackId(track.getId(), false);
				Log.d(LOG_TAG, "VTDaySummaryPresenter load wayPoints by trackId " + track.getId());
			} else {
				wayPoints = db.getWayPointsForRunId(track.getId(), false);
			}

			latColumn = wayPoints.getColumnIndex("Latitude");
			longColumn = wayPoints.getColumnIndex("Longitude");
			timeColumn = wayPoints.getColumnIndex("iTimeStamp");

			ResortGPSInfo mResortGpsInfo = PelmeNoCache.sharedCache().getAppSettings().getReortGpsInfo();
			double firstLatitude = mResortGpsInfo.getFrontDoorGPS().getLatitude();
			double firstLongitude = mResortGpsInfo.getFrontDoorGPS().getLongitude();

			// Each row becomes a point with latitude, longitude and its timestamp.
			if (wayPoints != null && wayPoints.moveToFirst()) {
				do {
					double latitude = wayPoints.getDouble(latColumn);
					double longitude = wayPoints.getDouble(longColumn);
					long timestamp = wayPoints.getLong(timeColumn);
					VTLatLng latLng = new VTLatLng(latitude, longitude, timestamp);
					list.add(latLng);
				} while (wayPoints.moveToNext());
			}
			wayPoints.close();

			// The fallback point is built without a timestamp, using only the front-door
			// coordinates read above.
			if (list.isEmpty()) {
				list.add(new VTLatLng(firstLatitude, firstLongitude));
			}

			ArrayList<VTLatLng> locationFilter = new ArrayList<VTLatLng>();
			ArrayList<VTLatLng> fixdLocationList = new ArrayList<VTLatLng>();
			// Copies the points in order into the list given to the map data.
			for (int i = 0; i <list.size(); i++) {
				VTLatLng location = list.get(i);
				fixdLocationList.add(location);
			}
			locationFilter.clear();

			mapData.setLocationList(fixdLocationList);

			return mapData;
		}

		/**
		 * Formats the headline figures in the current unit setting. Speeds are rounded to whole
		 * numbers before formatting, so a top speed of 42.7 shows as "43".
		 */
		private VTDaySummaryData loadSummary() {
			boolean isMetric = PelmeNoCache.sharedCache().getAppSettings()
					.isUseMetric();

			String verticalDescent = largeNumber.format(ConversionFactors
					.m_or_feet(isMetric, db.getSkiVerticalForTrack(track)));

			List<TrackSegmentEntity> trackSegments = db
					.getTrackSegmentByTrackId(track.getId());

			String distanceValue = toTwoPlaces.format(ConversionFactors
					.km_or_miles(isMetric,
							track.getDistanceByIOS(trackSegments)));
			String maxSpeedValue = toTwoPlaces.format(Math.round(track
					.getTopSpeedDown(isMetric)));

			double avgSpeed = track.getAverageDescentSpeed(trackSegments);
			String avgSpeedValue = toTwoPlaces.format(Math.round(ConversionFactors
					.kph_or_mph(isMetric, avgSpeed)));

			String maxAltitudeValue = StringUtils.stringWith2Decimals(ConversionFactors
					.m_or_feet(isMetric,
							track.getMaxAltitudeByIOS(trackSegments)));

			Log.d(LOG_TAG, "RTPMOB-976 avgSpeedValue=" + avgSpeedValue + ", maxSpeedValue=" + maxSpeedValue);

			VTDaySummaryData summaryData = new VTDaySummaryData();
			summaryData.setDistanceValue(distanceValue);
			summaryData.setDurationValue(track.getDurationAsString());
			summaryData.setMaxAltitudeValue(maxAltitudeValue);
			// When max speed is hidden, the max-speed slot carries the average descent speed
			// instead, so the view shows that value in the same field.
			if (isHideMaxSpeed()) {
				summaryData.setMaxSpeedValue(avgSpeedValue);
			} else {
				summaryData.setMaxSpeedValue(maxSpeedValue);
			}

			summaryData.setRunsValue(numOfRuns + "");
			summaryData.setVerticalValue(verticalDescent);

			return summaryData;
		}

		/**
		 * Builds one graph point per waypoint: x is the timestamp in milliseconds and the altitude
		 * is rounded in the chosen unit. A null cursor gives an empty list.
		 */
		private VTVerticalGraphData loadVerticalGraph() {
			VTVerticalGraphData verticalData = new VTVerticalGraphData();
			Cursor wayPoints = db.getWayPointsForTrackId(track.getId(), true);
			ArrayList<VTVerticalGraphData.VTAltitudeData> altitudeList = new ArrayList<VTVerticalGraphData.VTAltitudeData>();
			if (wayPoints != null) {
				boolean isMetric = PelmeNoCache.sharedCache()
						.getAppSettings().isUseMetric();
				boolean flag = wayPoints.moveToFirst();

				while (flag) {
					WayPointEntity entity = WayPointHandler
							.fromCursor(wayPoints);
					double altitude = Math.round(ConversionFactors.m_or_feet(isMetric, entity.getAltitude()));
					long time = entity.getTimestamp().getTime();
					VTVerticalGraphData.VTAltitudeData altitudeData = new VTVerticalGraphData.VTAltitudeData();
					altitudeData.setX(time);
					altitudeData.setAltitude(altitude);
					altitudeList.add(altitudeData);
					flag = wayPoints.moveToNext();
				}
				wayPoints.close();
			}
			verticalData.setAltitudeList(altitudeList);

			return verticalData;
		}

		/**
		 * Adds one bar per down segment row, with up and down distance summed and truncated to an
		 * int. Because minValue starts at 0, it only changes for a negative distance. For
		 * distances 120.9 and 340.2 the list is [120, 340], max 340 and min 0.
		 */
		private VTRunsGraphData loadRunsData() {
			VTRunsGraphData runsData = new VTRunsGraphData();
			ArrayList<Integer> runsValueList = new ArrayList<Integer>();
			int maxValue = 0;
			int minValue = 0;

			Cursor trackSegmentCursor = db.getTrackSegmentDownByTrackCursor(track);

			if (trackSegmentCursor.moveToFirst()) {
				do {
					// These ids are read only for the log line.
					long id = trackSegmentCursor.getInt(trackSegmentCursor.getColumnIndex("_id"));
					long trackId = trackSegmentCursor.getInt(trackSegmentCursor.getColumnIndex("TrackID"));
					Log.d(LOG_TAG, "VTDaySummaryPresenter id=" + id + ", trackId=" + trackId);

					numOfRuns++;

					double distanceUp = trackSegmentCursor.getDouble(trackSegmentCursor.getColumnIndex("DistanceUp"));
					double distanceDown = trackSegmentCursor.getDouble(trackSegmentCursor.getColumnIndex("DistanceDown"));
					double distance = distanceUp + distanceDown;
					int d = (int) distance;

					if (maxValue < d) {
						maxValue = d;
					}

					if (minValue > d) {
						minValue = d;
					}
					runsValueList.add(d);

				} while (trackSegmentCursor.moveToNext());
			}
			trackSegmentCursor.close();

			Log.d(LOG_TAG, "VTDaySummaryPresenter runs seed data, minValue=" + minValue + ", maxValue=" + maxValue);
			runsData.setRunsList(runsValueList);
			// Add a 10% margin above maxValue
			runsData.setMaxValue(maxValue/10 + maxValue);
			runsData.setMinValue(minValue);

			return runsData;
		}

	}

	/**
	 * Read fresh from settings on each call, so the summary data and the view flag follow the
	 * current setting.
	 */
	private boolean isHideMaxSpeed() {
		return PelmeNoCache.sharedCache().getAppSettings()
				.getVertTrackerSettings().isHideMaxSpeed();
	}

	public TrackEntity getTrack() {
		return track;
	}

	@Override
	public void onDestroy() {
		// The task is cancelled outside the lock. Setting destroyed under the lock means a
		// doInBackground that is already inside it finishes before the database closes, and one
		// that enters later returns null.
		if (daySummaryTask != null) {
			daySummaryTask.cancel(true);
		}
		daySummaryTask = null;
		synchronized (this) {
			destroyed = true;
			if (db != null) {
				db.close();
			}
			cachedSummary = null;
		}
	}
	
	/**
	 * Picks the message for the target and falls back to the default social text when that is
	 * null. It then replaces each token with a figure in the current units. String.replace swaps
	 * every occurrence of a token, and any other text is left as written, so "%runCount% runs on
	 * %trackDate%" with 12 runs becomes "12 runs on " followed by the short start date.
	 */
	private String formatDefaultText(String target) {
		String socialText = null;
		if (target != null && target.equals(SAHRE_TWITTER)) {
			socialText = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getTwitterSocialMessage();
		} else if (target != null && target.equals(SAHRE_FACEBOOK)) {
			socialText = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getFacebookSocialMessage();
		} else {
			socialText = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getEmailSocialMessage();
		}
		
		if (socialText == null) {
			socialText = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getDefaultSocialText();
		}
		
		boolean isMetric = PelmeNoCache.sharedCache().getAppSettings().isUseMetric();
		String vertUnit;
		if (isMetric) {
			vertUnit = view.getAppContext().getString(R.string.m);
		} else {
			vertUnit = view.getAppContext().getString(R.string.ft);
		}
		
		String distUnit;
		if (isMetric) {
			distUnit = view.getAppContext().getString(R.string.km);
		} else {
			distUnit = view.getAppContext().getString(R.string.miles_abbrev);
		}
		
		String speedUnit;
		if (isMetric) {
			speedUnit = view.getAppContext().getString(R.string.kph);
		} else {
			speedUnit = view.getAppContext().getString(R.string.mph);
		}
		
		String shortDetailDate = track.getStartDateAsShortString(view.getAppContext());
		// These figures come from database totals and track getters that differ from those
		// loadSummary uses for the on-screen distance and run count.
		String verticalDescent = largeNumber.format(ConversionFactors.m_or_feet(isMetric, db.getSkiVerticalForTrack(track))) + " " + vertUnit;
		String distance = toTwoPlaces.format(ConversionFactors.km_or_miles(isMetric, db.getTotalDistanceForTrack(track))) + " " + distUnit;
		String skiDistance = toTwoPlaces.format(ConversionFactors.km_or_miles(isMetric, db.getSkiDistanceForTrack(track))) + " " + distUnit;
		String runCount = Integer.toString(track.getNumRuns());
		String liftCount = Integer.toString(track.getNumPointsUp());
		String speedAvg = toTwoPlaces.format(track.getAvgMovingSpeedDown(isMetric)) + " " + speedUnit;

		String formattedString = socialText.replace("%trackDate%", shortDetailDate);
		formattedString = formattedString.replace("%verticalDescent%", verticalDescent);
		formattedString = formattedString.replace("%distance%", distance);
		formattedString = formattedString.replace("%skiDistance%", skiDistance);
		formattedString = formattedString.replace("%runCount%", runCount);
		formattedString = formattedString.replace("%liftCount%", liftCount);
		formattedString = formattedString.replace("%averageSpeed%", speedAvg);
		
		return formattedString;
    }

	/**
	 * Guarded by the presenter's lock; cachedIsMetric records the unit setting the cached summary
	 * was built with.
	 */
	private VTDaySummary cachedSummary = null;

	private boolean cachedIsMetric;

	/**
	 * Set once in onDestroy and never reset, so any later load returns null from the background
	 * task.
	 */
	private boolean destroyed = false;
	
	/**
	 * The message is built before the login check; a user who is not logged in gets an alert, and
	 * nothing is posted.
	 */
	public void shareToFacebook() {
		String message = formatDefaultText(SAHRE_FACEBOOK);
		if (!FacebookController.sharedInstance().hasFBLogginedIn()) {
			view.showAlert(R.string.social_signin_message);
		} else {
			view.navigateFacebookWall(message);
		}
	}
	
	/**
	 * When Twitter is not logged in, the built message is dropped and the login flow starts
	 * instead.
	 */
	public void shareToTwitter() {
		String message = formatDefaultText(SAHRE_TWITTER);
		if (TwitterController.sharedApp().isLogged()) {
			view.showTweetDialog(message);
		} else {
			view.twitterLogin();
		}
	}

	public void shareToMessage() {
		String text = formatDefaultText(SAHRE_OTHER);
		if (text != null) {
		    Intent intent = new Intent(Intent.ACTION_SEND);
		    intent.setType(TEXT_TYPE);
		    intent.putExtra(Intent.EXTRA_TEXT, text);
		    // The subject is the application's label as taken from the package manager.
		    intent.putExtra(Intent.EXTRA_SUBJECT, MainApp.getUniqueInstance().getApplicationInfo().loadLabel(MainApp.getUniqueInstance().getPackageManager()).toString());
		    view.getAppContext().startActivity(intent);
		}
	}

	public UiLifecycleHelper uiHelper;

	/**
	 * Records a Facebook action that should run after login; it is NONE until
	 * updateFacebookPendingAction sets it.
	 */
	private FacebookController.PendingAction pendingAction = FacebookController.PendingAction.NONE;

	/**
	 * Forwards every session change to onSessionStateChange before logging the state and any
	 * exception.
	 */
	public Session.StatusCallback callback = new Session.StatusCallback() {
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
			if (exception != null) {
				Log.e("FacebookCallback", exception.getLocalizedMessage());
			}
			Log.d("FacebookCallback", "FacebookSDK State = " + state);
			Log.d("FacebookCallback", "FacebookSDK Session = isClosed:" + session.isClosed() + ", isOpened:" + session.isOpened());
		}
	};

	/**
	 * Runs only when logged in and a status post is pending. The action is reset to NONE
	 * afterwards, so a repeated call does not share again.
	 */
	public void updateFacebookStatus() {
		if (FacebookController.sharedInstance().hasFBLogginedIn()
				&& pendingAction == FacebookController.PendingAction.POST_STATUS_UPDATE) {
			shareToFacebook();
			pendingAction = FacebookController.PendingAction.NONE;
		}
	}

	/**
	 * Stores the action and tries it at once, so if the user is already logged in the share
	 * happens right away.
	 */
	public void updateFacebookPendingAction(FacebookController.PendingAction action) {
		pendingAction = action;
		updateFacebookStatus();
	}

	public VTMapData getDayMapData() {
		return dayMapData;
	}

	/**
	 * A cancel or authorization error while an action is pending shows an alert and drops the
	 * action; a token update runs the pending action instead.
	 */
	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		if (pendingAction != FacebookController.PendingAction.NONE
				&& (exception instanceof FacebookOperationCanceledException || exception instanceof FacebookAuthorizationException)) {
			view.showOkAlert("Cancelled", "Permission not granted");
			pendingAction = FacebookController.PendingAction.NONE;
		} else if (state == SessionState.OPENED_TOKEN_UPDATED) {
			handlePendingAction();
		}
	}

	private void handlePendingAction() {
		// The action is cleared before dispatch so it runs at most once even if another session
		// callback follows.
		FacebookController.PendingAction previouslyPendingAction = pendingAction;
		pendingAction = FacebookController.PendingAction.NONE;

		switch (previouslyPendingAction) {
		case POST_STATUS_UPDATE:
			postStatusByFacebook();
			break;
		default:
			break;
		}
	}

	private void postStatusByFacebook() {
		Log.d(LOG_TAG, "RTPMOB-652 post photo by Facebook");
	}

}
