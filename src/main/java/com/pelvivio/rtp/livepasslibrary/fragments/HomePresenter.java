/*
 * Connects a home screen to two bound services, one for day synchronization and one for run
 * tracking, and stops a running track when the battery runs low. The constructor binds both
 * services; their connections set daysSyncService and runTrackService once the system connects,
 * and every call into them first checks the bound flag and a non-null reference. onResume
 * registers for EventBus events, sets up the battery monitor from the BATTERY_SAVER preference,
 * and checks whether the sync service was stopped by the system. onPause leaves the bus, and
 * onDestroy removes the monitor and unbinds both services. Results reach the user through the
 * IHomeView dialogs.
 */
package com.pelvivio.rtp.livepasslibrary.fragments;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.fragments.settings.BatteryEvent;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.dalnetix.pelmeno.android.IBatteryMonitor;
import com.dalnetix.pelmeno.android.runtracker.service.DaysSynchronizedService;
import com.dalnetix.pelmeno.android.runtracker.service.RunTrackerService;

import de.greenrobot.event.EventBus;

public class HomePresenter
{
    private static final String LOGTAG = "HomePresenter";

	/**
	 * Battery percentage at or below which a running track is stopped.
	 */
	public static int BATTERY_SAFE_PERSENT = 20;

    private IHomeView view;
	
	private DaysSynchronizedService daysSyncService = null;
	private boolean isBindDaysSyncService;
	private Intent daysSyncServcieIntent;
	
	private boolean isBindRunTrackService = false;
	private Intent runTrackServiceIntent;
	private RunTrackerService runTrackService; 

	
	private BatteryMonitor batteryMonitor;
	
    /**
     * Binding is asynchronous. daysSyncService stays null until connected, and
     * performDaysSynchronize and retryGetDaysSummary do nothing until then.
     */
    public HomePresenter(IHomeView view) {
    	
    	this.view = view;
        bindDaysService();
        bindRunTrackerService();
    	
    }

	private void checkIfDaysSyncServiceTerminateBySystem() {
		Log.d(LOGTAG, "DaysSynchronizedService check if days service stopped by system");
		// Runs only once the sync connection has delivered the service.
		if (isBindDaysSyncService && daysSyncService != null) {
			stopIfDaysSyncServiceTerminatedBySystem();
		}
	}

	private void stopIfDaysSyncServiceTerminatedBySystem() {
		// A sync the system cut off is stopped, and the user is asked to retry;
		// retryGetDaysSummary then runs all tasks again.
		if (daysSyncService.isStoppedBySystem()) {
			daysSyncService.stop();
			Log.d(LOGTAG, "DaysSynchronizedService stopped by system, and now alert for retry");
			view.showContinueAlert(
					"Error", 
					"We were unable to complete your sync. Please try again."
					);
		}
	}

	public void retryGetDaysSummary() {
		if (isBindDaysSyncService && daysSyncService != null) {
			daysSyncService.performAllTasks();
		}
	}

	public void performDaysSynchronize() {
		if (isBindDaysSyncService && daysSyncService != null) {
			daysSyncService.performAllTasks();
		}
	}
	
	public void performIgnoreDaysSynchronize() {
		if (isBindDaysSyncService && daysSyncService != null) {
			daysSyncService.resetSystem();
		}
	}
	
	/**
	 * Acts only while recording. It clears the shared running flag, then picks the dialog by
	 * whether any track data was recorded.
	 */
	private void stopRunTrackerBySavingBattery(){
		Log.d(LOGTAG,"BatteryMonitor stopRunTrackerBySavingBattery");
		if(isBindRunTrackService && runTrackService != null && runTrackService.isRecording()){
			runTrackService.stopRecording();
			PelmeNoCache.sharedCache().setRunTrackerRunning(false);
			if (runTrackService.hasRecordData()) {
				view.showEndingTrackDialog();
			} else {
				view.showEndingTrackDialogWithoutData();
			}
		}
	}

	public void onResume() {
		EventBus.getDefault().register(this);

		registerBatteryMonitors();
        // A connected service is checked for a system stop; with no service yet, binding is
        // requested again.
        if (daysSyncService != null) {
        	stopIfDaysSyncServiceTerminatedBySystem();
        } else {
        	bindDaysService();
        }

	}

	public void onPause() {
		EventBus.getDefault().unregister(this);
	}

	public void onDestroy() {
		unregisterBatteryMonitors();
		unbindRunTrackerService();
		unbindDaysService();
	}

	private void registerBatteryMonitors() {
		// The BATTERY_SAVER preference is read on each resume and defaults to false, so
		// low-battery checks are off unless it is enabled.
		boolean shouldCheckBatterSavesLevel = PreferenceManager.getDefaultSharedPreferences(view.getAppContext()).getBoolean("BATTERY_SAVER", false);
		Log.d(LOGTAG,"BatteryMonitor onParentResume(): powerMgtOn="+shouldCheckBatterSavesLevel);
		if (batteryMonitor == null) {
			batteryMonitor = new BatteryMonitor(shouldCheckBatterSavesLevel);
		} else {
			batteryMonitor.setCheckLevel(shouldCheckBatterSavesLevel);
		}
	}
	private void unregisterBatteryMonitors() {
		if (batteryMonitor != null) batteryMonitor.unregister();
		batteryMonitor = null;
	}

	/**
	 * EventBus delivers this on the main thread between onResume and onPause; turning saving off
	 * drops the monitor entirely, and turning it on recreates it.
	 */
	public void onEventMainThread(BatteryEvent batteryEvent) {
		if (batteryEvent != null) {
			Log.d(LOGTAG, "BatteryMonitor BatteryEvent " + batteryEvent.isSaveBattery());
			if (batteryEvent.isSaveBattery()) {
				registerBatteryMonitors();
			} else {
				unregisterBatteryMonitors();
			}
		}
	}



    private ServiceConnection serviceConnection = new ServiceConnection()
    { 
    	   @Override public 
    	   void onServiceConnected(ComponentName name, IBinder service)
    	   { 
    		   DaysSynchronizedService.LocalBinder binder = (DaysSynchronizedService.LocalBinder)service; 
    		   // Connects the sync service and immediately checks whether the system stopped a
    		   // sync while the screen was away.
    		   daysSyncService = binder.getService(); 
    		   isBindDaysSyncService =true; 
    		   checkIfDaysSyncServiceTerminateBySystem();
    		} 
    	   @Override public 
    	   void onServiceDisconnected(ComponentName name)
    	   {
    		   // Clearing both makes every sync call a no-op until the service connects again.
    		   daysSyncService =null; 
    		   isBindDaysSyncService =false;
    		} 
    	}; 

    private ServiceConnection runTrackServiceConnection = new ServiceConnection()
    { 
    	   @Override 
    	   public void onServiceConnected(ComponentName name, IBinder service)
    	   { 
    		   RunTrackerService.LocalBinder binder = (RunTrackerService.LocalBinder)service; 
    		   runTrackService = binder.getService(); 
    		   isBindRunTrackService =true; 
    		   Log.d(LOGTAG,"RunTrackService binded");
    		} 
    	   
    	   @Override public 
    	   void onServiceDisconnected(ComponentName name)
    	   {
    		   isBindRunTrackService =false;
    		} 
    	}; 

    private void bindDaysService(){
        daysSyncServcieIntent = new Intent(view.getAppContext(), DaysSynchronizedService.class); 
		view.getAppContext().bindService(daysSyncServcieIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
    private void unbindDaysService(){
		view.getAppContext().unbindService(serviceConnection);	
    }
    
    private void bindRunTrackerService(){
        runTrackServiceIntent = new Intent(view.getAppContext(), RunTrackerService.class); 
		view.getAppContext().bindService(runTrackServiceIntent, runTrackServiceConnection, Context.BIND_AUTO_CREATE);
    }
    private void unbindRunTrackerService(){
		view.getAppContext().unbindService(runTrackServiceConnection);
    }
	
    /**
     * Holds at most one battery receiver, registered on the app context.
     */
    private class BatteryMonitor implements IBatteryMonitor{
		private static final String LOGTAG = "BatteryMonitor";
		
		BroadcastReceiver batteryBroadcastReceiever;

		
		public BatteryMonitor(boolean checkLevel) {
			// Passing false only logs, because there is no receiver to unregister yet.
			if (checkLevel) intializeBatteryMonitor();
			else unregister();
		}
		public void setCheckLevel(boolean checkLevel) {
			Log.d(LOGTAG, "BatteryMonitorsetCheckLevel(): checkLevel=" + checkLevel);
			if (checkLevel) {
				// The null check keeps a second receiver from being registered when the level
				// check is already on.
				if (batteryBroadcastReceiever == null) intializeBatteryMonitor();
			} else {
				unregister();
			}
		}
		private void intializeBatteryMonitor() {
			Log.d(LOGTAG, "BatteryMonitor intializeBatteryMonitor()");
			batteryBroadcastReceiever = new BroadcastReceiver() {
				 
				@Override
				public void onReceive(Context context, Intent intent) {
					int level = intent.getIntExtra("level", 0);
					int scale = intent.getIntExtra("scale", 100);
					// Integer percentage of the charge: level 41 with scale 200 gives 4100 / 200 =
					// 20, which is at the threshold and stops the track. An intent without a level
					// extra gives 0 and also stops it.
					int percentage = level * 100 / scale;
					Log.d(LOGTAG, "BatteryMonitor Received battery update. Level = " + level + " and scale = " + scale+ ", percentage=" + percentage);
					if (percentage <= BATTERY_SAFE_PERSENT) {
						stopForBatterySavings();
					}
				}
			};
			// BATTERY_CHANGED is a sticky broadcast, so the current level is delivered at
			// registration as well as on every later change.
			view.getAppContext().registerReceiver(batteryBroadcastReceiever, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
		}

		private void stopForBatterySavings() {
			stopRunTrackerBySavingBattery();
		}

		@Override
		public void unregister(){
			Log.d(LOGTAG, "BatteryMonitor unregister()");
			// The reference is cleared afterwards so a later setCheckLevel(true) can register
			// again.
			if(batteryBroadcastReceiever != null) view.getAppContext().unregisterReceiver(batteryBroadcastReceiever);
			batteryBroadcastReceiever = null;
		}
	}
}
