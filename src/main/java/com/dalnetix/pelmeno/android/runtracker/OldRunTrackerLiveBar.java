/*
 * Shows run-tracking statistics from a bound RunTrackerService in a live bar, with start and stop
 * buttons and three flipper pages (totals, GPS and averages). The service is bound during
 * construction. Once connected, it reports through the ServiceListener callbacks, and those redraw
 * the buttons, stats and location fields. The start and stop buttons both go through
 * toggleTracking. When the service is not yet bound, toggleTracking binds first and leaves a flag
 * so that the connection callback calls it again. While recording, a scheduled task posts to a
 * main-thread Handler once a second to refresh the elapsed time. A battery receiver, switched on
 * by the BATTERY_SAVER preference, stops recording at low charge, and prepareForOnDestroy releases
 * all of it.
 */
package com.dalnetix.pelmeno.android.runtracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.fragments.livebars.OldShowMyDaysFragment;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.dalnetix.pelmeno.android.IBatteryMonitor;
import com.dalnetix.pelmeno.android.LiveBar;
import com.dalnetix.pelmeno.android.LiveBarActivity;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;
import com.dalnetix.pelmeno.android.test.gps.CaptureRawGPSDataActivity;
import com.dalnetix.pelmeno.android.verttracker.db.TrackSegmentEntity;
import com.dalnetix.pelmeno.android.verttracker.util.ConversionFactors;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.PathOverlay;

/**
 * Acts as the service's listener, installed once the binding connects. It is also an Observer of
 * the shared cache, which delivers the battery-saver notice handled in update.
 */
public class OldRunTrackerLiveBar extends LiveBar implements RunTrackerService.ServiceListener, Observer
{
	protected static final String TAG = "RunTrackerLiveBar";


   
	/**
	 * Bottom controls, shown only while maximized; transitionToMaximized and transitionToMinimized
	 * switch it together with mMaximizedTopLayout.
	 */
	private RelativeLayout mControlSection;
	private RelativeLayout mMaximizedTopLayout;
	/**
	 * Shows up, down or flat according to the service's current segment type; see
	 * updateUpDownArrows.
	 */
	private ImageView mUpDownArrows;
	
	MapView mapView;
	PathOverlay path;
	/**
	 * Moves to the next of the total, GPS and average pages on each mode-button press; its
	 * background also marks whether recording is on.
	 */
	ViewFlipper vf;
	Button startButton;
	Button stopButton;
	Button modeButton;
	/**
	 * The three status labels, one per flipper page, always receive the same text from
	 * setRecordingStatusIndicator.
	 */
	TextView recordingStatusTotal;
	TextView recordingStatusGps;
	TextView recordingStatusAverage;
	
	/**
	 * Battery-saver monitor, created lazily on resume or on a settings notice and set to null by
	 * unregisterBatteryMonitors.
	 */
	private BatteryMonitor batteryMonitor;
	
	Resources res;
	
	/**
	 * Bound to the looper of the thread that constructs the bar; pollService runs through it, so
	 * the executor thread never touches views directly.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Set in onServiceConnected and cleared on disconnect or in prepareForOnDestroy;
	 * toggleTracking binds first while it is false.
	 */
	private boolean mBound;
	private ServiceConnection mConnection;	
	private RunTrackerService mService;
	/**
	 * Built in bindRunTrackerService and reused by startService and stopService.
	 */
	private Intent mServiceIntent;
	
	/**
	 * Shared by all instances so the font is built once; if getFontResource returned null, the
	 * next instance tries again.
	 */
	private static Typeface digitalFont = null;
	/**
	 * Period in milliseconds of the elapsed-time poll.
	 */
	private static final int UI_UPDATE_TIME = 1000;
	/**
	 * Runs mPollTask at a fixed rate and is shut down in prepareForOnDestroy.
	 */
	private ScheduledThreadPoolExecutor mThreadExecutor;
	/**
	 * Handle of the current poll schedule, cancelled whenever recording stops.
	 */
	private ScheduledFuture<?> mPollThread;
	/**
	 * Set when toggleTracking had to bind first; onServiceConnected clears it and runs
	 * toggleTracking once, unless the service is already recording.
	 */
	private boolean mShouldStartRecordingImmediately;
	/**
	 * These two flags keep the last GPS values read by retrieveGpsStatusInfo; onChanged compares
	 * them with fresh values to detect GPS being switched off or going out of service.
	 */
	private boolean mGpsEnabled = false;
	private boolean mOutOfService;
	/**
	 * Battery icon views registered in registerBatteryMonitors; each gets unregister on teardown.
	 */
	private ArrayList<IBatteryMonitor> batteryMonitors;
	
	
	
	/**
	 * Task to poll the service for updated UI values
	 */
	private Runnable mPollTask = new Runnable() {
		@Override
		public void run() {
			// The executor thread only posts; pollService and its view updates run on mHandler's
			// thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					pollService();
				}
			});
		}
	};

	/**
	 * The connection object is built before initialize because initialize calls
	 * bindRunTrackerService, which hands mConnection to bindService.
	 */
	public OldRunTrackerLiveBar(Context context, LiveBarSetting liveBarSetting, int controlId, HomeTile tile ) 
	{
		super(context, liveBarSetting, controlId, tile );

		Log.d(TAG, "runtracker liveBar1111 constructor, 1# thread: " + Thread.currentThread().getName());
		
		mConnection = new ServiceConnection() 
		{
		    public void onServiceConnected(ComponentName className, IBinder service) 
		    {
		    	Log.d(TAG, "runtracker mConnection onServiceConnected:service" + service.getClass().getName());
		    	
		        RunTrackerService.LocalBinder binder = (RunTrackerService.LocalBinder) service;
		        
		        mService = binder.getService();
		        
		        // From here on the service reports onStarted, onStopped, onChanged and
		        // onResortGpsCheck to this bar.
		        mService.setServiceListener(OldRunTrackerLiveBar.this);
		        
		        mBound = true;
		        
		        // prepareForOnDestroy leaves a recording service running, so a service found
		        // already recording gets its elapsed-time poll restarted. Otherwise a start
		        // request left by toggleTracking is carried out now.
		        boolean isRecording = mService.isRecording();
				
		        if(isRecording)
		        {
					if(!mThreadExecutor.getQueue().contains(mPollTask))
					{
						mPollThread = mThreadExecutor.scheduleAtFixedRate(mPollTask, 0, UI_UPDATE_TIME, TimeUnit.MILLISECONDS);
					}
					
					// Blanks the labels. serviceStateChanged below then sets the on text, and the
					// first posted poll replaces it with the elapsed time.
					setRecordingStatusIndicator("");
		        }
		        else if(mShouldStartRecordingImmediately)
		        {
		        	// Cleared before the call so the pending request is used only once; mBound is
		        	// already true, so toggleTracking takes its bound path.
		        	mShouldStartRecordingImmediately = false;
		        	
		        	toggleTracking();
		        }
		          
		        Log.d(TAG, "onServiceConnected button toggle");
		        
			    // Set the other initial button states
		        toggleButton(startButton, !isRecording, R.drawable.verttracker_button_record_enabled, R.drawable.verttracker_button_record_down);
			    toggleButton(stopButton, isRecording, R.drawable.verttracker_button_stop_enabled, R.drawable.verttracker_button_stop_down);

			    // Stores the GPS flags as the baseline for onChanged's change checks.
			    retrieveGpsStatusInfo();
		        
		        // Pull in the current state from the service
		        serviceStateChanged();
		    }

		    public void onServiceDisconnected(ComponentName arg0) 
		    {
		    	Log.d(TAG, "runtracker mConnection onServiceDisconnected");

		    	// Detaches this bar so the service stops calling back into it.
		    	mService.setServiceListener(null); // remove the listener
		        mService = null;
		        mBound = false;
		    }
		};


		this.initialize();
	}

	/**
	 * @return The currently bound run tracker service
	 */
	public RunTrackerService getService()
	{
		// Null until the binding connects and again after a disconnect.
		return mService;
	}
	
	private void bindRunTrackerService()
	{
		  // Bind to the RunTracker service, creating it if needed
		  Log.d(TAG, "runtracker mConnection start bind runTrackerService");
		  mServiceIntent = new Intent(getContext(), RunTrackerService.class);
		  Log.d(TAG, "runtracker mConnection starting bind runTrackerService, " + mServiceIntent);
	    
		  // BIND_AUTO_CREATE creates the service if needed. The result only says whether the bind
		  // request was accepted; mBound waits for onServiceConnected.
		  boolean result = getContext().bindService(mServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
	    
		  Log.d(TAG, "runtracker mConnection end bind runTrackerService, result=" + result);
	}
	
	/**
	 * Reads the BATTERY_SAVER preference and turns the monitor's receiver on or off to match, then
	 * asks a connected service to refresh the UI.
	 */
	@Override
	public void onResume () {
		super.onResume();
		
		boolean powerMgtOn = PreferenceManager.getDefaultSharedPreferences(getFragment().getActivity()).getBoolean("BATTERY_SAVER", false);
		Log.d(TAG, "onParentResume(): powerMgtOn="+powerMgtOn);
		if(batteryMonitor == null)
			batteryMonitor = new BatteryMonitor(powerMgtOn);
		else
			batteryMonitor.setCheckLevel(powerMgtOn);
		
		// refresh UI
		if (mService != null) {
			mService.refreshUI();
		}
	}
	
	@Override
	public void prepareForOnDestroy()
	{
		if(mService != null)
			mService.setServiceListener(null);
    	
		// Read before unbinding. stopService is skipped while recording, so a service started by
		// toggleTracking keeps running after unbindService.
		boolean isRecording = mService != null && mService.isRecording();
        
        // The binding is released even when the service has not connected yet.
        mThreadExecutor.shutdown();
        
        getContext().unbindService(mConnection);
        
        mBound = false;
        
        if(!isRecording)
        	getContext().stopService(mServiceIntent);

        // Unregisters the icon monitors and the battery receiver, then stops observing the shared
        // cache so update is no longer called.
        unregisterBatteryMonitors();
        PelmeNoCache.sharedCache().deleteObserver(this);
	}
	
	/**
	 * Finds the views, attaches listeners, binds the service and registers observers. The bar ends
	 * with the control section visible and the maximized header hidden.
	 */
	private void initialize()
	{
		Context context = getContext();
		
		mThreadExecutor = new ScheduledThreadPoolExecutor(10);
	    // Delayed tasks still queued when the executor shuts down are dropped rather than run.
	    mThreadExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
		
		View v1 = findViewById(R.id.control_section);
		v1.setVisibility(View.GONE);
		
		mControlSection = (RelativeLayout) findViewById(R.id.control_section);
		
		startButton = (Button) findViewById(R.id.runTrackingStartButton);
		stopButton = (Button) findViewById(R.id.runTrackingStopButton);
		
	    mMaximizedTopLayout = (RelativeLayout)findViewById(R.id.maximizedHeader);
	    
	    TextView v = (TextView) mMaximizedTopLayout.findViewById(R.id.title_text);
	    // The header title comes from the setting's display name.
	    v.setText(liveBarSetting.getDisplayName());
	    
	    ImageButton minimizeButton = (ImageButton) mMaximizedTopLayout.findViewById(R.id.minimizeButton);
	    minimizeButton.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View arg0) 
			{
				// Minimizing works only when the host is a LiveBarActivity; in any other context
				// the tap does nothing.
				if (getContext() instanceof LiveBarActivity)
					((LiveBarActivity)OldRunTrackerLiveBar.this.getContext()).doMinimize();
			}
	    });
		
		modeButton = (Button) findViewById(R.id.runTrackerModeButton);
		vf = (ViewFlipper) findViewById(R.id.runtracker_top);
		
		modeButton.setOnClickListener(onModeClick);
		startButton.setOnClickListener(onStartClick);
		stopButton.setOnClickListener(onStopClick);

		res = context.getResources();
		
		Button viewMyDaysButton = (Button) findViewById(R.id.viewMyDaysButton);
		viewMyDaysButton.setOnClickListener(onViewMyDaysClick);

		recordingStatusTotal = (TextView) findViewById(R.id.recordingStatusTotal);
		recordingStatusGps = (TextView) findViewById(R.id.recordingStatusGps);
		recordingStatusAverage = (TextView) findViewById(R.id.recordingStatusAvg);

		// Setup the monitor for the up/down arrows
		mUpDownArrows = (ImageView) findViewById(R.id.direction_arrows);

		ViewGroup gps = (ViewGroup)findViewById(R.id.runtracker_gpstab);
		ViewGroup total = (ViewGroup)findViewById(R.id.runtracker_totaltab);
		ViewGroup avg = (ViewGroup)findViewById(R.id.runtracker_avgtab);
		
		// Built once for all instances; see getFontResource.
		if(digitalFont == null)
            digitalFont = getFontResource(R.raw.digital_7,"digital_7");
		
		// Applies the font recursively to every TextView in the three tabs.
		applyTypeface(digitalFont, gps);
		applyTypeface(digitalFont, total);
		applyTypeface(digitalFont, avg);
		
	    // If raw GPS capture is enabled, then show the rawGPSBtn
	    if("true".equals(context.getString(R.string.capture_raw_gps)))
	    {
	    	// This button stays hidden unless the capture_raw_gps string resource is exactly true;
	    	// the click casts the context to Activity.
	    	Button btn = (Button) findViewById(R.id.rawGPSBtn);
	    	btn.setVisibility(View.VISIBLE);
	    	
			findViewById(R.id.rawGPSBtn).setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent intent = new Intent(getContext(), CaptureRawGPSDataActivity.class);
					((Activity)getContext()).startActivity(intent);
				}
			});
	    }
	    
        Log.d(TAG, "runtracker bind runTrackerService");
        
 		// Binding is asynchronous, so mService stays null until onServiceConnected runs.
 		bindRunTrackerService();		
 		
		Log.d(TAG, "runtracker bind runTrackerService End.");
		
		registerBatteryMonitors();
		// Battery icons show only while recording; serviceStateChanged switches them.
		setBatteryIconsVisible(false);
		
		// Hide the max speed column if configured
		findViewById(R.id.speedmax_column).setVisibility(showMaxSpeed() ? View.VISIBLE : View.GONE);
		
        // Net effect of these three calls: control section visible and header hidden.
        mMaximizedTopLayout.setVisibility(View.VISIBLE);
        mControlSection.setVisibility(View.VISIBLE);
        	
	    mMaximizedTopLayout.setVisibility(View.GONE);
	    
	    // Paired with deleteObserver in prepareForOnDestroy.
	    PelmeNoCache.sharedCache().addObserver(this);
	}
	
	/**
	 * Creates the list lazily. Duplicates are not filtered, so registering one monitor twice means
	 * unregisterBatteryMonitors calls its unregister twice.
	 */
	public void registerBatteryMonitor(IBatteryMonitor batteryMonitor)
	{
		if(batteryMonitors == null)
			batteryMonitors = new ArrayList<IBatteryMonitor>();
		
		batteryMonitors.add(batteryMonitor);
	}
	
	public void unregisterBatteryMonitors()
	{
		// Calls unregister on each icon monitor and on the battery-saver monitor, then drops both.
		// A later onResume, onParentResume or update builds a fresh BatteryMonitor.
		if(batteryMonitors != null)
		{
			for(IBatteryMonitor monitor: batteryMonitors)
				monitor.unregister();
			batteryMonitors.clear();
			batteryMonitors = null;
		}
		
		if(this.batteryMonitor != null)
			batteryMonitor.unregister();
		
		batteryMonitor = null;
	}
	
	private void registerBatteryMonitors()
	{
		// These casts need the three battery icon views in the layout to implement
		// IBatteryMonitor.
		IBatteryMonitor avgMonitor = (IBatteryMonitor)findViewById(R.id.avgBatteryIcon);
		registerBatteryMonitor(avgMonitor);
		
		IBatteryMonitor totalMonitor = (IBatteryMonitor)findViewById(R.id.totalBatteryIcon);
		registerBatteryMonitor(totalMonitor);
		
		IBatteryMonitor gpsMonitor = (IBatteryMonitor)findViewById(R.id.gpsBatteryIcon);
		registerBatteryMonitor(gpsMonitor);
	}
	
	private void displayUserMessage(String text)
	{
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(getContext(), text, duration);
		toast.show();
	}	
	
	/**
	 * Opens the my-days fragment only when the service is connected and not recording; otherwise
	 * the tap is ignored. The transaction goes on the back stack, so Back returns to this screen.
	 */
	private View.OnClickListener onViewMyDaysClick = new View.OnClickListener()
	{
		public void onClick(View v)  
		{
			if(mService != null && !mService.isRecording())
			{
	    		OldShowMyDaysFragment fragment = new OldShowMyDaysFragment();
	        	Bundle args = new Bundle();
	        	args.putString("title", "My Days");
	        	fragment.setArguments(args);
	        	
	        	FragmentManager fragmentManager = getFragment().getParentActivity().getSupportFragmentManager();
	        	fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, "").addToBackStack("ShowMyDays").commit();
			}
		}
	};
	
	private View.OnClickListener onStopClick = new View.OnClickListener()  {
		public void onClick(View v)  {
			toggleTracking();
			Log.e(TAG, "RunTracker stop button clicked");
			// The cache is marked as not running when recording has stopped or when toggleTracking
			// ended in binding.
			if(!mBound || !mService.isRecording())
				PelmeNoCache.sharedCache().setRunTrackerRunning(false);
		}
	};
	
	private View.OnClickListener onStartClick = new View.OnClickListener()  {
		public void onClick(View v)  {
			Log.e(TAG, "RunTracker start button clicked");
			// Uses the same toggle as the stop button; serviceStateChanged keeps exactly one of
			// the two buttons enabled.
			toggleTracking();
		}
	};
	
	private View.OnClickListener onModeClick = new View.OnClickListener()  
	{
		public void onClick(View v)  {
			if(vf != null)
				vf.showNext();
		}
	};
	
	/**
	 * Placeholder that resetDisplay writes into every stat and location field.
	 */
	private String NODATA = "--";

	
	/**
	 * Works depth-first. TextView children, including subclasses such as Button, get the typeface,
	 * and nested groups are recursed into. A null group or typeface does nothing.
	 */
	private void applyTypeface(Typeface typeface, ViewGroup viewGroup)
	{
		
		if(viewGroup != null && typeface != null) 
		{
		
			int count = viewGroup.getChildCount();
			
			for (int n = 0; n < count; ++n)
			{
			
				if (viewGroup.getChildAt(n) instanceof TextView)
				{
					TextView tv = (TextView)viewGroup.getChildAt(n);
					tv.setTypeface(typeface);
					
				}
				else if (viewGroup.getChildAt(n) instanceof ViewGroup)
				{
					ViewGroup vg = (ViewGroup)viewGroup.getChildAt(n);
					applyTypeface(typeface, vg);
				}
			}
		}
	}
	

	/**
	 * Opens the system location-source settings; the context must be an Activity.
	 */
	private void launchGPSOptions() 
    {
       Intent gpsOptionsIntent = new Intent(
                 android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
       ((Activity)getContext()).startActivity(gpsOptionsIntent);
    }
    
    /**
     * Not cancelable, so the user must choose either yes, which opens settings, or no.
     */
    private void showGpsStartDialog() 
    {
    		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    		builder.setMessage(getContext().getString(R.string.runtracker_gps_disabled))
    			   .setCancelable(false)
    			   .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() 
    			   {
    				   public void onClick(DialogInterface dialog, int id) 
    				   {
    					   launchGPSOptions();
    				   }
    			   })
    			   .setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() 
    			   {
    				   public void onClick(DialogInterface dialog, int id) 
    				   {
    					   dialog.cancel();
    				   }
    			   });
    		AlertDialog alert = builder.create();
    		alert.show();
    }
	
	/**
	 * Starts or stops tracking, binding the service first if needed
	 */
	private void toggleTracking()
	{
		// When unbound, the request is remembered and binding starts; the connection callback
		// later calls back in. When bound but GPS is off, only the dialog is shown and nothing
		// starts.
		if(mBound)
		{
			Log.d(TAG, "GPSTracking Toggling tracking mBound is true");
			if (!isGpsOn())
	          {
				Log.d(TAG, "GPSTracking  mGpsEnabled == NO");
	           showGpsStartDialog();
	          }
	     else 
	     {
				Log.d(TAG, "GPSTracking  mGpsEnabled == YES");
	    	    // The first toggle on a service that has not been started starts it, enables its
	    	    // GPS and marks the cache running; this branch does not call startRecording. Later
	    	    // toggles switch recording on and off.
	    	    if(mService.isStarted() == false)
	    	    {
	    	    	Log.d(TAG, "GPSTracking Starting the Service from RunTrackerLiveBar");
	    			// Starting the service, in addition to binding it, lets it run on after
	    			// unbindService; prepareForOnDestroy stops it only when not recording.
	    			getContext().startService(mServiceIntent);
	    			mService.setGpsEnable(true);
	    			retrieveGpsStatusInfo();
	    			PelmeNoCache.sharedCache().setRunTrackerRunning(true);
	    		}
	    	    else
	    	    {
	    	    	Log.d(TAG, "GPSTracking mService is started");
	        		if(mService.isRecording())
	        		{
	        			Log.d(TAG, "GPSTracking mService is recording, stop recording now");
	        			mService.stopRecording();
	        			// Stops the once-a-second elapsed-time poll.
	        			if (mPollThread != null)
	        	        	mPollThread.cancel(true);
	    		
	        			// Display the correct 'save complete' message
	        			if(mService.hasRecordData())
	        				showSavedDialog();
	        			else
	        				showNoDataDialog();
	        		}
	        		else
	        		{
	        			Log.d(TAG, "GPSTracking mService is not recording, start recording now");
	        			mService.startRecording();
	        			PelmeNoCache.sharedCache().setRunTrackerRunning(true);
	        		}
	    	    }
	    		
	         }	
		}
		else
		{
			Log.d(TAG, "GPSTracking Toggling tracking mBound is false, binding service now");
			
			mShouldStartRecordingImmediately = true;
					
	        bindRunTrackerService();		
		}
		
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the icons' layout space.
	 */
	private void setBatteryIconsVisible(boolean visible) {
		BatteryIcon batteryIconGps = (BatteryIcon)findViewById(R.id.gpsBatteryIcon);
		BatteryIcon batteryIconTotal = (BatteryIcon)findViewById(R.id.totalBatteryIcon);
		BatteryIcon batteryIconAvg = (BatteryIcon)findViewById(R.id.avgBatteryIcon);
		
		if(visible){
			batteryIconGps.setVisibility(View.VISIBLE);
			batteryIconTotal.setVisibility(View.VISIBLE);
			batteryIconAvg.setVisibility(View.VISIBLE);
		}
		else{
			batteryIconGps.setVisibility(View.INVISIBLE);
			batteryIconTotal.setVisibility(View.INVISIBLE);
			batteryIconAvg.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Shows a dialog message to indicate that tracking was saved
	 */
	private void showSavedDialog()
	{
	
		// Skips the dialog while the activity is finishing; the context must be an Activity or the
		// cast throws.
		if(!((Activity)getContext()).isFinishing()) 
		{
			new AlertDialog.Builder(getContext())
	        		.setTitle(getContext().getString(R.string.runtracker_track_saved))
	        		.setMessage(getContext().getString(R.string.runtracker_tap_my_days))
	        		.setCancelable(true)
	        		.setPositiveButton(getContext().getString(R.string.ok), null)
	        		.show();
		}
	}
	
	/**
	 * Shows a dialog message to indicate that no track data was recorded
	 */
	private void showNoDataDialog()
	{
		if(!((Activity)getContext()).isFinishing())
		{
			new AlertDialog.Builder(getContext())
	        		.setTitle(getContext().getString(R.string.runtracker_empty_track))
	        		.setMessage(getContext().getString(R.string.runtracker_no_track_data))
	        		.setCancelable(true)
	        		.setPositiveButton(getContext().getString(R.string.ok), null)
	        		.show();
		}
	}
	
	/**
	 * Shows a dialog message to indicate that the user should consider stopping the track
	 * since they have gone outside the resort
	 */
	private void showOutResortDialog()
	{
		if(!((Activity)getContext()).isFinishing())
		{
			
			// Falls back to Resort when the shared cache, its settings or the resort GPS info is
			// null.
			String resortName = "Resort";
			if( (PelmeNoCache.sharedCache() == null) ||
				(PelmeNoCache.sharedCache().getAppSettings() == null) ||
				(PelmeNoCache.sharedCache().getAppSettings().getReortGpsInfo() == null) )
			{
			}
			else
			{
				resortName = PelmeNoCache.sharedCache().getAppSettings().getReortGpsInfo().getDisplayName();
			}
			
			new AlertDialog.Builder(getContext())
	        		.setTitle(getContext().getString(R.string.runtracker_outside_rescort_title))
	        		.setMessage(getContext().getString(R.string.runtracker_outside_rescort_message, resortName))
	        		.setCancelable(true)
	        		.setPositiveButton(getContext().getString(R.string.runtracker_outside_rescort_continue), null)
	        		.setNegativeButton(R.string.runtracker_outside_rescort_stop, new DialogInterface.OnClickListener() 
	        		{
	        			public void onClick(DialogInterface dialog, int which) 
	        			{
	        				// The stop choice takes the same toggle path as the stop button.
	        				toggleTracking();
	        				Log.e(TAG, "RunTracker stop since out of resort");
	        				if(!mBound || !mService.isRecording())
	        					PelmeNoCache.sharedCache().setRunTrackerRunning(false);
	        			}
	        		})
	        		.show();
		}
	}
	
	/**
	 * Runs on mHandler's thread once per UI_UPDATE_TIME and writes HH:MM:SS to all three status
	 * labels.
	 */
	private void pollService()
	{
		// Get the elapsed time and set as the string for the status indicator
		setRecordingStatusIndicator(getTotalTime_formatted());
	}
	
	/**
	 * Needs a connected service; the flags it reads are the baseline that onChanged compares
	 * against.
	 */
	private void retrieveGpsStatusInfo()
	{
		mGpsEnabled = mService.isGpsEnabled();
		mOutOfService = mService.isOutOfService();
	}
	
	/** return if GPS is enabled by user*/
	private boolean isGpsOn() {
		// First looks up the best enabled provider for fine accuracy with altitude and speed, and
		// returns false if there is none. Otherwise the answer is whether the GPS provider itself
		// is enabled, whichever provider was chosen.
		LocationManager lm = (LocationManager) getContext().getSystemService( Context.LOCATION_SERVICE);	

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(true);
		criteria.setSpeedRequired(true);
		criteria.setCostAllowed(true);
		
		String provider = lm.getBestProvider(criteria, true);
		
		if (provider == null || provider.equals(""))
	          return false;
		else 
		{
	        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}
	}
	

	
	private void setRecordingStatusIndicator(String s)
	{
		recordingStatusTotal.setText(s);
		recordingStatusGps.setText(s);
		recordingStatusAverage.setText(s);
	}
	
	/**
	 * Enabled buttons get enableImage and disabled ones disableImage. It is always called as a
	 * pair with opposite flags, so start and stop are never enabled together.
	 */
	private void toggleButton(Button b, boolean enable, int enableImage, int disableImage){
		
		b.setEnabled(enable);
		if(enable){
			b.setBackgroundDrawable(res.getDrawable(enableImage));
		}
		else{
			b.setBackgroundDrawable(res.getDrawable(disableImage));
		}
	}
	
	/**
	 * Writes NODATA into every field, shows the flat arrows, and passes -1 so the GPS signal icons
	 * are hidden.
	 */
	private void resetDisplay()
	{		
		TextView tv;
		
		tv = (TextView) findViewById(R.id.speedmax);
		tv.setText(NODATA);
		
		tv = (TextView) findViewById(R.id.totalvertical);
		tv.setText(NODATA);
		
		tv = (TextView) findViewById(R.id.totaldistance);
		tv.setText(NODATA);
		
		tv = (TextView) findViewById(R.id.totalruns);
		tv.setText(NODATA);

		tv = (TextView) findViewById(R.id.avgruns);
		tv.setText(NODATA);
		
		tv = (TextView) findViewById(R.id.avgspeed);
		tv.setText(NODATA);
		
		tv = (TextView) findViewById(R.id.avgRunDescent);
		tv.setText(NODATA);
		
		tv = (TextView) findViewById(R.id.latitude);
		tv.setText(NODATA);
		
		tv = (TextView) findViewById(R.id.longitude);
		tv.setText(NODATA);
		
		tv = (TextView) findViewById(R.id.accuracy);
		tv.setText(NODATA);
		
		tv = (TextView) findViewById(R.id.altitude);
		tv.setText(NODATA);	
		
		updateUpDownArrows(TrackSegmentEntity.TrackSegmentType.UNKNOWN);
		
		updateGpsSignalStrengthIcon(-1);
	}
	
	/**
	 * ASCENT and DESCENT get their arrows; UNKNOWN and any other type show flat.
	 */
	private void updateUpDownArrows(TrackSegmentEntity.TrackSegmentType trackSegmentType)
	{
		switch(trackSegmentType) 
		{
			case ASCENT:
				mUpDownArrows.setImageResource(R.drawable.verttracker_direction_up);
				break;
				
			case DESCENT:
				mUpDownArrows.setImageResource(R.drawable.verttracker_direction_down);
				break;
	
			default:
				mUpDownArrows.setImageResource(R.drawable.direction_flat);
				break;
		}
	}

	/**
	 * Patterns made only of # drop trailing zeros and round half-even. For example, 12.34 stays
	 * 12.34 with toFourPlaces, 5.0 shows as 5 with toOnePlace, and 2.5 shows as 2 with toInteger.
	 */
	DecimalFormat toFourPlaces = new DecimalFormat("#.####");
	DecimalFormat toOnePlace = new DecimalFormat("#.#");
	DecimalFormat toInteger = new DecimalFormat("#");
	
	/**
	 * Needs a connected service and loaded app settings. Each value goes through ConversionFactors
	 * to metric or imperial according to isUseMetric.
	 */
	private void updateTotalDisplay()
	{		
		
		boolean useMetric = PelmeNoCache.sharedCache().getAppSettings().isUseMetric();
		
		Log.d(TAG, "RunTrackerLiveBar onChanged() mService="+mService);
		Log.d(TAG, "RunTrackerLiveBar onChanged() getTotalMaxSpeed"+mService.getTotalMaxSpeed());
		double totalMaxSpeed 	  = ConversionFactors.kph_or_mph(useMetric, mService.getTotalMaxSpeed());
		Log.d(TAG, "RunTrackerLiveBar onChanged() getTotalVertical"+mService.getTotalVertical());
		double totalVertical 	  = ConversionFactors.m_or_feet(useMetric,  mService.getTotalVertical());
		Log.d(TAG, "RunTrackerLiveBar onChanged() getTotalDistance"+mService.getTotalDistance());
		double totalLength 		  = ConversionFactors.km_or_miles(useMetric, mService.getTotalDistance());
		Log.d(TAG, "RunTrackerLiveBar onChanged() getTotalAvgSpeed"+mService.getTotalAvgSpeed());
		double totalAvgSpeed 	  = ConversionFactors.kph_or_mph(useMetric, mService.getTotalAvgSpeed());
		Log.d(TAG, "RunTrackerLiveBar onChanged() getAvgVertical"+mService.getAvgVertical());
		double totalAvgRunDescent = ConversionFactors.m_or_feet(useMetric, mService.getAvgVertical());
			     
		
		TextView tv;
		
		tv = (TextView) findViewById(R.id.speedmax);
		tv.setText(toInteger.format(totalMaxSpeed));
		
		tv = (TextView) findViewById(R.id.totalvertical);
		tv.setText(toInteger.format(totalVertical));
		
		tv = (TextView) findViewById(R.id.totaldistance);
		tv.setText(toOnePlace.format(totalLength));
		
		tv = (TextView) findViewById(R.id.totalruns);
		// The totals page and the averages page both show the run count.
		tv.setText(toInteger.format(mService.getRunCount()));

		tv = (TextView) findViewById(R.id.avgruns);
		tv.setText(toInteger.format(mService.getRunCount()));
		
		tv = (TextView) findViewById(R.id.avgspeed);
		tv.setText(toInteger.format(totalAvgSpeed));
		
		tv = (TextView) findViewById(R.id.avgRunDescent);
		tv.setText(toInteger.format(totalAvgRunDescent));
		
		// The up/down arrow indicator
		updateUpDownArrows(mService.getUpOrDown());
	}
	
	private String getTotalTime_formatted()
	{
		long totalSeconds;
		int hours, seconds, minutes;
		
		// Dividing by 1000 drops the milliseconds. For example, 3,725,400 ms gives 3725 s, which
		// is "01:02:05". Hours do not wrap at 24, so 90,000 s gives "25:00:00".
		totalSeconds = mService.getTotalTime() / 1000;
		
		// Minutes and seconds come from remainders, so each stays within 0 to 59.
		hours = (int) (totalSeconds / 3600);
		minutes = (int) ((totalSeconds % 3600) / 60);
		seconds = (int) (totalSeconds % 60);
		
		return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}
	
	/**
	 * Signal strength is the lock threshold divided by the current accuracy, used only when the
	 * accuracy is below the threshold; otherwise it stays 0. For example, a threshold of 20 with
	 * an accuracy of 5 gives 4, the top icon. If no location exists yet, the fields keep their
	 * previous text.
	 */
	private void updateGPSDisplay()
	{
		try
		{
		    boolean useMetric = PelmeNoCache.sharedCache().getAppSettings().isUseMetric();
		    
		    double gpsSignalStrength = 0;
		    int minGoodHorizontalAccuracy = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getGpsLockHorizontalAccuracy();

	        if(mService.getLastKnownLocation().hasAccuracy() && 
	           mService.getLastKnownLocationAccuracy() < minGoodHorizontalAccuracy)
	        {
			    gpsSignalStrength = minGoodHorizontalAccuracy / mService.getLastKnownLocationAccuracy();
	        }
		    updateGpsSignalStrengthIcon(gpsSignalStrength);
		    
		    
			TextView tv;
			
			tv = (TextView) findViewById(R.id.latitude);
			tv.setText(toFourPlaces.format(mService.getLastKnownLocationLatitude()));
			
			tv = (TextView) findViewById(R.id.longitude);
			tv.setText(toFourPlaces.format(mService.getLastKnownLocationLongitude()));	
			
			tv = (TextView) findViewById(R.id.accuracy);
			// Accuracy gets an m or ft suffix; altitude is shown without a unit.
			tv.setText(toInteger.format(ConversionFactors.m_or_feet(useMetric, mService.getLastKnownLocationAccuracy())) + (useMetric?getContext().getString(R.string.m):getContext().getString(R.string.ft)));
			
			tv = (TextView) findViewById(R.id.altitude);
			tv.setText(toInteger.format(ConversionFactors.m_or_feet(useMetric, mService.getLastKnownLocationAltitude())));			
		}
		catch( NullPointerException e)
		{
			// no location data available yet
		}
	}
	
	/**
	 * Applies the same strength to the icon on each of the three pages.
	 */
	private void updateGpsSignalStrengthIcon(double gpsSignalStrength)
	{
		
    	updateGpsSignalStrengthIcon(gpsSignalStrength, R.id.avgGpsSignal);
    	updateGpsSignalStrengthIcon(gpsSignalStrength, R.id.gpsGpsSignal);
    	updateGpsSignalStrengthIcon(gpsSignalStrength, R.id.totalGpsSignal);
	}
	
	private void updateGpsSignalStrengthIcon(double gpsSignalStrength, int gpsIconId)
	{
		ImageView gpsSignalStrengthIcon = (ImageView) findViewById(gpsIconId);
	    // A negative value means unknown and hides the icon. Below 1 shows level 0, up to 1.5
	    // level 1, up to 2 level 2, and anything higher level 3. For example, 1.5 gives level 1,
	    // and 0 (accuracy not better than the threshold) gives level 0.
	    if (gpsSignalStrength < 0)
	    {
	    	// not known
	    	gpsSignalStrengthIcon.setVisibility(View.INVISIBLE);
	    }
	    else
	    {
	    	gpsSignalStrengthIcon.setVisibility(View.VISIBLE);
	    	
		    if (gpsSignalStrength < 1)
		    {
		    	gpsSignalStrengthIcon.setImageResource(R.drawable.verttracker_gps_0);
		    }
		    else if (gpsSignalStrength <= 1.5)
		    {
		    	gpsSignalStrengthIcon.setImageResource(R.drawable.verttracker_gps_1);
		    }
		    else if (gpsSignalStrength <= 2)
		    {
		    	gpsSignalStrengthIcon.setImageResource(R.drawable.verttracker_gps_2);
		    }
		    else 
		    {
		    	gpsSignalStrengthIcon.setImageResource(R.drawable.verttracker_gps_3);
		    }
	    }
	}
	
	/**
	 * Shows the header and controls before the base transition; minimizing hides both.
	 */
	@Override
	public boolean transitionToMaximized()  {
		mMaximizedTopLayout.setVisibility(View.VISIBLE);
		mControlSection.setVisibility(View.VISIBLE);
		return super.transitionToMaximized();
	}
	
	@Override
	public boolean transitionToMinimized()  {
		mMaximizedTopLayout.setVisibility(View.GONE);
		mControlSection.setVisibility(View.GONE);
		return super.transitionToMinimized();
	}

	@Override
	public int getDefaultIconResourceId() {
		return R.drawable.verttracker_menu_icon_verttrack;
	}
	
	//-------------------------------------------------
	// Service Related Callbacks
	//-------------------------------------------------
	
	private void serviceStateChanged()
	{
		// Maps the service's recording flag onto the buttons, status text, battery icons, flipper
		// background, poll schedule and the cache's running flag. It runs on connect and on the
		// start and stop callbacks.
		boolean isRecording = mService.isRecording();
		
		Log.d(TAG, "Is recording: " + isRecording);
		Log.d(TAG, "toggle tracking button toggle");

        toggleButton(startButton, !isRecording, R.drawable.verttracker_button_record_enabled, R.drawable.verttracker_button_record_down);
	    toggleButton(stopButton, isRecording, R.drawable.verttracker_button_stop_enabled, R.drawable.verttracker_button_stop_down);
		
	    if(isRecording)
	    {
	    	setRecordingStatusIndicator(getContext().getString(R.string.on));
	    	setBatteryIconsVisible(true);
	    	// Any earlier schedule is cancelled before a new one starts.
	    	if(!mThreadExecutor.getQueue().contains(mPollTask))
			{
				  if(mPollThread != null)
					  mPollThread.cancel(true);
				  mPollThread = mThreadExecutor.scheduleAtFixedRate(mPollTask, 0, UI_UPDATE_TIME, TimeUnit.MILLISECONDS);
			}
	    	vf.setBackgroundResource(R.drawable.verttracker_gps_display_background_lit);
	    	PelmeNoCache.sharedCache().setRunTrackerRunning(true);
	    }
	    else
	    {
	    	setRecordingStatusIndicator(getContext().getString(R.string.off));
	    	setBatteryIconsVisible(false);
	    	vf.setBackgroundResource(R.drawable.gps_display_background);
			// When not recording, every stat field is cleared to NODATA.
			resetDisplay();
			PelmeNoCache.sharedCache().setRunTrackerRunning(false);
	    }

	}
	
	
	@Override
	public void onResortGpsCheck(boolean in) 
	{
		// Only leaving the resort prompts; being inside does nothing.
		if (!in)
			showOutResortDialog();
	}

	@Override
	public void onStarted()
	{
		Log.d(TAG, "onStarted:");
		
        serviceStateChanged();
		
	}

	@Override
	public void onStopped()
	{
		Log.d(TAG, "onStopped:");
		// Order matters for the icons: the last resetDisplay passes -1, so they end hidden after
		// the 0 set just before.
		serviceStateChanged();
		updateGpsSignalStrengthIcon(0);
		resetDisplay();
	}
	
	@Override
	public void onChanged()
	{
		Log.d(TAG, "RunTrackerLiveBar onChanged()");
		// The old flags are captured before retrieveGpsStatusInfo overwrites them, so only a
		// change since the last callback counts.
		boolean oldGpsEnabled = mGpsEnabled;
		boolean oldOutOfService = mOutOfService;
		
		retrieveGpsStatusInfo();
	
		if(mService.isRecording())
		{
			Log.d(TAG, "RunTrackerLiveBar onChanged() isRecording");
			//gps status changes - look for gps out of service, gps disabled
			if(!oldOutOfService && mOutOfService)
			{
				Log.d(TAG, "RunTrackerLiveBar onChanged() went out of service");
				// Going out of service while recording is handed to toggleTracking, whose checks
				// decide whether recording stops or the GPS dialog appears.
				toggleTracking();
				
				displayUserMessage(getContext().getString(R.string.runtracker_gps_out));  
			}
			
			// Recording is stopped directly here, because toggleTracking with GPS off would only
			// show the enable dialog. Both this check and the out-of-service check can fire in one
			// call.
			if(oldGpsEnabled && !mGpsEnabled)
			{
				Log.d(TAG, "RunTrackerLiveBar onChanged() gps has been disabled");
				//stop recording
				if(mBound)
				{
					
					if(mService.isRecording())
		    		{
						Log.d(TAG, "GPSTracking mService is recording, stop recording now");
		    			mService.stopRecording();
		    			if (mPollThread != null)
		    	        	mPollThread.cancel(true);
		    			 
		    			// Display the correct 'save complete' message
		    			if(mService.hasRecordData())
		    				showSavedDialog();
		    			else
		    				showNoDataDialog();
		    		} 
				}
				// The toast shows even if nothing was recording by this point.
				displayUserMessage(getContext().getString(R.string.runtracker_gps_disabled_stopped));
			}
		}
				
		Log.d(TAG, "RunTrackerLiveBar onChanged() updateTotalDisplay()");
		
		// Stats and location are refreshed on every change, whether or not recording is on.
		updateTotalDisplay();
		updateGPSDisplay();
	}

	@Override
	public boolean isTabLiveBar() {
		// Not a tabbed bar, so both tab-name methods return null.
		return false;
	}

	@Override
	public String getTabName() 
	{
		return null;
	}

	@Override
	public String getSelectedTabName() 
	{
		return null;
	}

	
	/**
	 * Does the same battery-saver refresh as onResume, but reads preferences through the
	 * activity's base context and calls the base class last.
	 */
	@Override
	public void onParentResume(LiveBarActivity activity)
	{	
		boolean powerMgtOn = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext()).getBoolean("BATTERY_SAVER", false);
		Log.d(TAG, "onParentResume(): powerMgtOn="+powerMgtOn);
		
		if(batteryMonitor == null)
			batteryMonitor = new BatteryMonitor(powerMgtOn);
		else
			batteryMonitor.setCheckLevel(powerMgtOn);
		
		// refresh UI
		if (mService != null) {
			mService.refreshUI();
		}
		
		super.onParentResume(activity);
	}
	
	/**
	 * Loads the font from fonts/<name>.raw under external storage when that file exists. Otherwise
	 * it copies the raw resource there, builds the typeface from the copy and deletes the file. It
	 * returns null if the directory cannot be created, or if the copy fails with an IOException.
	 */
	private Typeface getFontResource(int fontResource, String fontName)
	{
		Typeface typeface = null;
		
		String fontsPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fonts";
		String appFontPath = fontsPath + "/" + fontName + ".raw";
		
		File fontFile = new File(appFontPath);
		
		if(fontFile.exists())
		{
			typeface = Typeface.createFromFile(appFontPath);
		}
		else
		{
			InputStream ins = this.getResources().openRawResource(fontResource);

			File fontsDir = new File(fontsPath);
			
			if(!fontsDir.exists())
				if(!fontsDir.mkdirs())
				{
					closeQuietly(ins);
					return null;
				}

			BufferedOutputStream bos = null;
			try {
				// The buffer size comes from available(), and the loop writes until read returns a
				// count of zero or less.
				int size = ins.available();

				byte[] buffer = new byte[size];
				
				// Copy the raw font resource to a file so it can be loaded as a typeface
				bos = new BufferedOutputStream(new FileOutputStream(appFontPath));

				int bufferSize;
				while((bufferSize = ins.read(buffer)) > 0)
				{
					bos.write(buffer, 0, bufferSize);
				}

				// Closed before createFromFile so the whole file is on disk; the closeQuietly in
				// finally covers the exception path.
				bos.close();
				
				typeface = Typeface.createFromFile(appFontPath);
				
				File f = new File(appFontPath);
				// Deleting the copy right after loading means the next load repeats the copy
				// unless the delete failed.
				f.delete();
		        
		    } catch (IOException e) {
		    	Log.e(TAG, "IOException", e);
		    } finally {
		    	closeQuietly(bos);
		    	closeQuietly(ins);
		    }
		}
		
	    return typeface;
		
	}

	/**
	 * Null is ignored, and close failures are only logged.
	 */
	private static void closeQuietly(Closeable c)
	{
		if(c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			Log.e(TAG, "IOException", e);
		}
	}

	/**
	 * Inverts the hide-max-speed setting; needs the shared cache's settings to be present.
	 */
	private static boolean showMaxSpeed()
	{
		return !PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().isHideMaxSpeed();
	}

	/**
	 * Registers a battery-change receiver only while checkLevel is true. When the receiver reports
	 * under 20 percent, a running recording is stopped and reported.
	 */
	private class BatteryMonitor implements IBatteryMonitor
	{
		private static final String TAG = "BatteryMonitor";
		BroadcastReceiver batteryBroadcastReceiever;
		
		public BatteryMonitor(boolean checkLevel)
		{
			Log.d(TAG, "BatteryMonitor(): checkLevel="+checkLevel);
			
			// Starting with false calls unregister, which with no receiver only leaves the field
			// null.
			if(checkLevel)
				intializeBatteryMonitor();
			else
				unregister();
		}
		
		public void setCheckLevel(boolean checkLevel)
		{
			Log.d(TAG, "setCheckLevel(): checkLevel="+checkLevel);
			if(checkLevel)
			{
				// Keeps at most one receiver; a repeated true call leaves the existing one in
				// place.
				if(batteryBroadcastReceiever == null)
					intializeBatteryMonitor();
			}
			else
			{
				unregister();
			}
		}
		
		private void intializeBatteryMonitor()
		{
			Log.d(TAG, "intializeBatteryMonitor()");
			batteryBroadcastReceiever = new BroadcastReceiver()
			{
				public void onReceive(Context c, Intent i)
				{
					int currentLevel=i.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
					int scale=i.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
					Log.d(TAG, "Received battery update. Level = " + currentLevel + " and scale = " + scale);
					// The percentage uses integer arithmetic. Level 19 of scale 100 gives 19 and
					// stops; 40 of 200 gives 20 and does not. A missing level defaults to 0, which
					// counts as low.
					int percent = currentLevel*100/scale;
					if(percent < 20)
					{
						stopForBatterySavings();
					}
				}
			};
			// ACTION_BATTERY_CHANGED is sticky, so the receiver also gets the current state right
			// after registering, and a battery already low stops recording at once.
			getContext().registerReceiver(batteryBroadcastReceiever, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			
		}
		
		/**
		 * Follows toggleTracking's stop steps and also clears the cache's running flag; does
		 * nothing when unbound or not recording.
		 */
		private void stopForBatterySavings()
		{
			if(mBound)
    		{
				if(mService.isRecording())
    			{
	    			mService.stopRecording();
	    			
	    			if (mPollThread != null)
	    	        	mPollThread.cancel(true);
	    			
	    			// Display the correct 'save complete' message
	    			if(mService.hasRecordData())
	    				showSavedDialog();
	    			else
	    				showNoDataDialog();
	    			
	    			PelmeNoCache.sharedCache().setRunTrackerRunning(false);
	    		} 
    		}
		}

		@Override
		public void unregister() {
			Log.d(TAG, "unregister()");
			// The field is set to null afterwards, so a later setCheckLevel(true) registers again
			// and a repeated unregister does nothing.
			if(batteryBroadcastReceiever != null)
			{
				getContext().unregisterReceiver(batteryBroadcastReceiever);
			}
			
			batteryBroadcastReceiever = null;
		}

	}

	/**
	 * Handles only the BATTERY_SAVER_UPDATED notice: it rereads the preference and creates or
	 * switches the monitor to match. Null and any other data are ignored.
	 */
	@Override
	public void update(Observable observable, Object data) 
	{
		if(data != null)
		{
			if("BATTERY_SAVER_UPDATED".equals(data))
			{
				boolean powerMgtOn = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("BATTERY_SAVER", false);
				Log.d(TAG, "onupdate: powerMgtOn="+powerMgtOn);
				
				if(batteryMonitor == null)
					batteryMonitor = new BatteryMonitor(powerMgtOn);
				else
					batteryMonitor.setCheckLevel(powerMgtOn);

			}
		}
		
	}

}
