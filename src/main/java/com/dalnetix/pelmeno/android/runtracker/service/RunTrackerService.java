/*
 * Runs GPS tracking as an Android service that in-process clients bind to through LocalBinder and
 * that is also started by start commands. Starting registers this class's location listener and
 * starts the RunTrackerManager. Each fix updates the last known location, may report once whether
 * it lies inside the resort box, and is passed to the manager only if it is accurate and recent.
 * The service accumulates elapsed recording time in duration and mirrors GPS provider state in
 * flags. One registered ServiceListener hears about starts, stops, fixes and state changes.
 */
package com.dalnetix.pelmeno.android.runtracker.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.dalnetix.pelmeno.android.settings.ResortGPSInfo;
import com.dalnetix.pelmeno.android.verttracker.db.TrackEntity;

import java.util.Date;

public class RunTrackerService extends Service {

	public final static String LOGTAG = "RunTrackerService";
	/**
	 * Minimum interval in milliseconds between GPS updates requested from the LocationManager.
	 */
	public final long MIN_GPS_UPDATE_TIME = 100; // ms
	public static long MAX_TIME = ( 15 * 60 ) * 1000; // ms
	private long lastTimeInMs;

	private RunTrackerManager trackerManager;
	private LocationManager mLocationManager;
	private RunTrackerLocationListener mLocationListener;
	private Location mLastKnownLocation;
	/**
	 * startServiceRecording and stopServiceRecording always set this and isRecording together.
	 */
	public boolean isStarted;
	public boolean isRecording;
	private final LocalBinder mBinder = new LocalBinder();

	public interface ServiceListener {
		void onLocationUpdate(Location location);
		void onStarted();
		void onStopped();
		void onChanged();
		void onResortGpsCheck(boolean found);
	}
	/**
	 * Only one listener is kept: a new call replaces the old one, and null turns every callback
	 * off.
	 */
	private ServiceListener mServiceListener = null;

	public class LocalBinder extends Binder {
		public RunTrackerService getService() {
			return RunTrackerService.this;
		}
	}
	
	public void setServiceListener(ServiceListener serviceListener){
		mServiceListener = serviceListener;
	}

	private boolean mGpsEnabled = true;
	private boolean mOutOfService = false;
	private boolean hasRecordData = false;
	/**
	 * Latch for the resort check: onCreate clears it and checkResortGpsInfo sets it, so the check
	 * runs at most once per service instance, not once per recording.
	 */
	private boolean checkresortGPS = false;

	@Override
	public void onCreate() {

		super.onCreate();
		Log.d(LOGTAG, "RunTrackerService onCreate");
		duration = 0;
		isStarted = false;
		hasRecordData = false;
		checkresortGPS = false;
		trackerManager = new RunTrackerManager(getBaseContext());
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		mLocationListener = new RunTrackerLocationListener();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.d(LOGTAG, "RunTrackerService onStartCommand");
		startServiceRecording();
		// START_STICKY makes the system recreate a killed service and call onStartCommand again,
		// which restarts recording here.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if ( trackerManager != null ){
			trackerManager.stopRecording();
			trackerManager.close();
			trackerManager = null;
		}
		
		// Unregisters the listener so no fix or provider callback reaches the service after it is
		// destroyed.
		mLocationManager.removeUpdates(mLocationListener);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(LOGTAG, "onBind");
    	return mBinder;        
	}

	@Override
	public boolean onUnbind (Intent intent){
		Log.d(LOGTAG, "onUnbind");
		// Returning true asks the system to call onRebind rather than onBind when clients bind
		// again.
		return true;
	}

	private void startServiceRecording() {
		Log.d(LOGTAG, "RunTrackerService start recording");
		// Default minimum distance between updates, in metres, when no vert tracker settings
		// exist; the cast truncates a configured 2.7 to 2.
		long minD = 3;
		if ( PelmeNoCache.sharedCache().getAppSettings() != null &&
				PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings() != null ){
			minD = (long) PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getMinDistanceChange();
		}
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 
				MIN_GPS_UPDATE_TIME, minD, mLocationListener);
		// Baseline for getTotalTime, so time accumulates only from this start.
		lastTimeInMs = System.currentTimeMillis();
		isRecording = true;
		isStarted = true;
		trackerManager.startRecording();
		// When today's track already exists, duration keeps the time from earlier sessions;
		// otherwise the count restarts at zero.
		if ( trackerManager.getTrackOfToday() == null )
			duration = 0;
		if(mServiceListener != null) mServiceListener.onStarted();
	}

	private void stopServiceRecording() {
		// Must run while isRecording is still true, so the last interval up to now is added before
		// the flag is cleared.
		getTotalTime();
		mLocationManager.removeUpdates(mLocationListener);
		isRecording = false;
		isStarted = false;
		TrackEntity current = trackerManager.getTrackOfToday();
		if (current != null){
			// Data counts only if the track has points and the manager reports having written
			// data.
			hasRecordData = (current.getNumPointsDown() + current.getNumPointsUp() > 0) && trackerManager.hasWrittenData();
			if ( current.getNumPointsDown() + current.getNumPointsUp() == 0 ){
				trackerManager.clearTrackData(current);
			}
		}
		trackerManager.stopRecording();
		if(mServiceListener != null) mServiceListener.onStopped();
	}

	private long duration = 0;
	/**
	 * Adds the time since the last reading to duration and moves the baseline, so nothing is
	 * counted twice: baseline 10000, now 12500 gives +2500 and a new baseline of 12500. When not
	 * recording it returns the stored total unchanged.
	 */
	public long getTotalTime() {
		if ( isRecording ){
			long cur = System.currentTimeMillis();
			duration += (cur - lastTimeInMs);
			lastTimeInMs = cur;
		}
		return duration;
	}

	public void refreshUI() {
		Log.d(LOGTAG, "RunTrackerService refreshUI duration = " + duration);
		if ( trackerManager != null ){
			if ( trackerManager.getTrackOfToday() != null ){
				TrackEntity tracker = trackerManager.getTrackOfToday();
				// A track with an id that the manager no longer finds is reinitialized, and the
				// elapsed time is cleared with it.
				if ( tracker.getId() >= 0 && !trackerManager.trackExists(tracker) ){
					tracker.initialize();
					duration = 0;
					Log.d(LOGTAG, "RunTrackerService totalTime reset duration " + duration);
				}
			}
		}
	}

	public boolean hasRecordData(){
		return hasRecordData;
	}


	public void stopRecording() {
		Log.d(LOGTAG, "RunTrackerService stop recording");
		stopServiceRecording();
	}

	public void startRecording() {
		startServiceRecording();
	}

	/**
	 * Getter for isStarted
	 */
	public boolean isStarted(){
		return isStarted;
	}
	
	/**
	 * Getter for 'is recording'
	 */
	public boolean isRecording() {
		return isRecording;
	}

	/**
	 * Getter for 'is out of service'
	 */
	public boolean isOutOfService() {
		return mOutOfService;
	}


	/**
	 * Getter for GPS provider state
	 */
	public boolean isGpsEnabled() {
		return mGpsEnabled;
	}
	
	/**
	 * Provider callbacks overwrite this value whenever GPS is enabled or disabled.
	 */
	public void setGpsEnable(boolean enable){
		mGpsEnabled = enable;
	}

	private void checkResortGpsInfo(Location location) {
		// If no listener is set yet, the latch stays clear and the check waits for a later fix.
		if ( isStarted && !checkresortGPS && location != null && mServiceListener != null ){
			if ( PelmeNoCache.sharedCache() == null ){ return; }
			if ( PelmeNoCache.sharedCache().getAppSettings() == null ){ return; }
			if ( PelmeNoCache.sharedCache().getAppSettings().getReortGpsInfo() == null ){ return; }
			ResortGPSInfo info = PelmeNoCache.sharedCache().getAppSettings().getReortGpsInfo();
			// Inclusive bounding-box test: with bottom-left (46.0, 7.0) and top-right (46.5, 7.5),
			// a fix at (46.2, 7.1) reports true and one at (46.6, 7.1) reports false.
			if ( info.getBottomLeft().getLatitude() <= location.getLatitude() &&
					info.getBottomLeft().getLongitude() <= location.getLongitude() &&	
					info.getTopRight().getLatitude() >= location.getLatitude() &&
					info.getTopRight().getLongitude() >= location.getLongitude() ){
				mServiceListener.onResortGpsCheck(true);
			}
			else {
				mServiceListener.onResortGpsCheck(false);
			}
			checkresortGPS = true;
		}
	}
	/**
	 * Getter for dayMaxSpeed
	 */
	public double getTotalMaxSpeed() {
		return trackerManager.getMaxSpeed();
	}

	/**
	 * Getter for dayVertical
	 */
	public double getTotalVertical() {
		return trackerManager.getVertical();
	}

	/**
	 * Getter for dayDistance
	 */
	public double getTotalDistance() {
		return trackerManager.getDistance();
	}

	/**
	 * Getter for dayAvgSpeed
	 */
	public double getTotalAvgSpeed() {
		return trackerManager.getAvgSpeed();
	}

	/**
	 * Getter for dayAvgVertical
	 */
	public double getAvgVertical() {
		// Average vertical per run: 1200 vertical over 4 runs gives 300.0; with no runs or no
		// vertical it gives 0.0.
		if (getTotalVertical() != 0 && getRunCount() >= 1)
			return getTotalVertical() / (double) getRunCount();
		else
			return 0.0;
	}

	/**
	 * Getter for runCount
	 */
	public int getRunCount() {
		return trackerManager.getRunCount();
	}

	/**
	 * Getter for Latitude
	 */
	public double getLastKnownLocationLatitude() {
		return mLastKnownLocation.getLatitude();
	}

	/**
	 * Getter for Longitude
	 */
	public double getLastKnownLocationLongitude() {
		return mLastKnownLocation.getLongitude();
	}

	/**
	 * Getter for Altitude
	 */
	public double getLastKnownLocationAltitude() {
		return mLastKnownLocation.getAltitude();
	}

	/**
	 * Getter for speed of a fix not older than one second
	 */
	public double getLastKnownSpeed() {
		// Speed counts only from a fix at most 1000 ms old, so a stalled GPS reads as 0.0 instead
		// of a stale speed.
		if (mLastKnownLocation != null && System.currentTimeMillis() - mLastKnownLocation.getTime() <= 1000) {
			return mLastKnownLocation.getSpeed();
		} else
			return 0.0;
	}

	public Location getLastKnownLocation(){
		return mLastKnownLocation;
	}
	
	public double getLastKnownVertical(boolean isMeter) {
		if ( trackerManager.getTrackOfToday() == null ){
			return 0;
		}
		// Today's downhill vertical, in metres or feet depending on isMeter.
		return trackerManager.getTrackOfToday().getVertDistanceDown_M_or_Feet(isMeter);
	}

	/**
	 * Getter for Location Altitude
	 */
	public double getLastKnownAltitude() {
		if (mLastKnownLocation != null && mLastKnownLocation.hasAltitude())
			return mLastKnownLocation.getAltitude();
		else
			return 0.0;
	}

	/**
	 * Getter for GPS accuracy
	 */
	public double getLastKnownLocationAccuracy() {
		return mLastKnownLocation.getAccuracy();
	}

	private class RunTrackerLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {

			// Stored before any filtering, so the location getters also see inaccurate or old
			// fixes.
			mLastKnownLocation = location;
			checkResortGpsInfo(location);
			// Gated on the manager's recording state rather than on this service's flags.
			if ( trackerManager.isRecording() ){
				if(mServiceListener != null) mServiceListener.onChanged();
				double settingH = getHorizontalAccuracySetting();
				float accuracyM = location.getAccuracy();
				long locationfixtime = location.getTime();
				Date accTimeDate = new Date();
				long accTime = accTimeDate.getTime();
				// A fix is recorded only if it is more accurate than the setting, under 1000 ms
				// old, and has speed, altitude and accuracy. With a setting of 10, a fix of
				// accuracy 8 taken 400 ms ago passes, while accuracy 12 or an age of 1500 ms drops
				// it.
				if (accuracyM < settingH && (accTime - locationfixtime) < 1000 && location.hasSpeed() && location.hasAltitude() && location.hasAccuracy()) {
					Log.d(LOGTAG, "RunTrackerService receive location " + location + " when accuracy (" + accuracyM + "<" + settingH + ")");
					trackerManager.setCurrentLocation(location);
				}
			}
			if(mServiceListener != null) {
				double settingH = getHorizontalAccuracySetting();
				float accuracyM = location.getAccuracy();
				long locationfixtime = location.getTime();
				// Listener updates need only the accuracy test and not freshness, so the listener
				// may see fixes that are never recorded.
				if (accuracyM < settingH) {
					Log.d(LOGTAG, "RunTrackerService the date of captured GPS Location " + new Date(locationfixtime) );
					mServiceListener.onLocationUpdate(location); //update location
				}
			}
			
		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.d(LOGTAG, "RunTrackerService Provider disabled: " + provider);
			// Only the GPS provider matters here. stopSelf asks the system to stop the service;
			// onDestroy, which stops the manager, runs only once no client is still bound.
			if (provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
				mGpsEnabled = false;
				stopSelf();
				if(mServiceListener != null) mServiceListener.onChanged();
			}
		}

		@Override
		public void onProviderEnabled(String provider) {

			if (provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
				mGpsEnabled = true;
				if(mServiceListener != null) mServiceListener.onChanged();
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

			if (provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {

				// Statuses other than OUT_OF_SERVICE and AVAILABLE leave mOutOfService unchanged,
				// but the listener is still notified.
				switch (status) {
				case LocationProvider.OUT_OF_SERVICE:
					mOutOfService = true;
					break;
				case LocationProvider.AVAILABLE:
					mOutOfService = false;
					break;
				}

				if(mServiceListener != null) mServiceListener.onChanged();
			}
		}
	}


	public TrackEntity getTrackOfToday() {
		return trackerManager.getTrackOfToday();
	}

	/**
	 * Configured horizontal accuracy, or NaN when no settings are present so no fix passes the check.
	 */
	private double getHorizontalAccuracySetting() {
		// Both the app settings and the vert tracker settings must be present for a real
		// threshold.
		if ( PelmeNoCache.sharedCache().getAppSettings() == null ||
				PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings() == null ){
			return Double.NaN;
		}
		return PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getHorizontalAccuracy();
	}


}
