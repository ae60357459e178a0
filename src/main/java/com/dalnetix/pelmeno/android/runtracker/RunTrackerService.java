/*
 * Records GPS fixes as a Service that clients both start and bind to. startServiceRecording
 * registers a GPS listener, using the minimum distance from settings, and starts the RunTracker.
 * Each fix is stored as the last known location, checked once per recording against the resort
 * bounding box, and passed to the tracker while it records. One ServiceListener, set through the
 * LocalBinder's service instance, gets the callbacks. Elapsed time builds up in duration whenever
 * getTotalTime runs during recording, and stopServiceRecording closes that interval before it
 * removes the GPS updates.
 */
package com.dalnetix.pelmeno.android.runtracker;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.dalnetix.pelmeno.android.settings.ResortGPSInfo;
import com.dalnetix.pelmeno.android.verttracker.db.TrackEntity;
import com.dalnetix.pelmeno.android.verttracker.db.TrackSegmentEntity;

public class RunTrackerService extends Service {

	private static final String TAG = "RunTrackerService"; 
	
	/**
	 * Callbacks to the single registered listener about changes in recording, GPS state and the
	 * resort check.
	 */
	public interface ServiceListener {
	
		void onChanged();

		void onStopped();

		void onStarted();

		void onResortGpsCheck(boolean inGpsBoundingBox);

	}

	/**
	 * Set to null in onDestroy, after which the getters that delegate to it cannot be used.
	 */
	public RunTracker tracker;
	private final LocalBinder mBinder = new LocalBinder();
	private LocationManager mLocationManager;
	private runTrackerLocationListener mLocationListener;
	/**
	 * Both flags are set on start and cleared on stop.
	 */
	public boolean isStarted, isRecording;
	private NotificationManager mNotificationManager;
	private Location mLastKnownLocation;
	private boolean mGpsEnabled = true;
	private boolean mOutOfService = false;
	/**
	 * Minimum time in milliseconds between GPS updates, passed to requestLocationUpdates.
	 */
	public final long MIN_GPS_UPDATE_TIME = 100L;
	/**
	 * Start of the interval not yet added to duration; getTotalTime moves it forward each time it
	 * adds time.
	 */
	private long lastTimeInMs;
	private long duration = 0L;
	private boolean hasRecordData = false;
	/**
	 * True once the resort check has run for the current recording. It is reset on start and set
	 * on stop, so at most one check happens per recording.
	 */
	private boolean checkresortGPS =  false;
	
	/**
	 * Only one listener is kept; setting another replaces it, and null turns callbacks off.
	 */
	private ServiceListener mServiceListener = null;

	public void setServiceListener (ServiceListener serviceListener) {
		mServiceListener = serviceListener;
	}
	
	/**
	 * Lets in-process clients that bind get this service instance directly.
	 */
	public class LocalBinder extends Binder {
		public RunTrackerService getService() {
			return RunTrackerService.this;
		}
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "RunTrackerService: onCreate");
		duration = 0L;
		isStarted = hasRecordData = checkresortGPS = false;
		
		tracker = new RunTracker(getBaseContext());
		mLocationManager = (LocationManager) getSystemService(Service.LOCATION_SERVICE);
		mNotificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
		mLocationListener = new runTrackerLocationListener();

	}

	/*LISTENER SECTION*/
	private class runTrackerLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			Log.d(TAG, "RunTrackerService: onLocationChanged in Service, Accuracy: " + location.getAccuracy());
			Log.d(TAG, "RunTrackerService: lat long alt: "+location.getLatitude() + " " + location.getLongitude() + " " + location.getAltitude());

			// Stored even when not recording. mLastKnownLocation is null until the first fix, so
			// the latitude, longitude, altitude and accuracy getters fail before then.
			mLastKnownLocation = location;
			
			checkResortGpsInfo(location);

			// onChanged runs before the fix reaches the tracker.
			if (tracker.isRecording() ) {
				if (mServiceListener != null){
					mServiceListener.onChanged();
					Log.d(TAG, "RunTrackerService: notify onChanged");
				}

				Log.d(TAG, "RunTrackerService: setCurrentLocation " +location);
				tracker.setCurrentLocation(location);				
			}
			
		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.d(TAG, "RunTrackerService Provider disabled: " + provider);
			// Only the GPS provider matters. stopSelf only ends the service once no client is
			// still bound.
			if (provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
				mGpsEnabled = false;
				stopSelf();
				if (mServiceListener != null)
					mServiceListener.onChanged();
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
			if (provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
				mGpsEnabled = true;
				if (mServiceListener != null)
					mServiceListener.onChanged();
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			if (provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
				
				// TEMPORARILY_UNAVAILABLE falls to default and leaves mOutOfService unchanged.
				switch (status) {
				case LocationProvider.OUT_OF_SERVICE:
					mOutOfService = true;
					break;
				case LocationProvider.AVAILABLE:
					mOutOfService = false;
					break;
				default:
					break;
				}
				
				if (mServiceListener != null)
					mServiceListener.onChanged();
						
			}
		}

	}

	/*END LISTENER SECTION*/
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "RunTrackerService: onStartCommand");

		// Every start command begins recording again, including a sticky restart.
		startServiceRecording();

		// Run until explicitly stopped.
		return START_STICKY;
	}

	public void startServiceRecording() {
		Log.d(TAG, "RunTrackerService STARTING RECORDING");
		isStarted = true;
		hasRecordData = false;
		checkresortGPS = false;
		
		// Default minimum distance of 3 meters, used when the settings are missing.
		long point_sample_min_dist = 3l;
		
		if (PelmeNoCache.sharedCache().getAppSettings() != null && PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings() != null) {
			// The cast truncates, so a setting of 2.9 m becomes 2.
			point_sample_min_dist = (long)PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getMinDistanceChange();
		}
		
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_GPS_UPDATE_TIME, point_sample_min_dist, mLocationListener);		
		tracker.startRecording();
		
		// duration is reset only when the tracker holds no track after starting; otherwise it
		// keeps growing from the previous total.
		if (tracker.getTrack() == null) {
			duration = 0;
		}
		
		lastTimeInMs = System.currentTimeMillis();
		isRecording = true;
		if (mServiceListener != null)
			mServiceListener.onStarted();
		
	}

	public void stopServiceRecording() {
		Log.d(TAG, "RunTrackerService STOPPING RECORDING");
		// Called while isRecording is still true so the last interval is added; started at 1000
		// ms, last read at 5000 and stopped at 7000, this adds 2000.
		getTotalTime();
		
		TrackEntity track = tracker.getTrack();
		
		if (track != null) {
			// Worked out before tracker.stopRecording. If there is no track it keeps the false set
			// at start.
			hasRecordData = (track.getNumPointsDown() + track.getNumPointsUp()) > 0 && tracker.hasWrittenData();
		}		

		tracker.stopRecording();
		isRecording = false;
		mLocationManager.removeUpdates(mLocationListener);

		// Make sure all notifications dismissed
		mNotificationManager.cancel(R.string.service_notification);

		isStarted = false;

		if (mServiceListener != null)
			mServiceListener.onStopped();

		// Blocks resort checks until the next start.
		checkresortGPS = true;

	}
	
	private void checkResortGpsInfo (Location location) {
		if (isStarted && !checkresortGPS && location != null && mServiceListener != null && 
			PelmeNoCache.sharedCache() != null && PelmeNoCache.sharedCache().getAppSettings() != null && 
			PelmeNoCache.sharedCache().getAppSettings().getReortGpsInfo() != null) {
			
			ResortGPSInfo info = PelmeNoCache.sharedCache().getAppSettings().getReortGpsInfo();

			// The box edges count as inside; with corners (10, 20) and (11, 21), a fix at (10.5,
			// 20.5) reports true.
			if (info.getBottomLeft().getLatitude() <= location.getLatitude() && info.getBottomLeft().getLongitude() <= location.getLongitude()
					&& info.getTopRight().getLatitude() >= location.getLatitude() && info.getTopRight().getLongitude() >= location.getLongitude())
				mServiceListener.onResortGpsCheck(true);
			else {
				mServiceListener.onResortGpsCheck(false);
			} 
			
			checkresortGPS = true;
		}		
	}
	
	
	public boolean isStarted() {
		return isStarted;
	}

	public boolean isRecording() {
		return isRecording;
	}
	
	public void stopRecording () {
		stopServiceRecording();
	}
	
	public void startRecording () {
		startServiceRecording();
	}
	
	/*TRACK DATA ACCESS*/
	public double getTotalMaxSpeed() {		
		return tracker.getMaxSpeed();
	}

	public double getTotalVertical() {	
		return tracker.getVertical();
	}

	public double getTotalDistance() {	
		return tracker.getDistance();
	}

	public double getTotalAvgSpeed() {		
		return tracker.getAvgSpeed();
	}

	public double getAvgVertical() {		
		// For example, 1200 vertical over 4 runs gives 300; it is 0 when there is no vertical or
		// no runs.
		return (getTotalVertical() == 0 || getRunCount() < 1) ? 0 : (getTotalVertical() / getRunCount());
	}

	public int getRunCount() {		
		return tracker.getRunCount();
	}
	
	public long getTotalTime() {		
		
		// Outside recording this returns the stored total unchanged, and moving lastTimeInMs
		// forward keeps any time from being counted twice.
		if (isRecording) {
			long timeInMs = System.currentTimeMillis();
			duration += (timeInMs - lastTimeInMs);
			lastTimeInMs = timeInMs;
		}
		
		Log.d(TAG, "RunTrackerService getTotalTime(): duration="+duration+ " lastTimeInMs="+lastTimeInMs);
		return duration;
	}
	
	
	/*GPS SECTION*/
	public double getLastKnownLocationLatitude() {
		return mLastKnownLocation.getLatitude();
	}

	public double getLastKnownLocationLongitude() {
		return mLastKnownLocation.getLongitude();
	}

	public double getLastKnownLocationAltitude() {
		return mLastKnownLocation.getAltitude();
	}

	public Location getLastKnownLocation() {
		return mLastKnownLocation;
	}

	public double getLastKnownLocationAccuracy() {
		return mLastKnownLocation.getAccuracy();
	}

	public boolean isGpsEnabled() {
		return mGpsEnabled;
	}
	
	/**
	 * Provider enable and disable callbacks overwrite whatever is set here.
	 */
	public void setGpsEnable (boolean enable) {
		this.mGpsEnabled = enable;
	}

	public boolean isOutOfService() {
		return mOutOfService;
	}

	public TrackSegmentEntity.TrackSegmentType getUpOrDown() {
		return tracker.getDirection();
	}

	/**
	 * Flag to indicate that the tracker has actually written data to the db, so we can show data
	 * @return true if the tracker has written data
	 */
	public boolean hasWrittenData () {
		return tracker.hasWrittenData();
	}
	
	/*END TRACK DATA ACCESS*/
	
	public boolean hasTrackWayPoints()
	{
		TrackEntity track = tracker.getTrack();
		// Unlike hasRecordData, this is worked out live and does not require the tracker to have
		// written data.
		return (track != null && (track.getNumPointsDown() + track.getNumPointsUp()) > 0); 
	}
	
	public boolean hasRecordData() {
		return hasRecordData;
	}

	
	@Override
	public void onDestroy() {
		Log.d(TAG, "RunTrackerService Service onDestroy");
		
		if (tracker != null) {
			// Stops and closes the tracker before it is dropped, then removes the GPS listener and
			// clears every notification from this service.
			tracker.stopRecording();
			tracker.close();
			tracker = null;
		}
		
		mLocationManager.removeUpdates(mLocationListener);
		mNotificationManager.cancelAll();
	}

	/** Called when all clients have disconnected */
    @Override
    public boolean onUnbind(Intent intent) {
    	Log.d(TAG, "RunTrackerService Service onUnBind");

        // Returning true asks the system to call onRebind when clients bind again.
        return true;
    }

    /** Called when a client has reconnected after all other clients disconnected */
    @Override
    public void onRebind(Intent intent) {
    	Log.d(TAG, "RunTrackerService Service onRebind");
    }
    
	@Override
	public IBinder onBind(Intent intent) {
		// We need a binder so clients can have access to the class
		return mBinder;
	}

	public LocationListener getLocationListener() {
		return mLocationListener;
	}
	
	public void refreshUI() {
		
		// When the current track has a non-negative id but is no longer in the database, the track
		// is reinitialized and the elapsed time starts over.
		if (tracker != null && tracker.track != null && tracker.track.getId() >= 0 && !tracker.db.trackExists(tracker.track)) {
			tracker.track.initialize();
			duration = 0;
		}
	}
}
