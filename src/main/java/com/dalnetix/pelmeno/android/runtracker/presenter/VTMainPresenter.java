/*
 * Drives the main run-tracking screen: it binds to RunTrackerService, turns the service's
 * callbacks into IVTMainView updates, and starts, stops or resumes recording when the user asks.
 * The constructor starts the bind. When the connection arrives, the service instance is stored and
 * this presenter becomes its listener. While recording, a one-second repeating poll refreshes the
 * elapsed-time display on the main thread. Service callbacks push button state, GPS strength,
 * converted speed, distance, vertical and altitude figures to the view and, when one is set, to
 * the map view. onDestroy drops the listener, stops the executor, unbinds, and stops the service
 * unless it is recording.
 */
package com.dalnetix.pelmeno.android.runtracker.presenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Button;

import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.dalnetix.pelmeno.android.runtracker.iview.IVTMainView;
import com.dalnetix.pelmeno.android.runtracker.iview.IVTMapView;
import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTLatLng;
import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTMapData;
import com.dalnetix.pelmeno.android.runtracker.service.RunTrackerService;
import com.dalnetix.pelmeno.android.settings.ResortGPSInfo;
import com.dalnetix.pelmeno.android.util.StringUtils;
import com.dalnetix.pelmeno.android.verttracker.db.DatabaseHandler;
import com.dalnetix.pelmeno.android.verttracker.db.TrackEntity;
import com.dalnetix.pelmeno.android.verttracker.util.ConversionFactors;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VTMainPresenter extends VTPresenter implements RunTrackerService.ServiceListener, Observer, Serializable {
	private static final long serialVersionUID = -3297738467319838862L;
	private static final String LOG_TAG = "VTMainPresenter";

	/**
	 * Poll period in milliseconds for refreshing the recording duration.
	 */
	private static final int UI_UPDATE_TIME = 1000; 
	private ScheduledThreadPoolExecutor mThreadExecutor;
	/**
	 * Set by toggleRecording when it had to bind first, so the connection callback starts
	 * recording on the user's behalf.
	 */
	private boolean mShouldStartRecordingImmediately;
	private RunTrackerService mService;
	private Intent mServiceIntent;
	/**
	 * True from onServiceConnected until onDestroy; while false, toggleRecording rebinds instead
	 * of touching mService.
	 */
	private boolean mBound = false;
	/**
	 * Last GPS-enabled and out-of-service flags read from the service; onChanged compares them
	 * with fresh values to detect a change from one state to the other.
	 */
	private boolean mGpsEnabled = false,
			mOutOfService = false;
	/**
	 * Created on the constructing thread's looper; the poll posts through it so view calls run
	 * there and not on executor threads.
	 */
	private Handler mHandler = new Handler();
	private IVTMainView view;
	private IVTMapView mapView;
	/**
	 * Handle to the current repeating poll, kept so it can be cancelled when recording stops or is
	 * rescheduled.
	 */
	private ScheduledFuture<?> mPollThread;
	
	/**
	 * Runs on a pool thread each period and only posts the real work to mHandler.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			mHandler.post(new Runnable() {
				public void run() {
					pollService();
				}
			});
		}	
	};
	
	/**
	 * Reads mService, so it must only run after onServiceConnected has set it.
	 */
	private void pollService() {
        view.setRecordingDuration(getTotalTime_formatted());
    }
	
	private String getTotalTime_formatted() {
    	// Example: a total of 3,725,000 ms gives 3725 s, which formats as 1 h, 2 min, 5 s, i.e.
    	// "01:02:05".
    	long duration = (mService.getTotalTime()/1000);
    	return String.format("%02d:%02d:%02d", duration/3600, (duration%3600)/60, (duration%60));
    }
    
    /**
     * Does nothing before the service connects; otherwise asks the service to refresh the UI.
     */
    public void onResume() {   	
    	if(mService != null) {
    		mService.refreshUI();
		}
    }
    
    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className,
				IBinder service) {
			Log.d(LOG_TAG, LOG_TAG + "runtracker mConnection onServiceConnected:service" + service.getClass().getName());
			// We've bound to RunTrackerService, cast the IBinder and get
			// the service instance
			RunTrackerService.LocalBinder binder = (RunTrackerService.LocalBinder) service;
			// The cast assumes the binder is RunTrackerService's LocalBinder, i.e. the service
			// runs in this process.
			mService = binder.getService();
			mService.setServiceListener(VTMainPresenter.this);
			mBound = true;

			boolean isRecording = mService.isRecording();
			if (isRecording) {
				// Schedules a poll only when the queue does not already hold the task; the zero
				// initial delay shows the duration at once.
				if (!mThreadExecutor.getQueue().contains(mPollTask)) {
					mPollThread = mThreadExecutor.scheduleAtFixedRate(
							mPollTask, 0, UI_UPDATE_TIME,  TimeUnit.MILLISECONDS);
				}
				
				view.setRecordingDuration(null);
			} else {
				// if we just started the service, then we need to
				// automatically start recording...
				if (mShouldStartRecordingImmediately) {
					// Cleared before toggling, so a pending start request is honoured once only.
					mShouldStartRecordingImmediately = false;
					toggleRecording();
				}
			}

			Log.d(LOG_TAG, LOG_TAG + "onServiceConnected button toggle");
			// update our UI with the service state
			view.updateButtonStyle(isRecording);
			
			// Seeds mGpsEnabled and mOutOfService, giving onChanged its first baseline for
			// comparison.
			retrieveGpsStatusInfo();
			serviceStateChanged();
		}

		public void onServiceDisconnected(ComponentName name) {}
	};
	
	/**
	 * Brings the button style, the poll task and the shared cache's running flag in line with the
	 * service's recording state; called from onServiceConnected, onStarted and onStopped, and
	 * requires mService to be set.
	 */
	private void serviceStateChanged() {
		boolean isRecording = mService.isRecording();
		Log.d(LOG_TAG, LOG_TAG + "Is recording: " + isRecording);
		Log.d(LOG_TAG, LOG_TAG + "toggle tracking button toggle");
		view.updateButtonStyle(isRecording);
		if(isRecording) {
			view.setRecordingDuration(null);
			if (!mThreadExecutor.getQueue().contains(mPollTask)) {
				// Cancels any earlier poll before scheduling, so mPollThread refers to the one
				// live refresh.
				if(mPollThread != null) {
					mPollThread.cancel(true);
				}
				mPollThread = mThreadExecutor.scheduleAtFixedRate(
						mPollTask, 0, UI_UPDATE_TIME,  TimeUnit.MILLISECONDS);
			}
			// Publishes the running state through the shared cache.
			PelmeNoCache.sharedCache().setRunTrackerRunning(true);
		} else {
			view.setRecordingDuration(null);
			view.resetUI(isHideMaxSpeed());
			PelmeNoCache.sharedCache().setRunTrackerRunning(false);
		}
	}
	   
	private boolean isHideMaxSpeed() {
		return PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().isHideMaxSpeed();
	}

	/**
	 * bindService delivers onServiceConnected later through the main looper, so when this runs on
	 * the main thread the executor below exists before that callback needs it.
	 */
	public VTMainPresenter(IVTMainView view) {
		this.view = view;

		bindRunTrackerService();
		
		mThreadExecutor = new ScheduledThreadPoolExecutor(10);
		// Delayed tasks still pending are dropped when onDestroy shuts the executor down.
		mThreadExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
	}

	private void bindRunTrackerService() {
		Log.d(LOG_TAG, LOG_TAG + "runtracker mConnection start bind runTrackerService");
		mServiceIntent = new Intent(view.getAppContext(), RunTrackerService.class);
		Log.d(LOG_TAG, LOG_TAG + "runtracker mConnection starting bind runTrackerService, " + mServiceIntent);
		// BIND_AUTO_CREATE creates the service for the binding if needed; the result is only
		// logged, and mBound stays false until the connection arrives, so a later toggle binds
		// again.
		boolean result = view.getAppContext().bindService(mServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
		Log.d(LOG_TAG, LOG_TAG + "runtracker mConnection end bind runTrackerService, result=" + result);
	}

	/**
	 * Not bound: remember the request and bind. GPS off: show the GPS dialog. Service not started:
	 * start it and enable GPS. Recording: stop, cancel the poll and show an ending dialog.
	 * Otherwise: start recording.
	 */
	public void toggleRecording() {
		Log.d(LOG_TAG, LOG_TAG + "toggleRecording()");
		if (mBound) {
			Log.d(LOG_TAG, LOG_TAG + "GPSTracking Toggling tracking mBound is true");
			if (!isGpsOn()) {
				Log.d(LOG_TAG, LOG_TAG + "GPSTracking  mGpsEnabled == NO");
				view.showGpsStartDialog();
			} else {
				Log.d(LOG_TAG, LOG_TAG + "GPSTracking  mGpsEnabled == YES");
				if (!mService.isStarted()) {
					Log.d(LOG_TAG, LOG_TAG + " GPSTracking Starting the Service from RunTrackerLiveBar");
					// Starting the service, not just binding it, lets it outlive the binding, so
					// onDestroy can unbind without ending a recording.
					view.getAppContext().startService(mServiceIntent);
					mService.setGpsEnable(true);
					retrieveGpsStatusInfo();
					PelmeNoCache.sharedCache().setRunTrackerRunning(true);
				} else {
					Log.d(LOG_TAG, LOG_TAG + "GPSTracking mService is started");
					if (mService.isRecording()) {
						Log.d(LOG_TAG, LOG_TAG + "GPSTracking mService is recording, stop recording now");
						mService.stopRecording();
						if(mPollThread != null) {
							mPollThread.cancel(true);
						}
						// The ending dialog chosen depends on whether the run recorded any data.
						if (mService.hasRecordData()) {
							view.showEndingTrackDialog();
						} else {
							view.showEndingTrackDialogWithoutData();
						}
					} else {
						Log.d(LOG_TAG, LOG_TAG + "GPSTracking mService is not recording, start recording now");
						mService.startRecording();
						PelmeNoCache.sharedCache().setRunTrackerRunning(true);
					}
				}
			}
		} else {
			Log.d(LOG_TAG, LOG_TAG + "GPSTracking Toggling tracking mBound is false, binding service now");
			mShouldStartRecordingImmediately = true;
			bindRunTrackerService();
		}
	}
	
	/**
	 * GPS counts as on only when some enabled provider meets fine accuracy with altitude and
	 * speed, and the GPS provider itself is enabled.
	 */
	private boolean isGpsOn() {
		LocationManager lm = (LocationManager) view.getAppContext().getSystemService(Context.LOCATION_SERVICE);
	    Criteria criteria = new Criteria();
	    criteria.setAccuracy(Criteria.ACCURACY_FINE);
	    criteria.setAltitudeRequired(true);
	    criteria.setSpeedRequired(true);
	    criteria.setCostAllowed(true);
	    // With enabledOnly true, getBestProvider returns null when no enabled provider qualifies.
	    String bestProvider = lm.getBestProvider(criteria, true);
	    boolean enabled = false;
	       
	    if(bestProvider == null || bestProvider.equals("")) {
	    	enabled = false;
	    } else {
	    	enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	    }
	        
	    return enabled;
	}


	/**
	 * Copies the service's flags into the fields that onChanged compares; mService must be
	 * non-null.
	 */
	private void retrieveGpsStatusInfo() {
		mGpsEnabled      = mService.isGpsEnabled();
		mOutOfService = mService.isOutOfService();
	}
	  
	private void toggleButton(Button view, boolean active, int drawableInactive, int drawableActive) {
	}	
	
	@Override
	public void onStarted() {
		serviceStateChanged();
	}
	
	@Override
	public void onStopped() {
		serviceStateChanged();
		view.setGPSSignalStrength(0);
		view.resetUI(isHideMaxSpeed());
	}

	@Override
	public void onResortGpsCheck(boolean in) {
		if (!in) {
			view.showOutOfResortDialog();
		}
	}

	@Override
	public void onLocationUpdate(Location location) {
		Log.d(LOG_TAG, LOG_TAG + " onLocationUpdate, which should notify map update current location");
		// The map view is optional and set through setMapView.
		if(getMapView() != null) {
			getMapView().updateLocation(location);
		}
	}
	
	@Override
	public void update(Observable observable, Object data) {
	}
	
	/**
	 * Returns false until the service has connected.
	 */
	public boolean isSerivceRecording() {
		return mService == null ? false : mService.isRecording();
	}

	
    @Override
    public void onChanged() {
    	Log.d(LOG_TAG, LOG_TAG + " RunTrackerLiveBar onChanged()");
    	// Snapshot the old flags before retrieveGpsStatusInfo overwrites them.
    	boolean wasGpsEnabled = mGpsEnabled,
    		    wasOutOfService = mOutOfService;
    	retrieveGpsStatusInfo();

    	if (mService.isRecording()) {
    		// Only a change from false to true acts, so a lasting out-of-service state stops
    		// recording once.
    		if (!wasOutOfService && mOutOfService) {
    			toggleRecording();
    			view.showUserMessage("GPS is out of service; run tracking has been stopped");
    		}
    		if (wasGpsEnabled && !mGpsEnabled) {
    			// Checked again because the toggle above may already have stopped recording.
    			if (mBound && mService.isRecording()) {
					Log.d(LOG_TAG, LOG_TAG + "GPSTracking mService is recording, stop recording now");
					mService.stopRecording();
					if(mPollThread != null) {
						mPollThread.cancel(true);
					}
					if (mService.hasRecordData()) {
						view.showEndingTrackDialog();
					} else {
						view.showEndingTrackDialogWithoutData();
					}
				}
    			view.showUserMessage("GPS was disabled; run tracking has been stopped");
    		}
    	}

    	/* update GPS strength */
    	double strength = 0;
    	int gpsLockHorizontalAccuracy = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getGpsLockHorizontalAccuracy();
    	// Strength is the accuracy setting divided by the reported accuracy, set only when the
    	// location is better than the setting. Example: a setting of 50 and an accuracy of 10 give
    	// 5.0; an accuracy of 60 leaves 0.
    	if (mService.getLastKnownLocation().hasAccuracy() && mService.getLastKnownLocationAccuracy() < gpsLockHorizontalAccuracy) {
    		strength = gpsLockHorizontalAccuracy / mService.getLastKnownLocationAccuracy();
    	}
    	Log.d(LOG_TAG, LOG_TAG + " get current gps strength="+strength);
    	view.setGPSSignalStrength(strength);  

		/* Values received from RunTrackerService are metric. But, depending upon settings preferences, then need to be converted */
		boolean isMetric = PelmeNoCache.sharedCache().getAppSettings().isUseMetric();
		String speedValue;
		// When max speed is hidden, the average speed is shown in its slot; otherwise the last
		// known speed.
		if(isHideMaxSpeed()) {
			speedValue = StringUtils.stringWith2Decimals(ConversionFactors.kph_or_mph(isMetric, mService.getTotalAvgSpeed()));
		} else {
			speedValue = StringUtils.stringWith2Decimals(ConversionFactors.kph_or_mph(isMetric, mService.getLastKnownSpeed()));
		}
		
		// The service converts the vertical value itself from isMetric; ConversionFactors converts
		// distance and altitude; the run count is sent as text.
		view.showRecordingValues(isHideMaxSpeed(),
				StringUtils.stringWith2Decimals(mService.getLastKnownVertical(isMetric)),
				speedValue,
				StringUtils.stringWith2Decimals(ConversionFactors.km_or_miles(isMetric, mService.getTotalDistance())),
				"" + mService.getRunCount(),
				StringUtils.stringWith2Decimals(ConversionFactors.m_or_feet(isMetric, mService.getLastKnownAltitude())));
		
		// Keeps the map centred on the latest fix after each change.
		if(getMapView() != null) {
			getMapView().updateLocation(mService.getLastKnownLocation());
		}
	}
    
	@Override
	public void onDestroy() {
		// Stays false when the service never connected, so the service is then stopped.
		boolean isRecording = false;

		if (mService != null) {
			// Detached first so no further callbacks reach a view being destroyed.
			mService.setServiceListener(null);
			isRecording = mService.isRecording();
		}

		// The binding is released even when the service has not connected yet.
		mThreadExecutor.shutdown();
		view.getAppContext().unbindService(mConnection);
		mBound = false;

		// If we aren't recording, kill the service
		if (!isRecording) {
			// Stops the service only when it is not recording; a recording continues after the
			// screen goes.
			view.getAppContext().stopService(mServiceIntent);
		}
	}
	
	public void setMapView(IVTMapView mapView) {
		this.mapView = mapView;
	}
	
	public IVTMapView getMapView() {
		return mapView;
	}
	
	/**
	 * Builds today's track path from stored waypoints. Returns null when there is no track of
	 * today. When there are no waypoints, it uses the resort front-door coordinate with timestamp
	 * 0. Requires a connected mService.
	 */
	public VTMapData loadDayMapLocation() {		
		VTMapData mapData = new VTMapData();
		ArrayList<VTLatLng> list= new ArrayList<VTLatLng>();
		DatabaseHandler db = new DatabaseHandler(view.getAppContext());
		TrackEntity trackOfToday = mService.getTrackOfToday();
		
		if(trackOfToday == null) {
			mapData = null;
		} else {
			Cursor wayPoints;
			if(trackOfToday instanceof TrackEntity) {
				wayPoints = db.getWayPointsForTrackId(trackOfToday.getId(), false);
			} else {
				wayPoints = db.getWayPointsForRunId(trackOfToday.getId(), false);
			}
			
			// Column indexes are looked up by name once and reused for every row.
			int latColumn = wayPoints.getColumnIndex("Latitude");
			int longColumn = wayPoints.getColumnIndex("Longitude");
			int timeColumn = wayPoints.getColumnIndex("iTimeStamp");
			
			ResortGPSInfo mResortGpsInfo = PelmeNoCache.sharedCache().getAppSettings().getReortGpsInfo();
			
			// moveToFirst returns false on an empty cursor, so no rows are read.
			if (wayPoints != null && wayPoints.moveToFirst()) {
	            do {
	            	list.add(new VTLatLng(wayPoints.getDouble(latColumn), 
	            			wayPoints.getDouble(longColumn), wayPoints.getLong(timeColumn)));
	            } while (wayPoints.moveToNext());
	        }
			// The cursor and database are closed once the rows are copied into the list.
			wayPoints.close();
			db.close();
			
			if(list.isEmpty()) {
				list.add(new VTLatLng(mResortGpsInfo.getFrontDoorGPS().getLatitude(), mResortGpsInfo.getFrontDoorGPS().getLongitude(), 0L));
			}

			mapData.setLocationList(list);
		}
		
		return mapData;
	}
}
