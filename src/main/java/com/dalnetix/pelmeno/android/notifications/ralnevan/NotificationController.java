package com.dalnetix.pelmeno.android.notifications.ralnevan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.dalnetix.pelmeno.android.NotificationControllerInterface;
import com.dalnetix.pelmeno.android.settings.Ralnevan;
import com.ralnevan.rn.NotificationDBA;
import com.ralnevan.rn.RichNotifInboxActivity;
import com.ralnevan.rn.RichNotification;
import com.ralnevan.sdk.api.RalnevanLocation;
import com.ralnevan.sdk.api.RalnevanSDK;

import java.util.Observable;

public class NotificationController extends Observable 
										  implements NotificationControllerInterface {

	private static final String TAG = "NotificationController";

	private static final NotificationController fINSTANCE = new NotificationController();

	public static final String RALNEVAN_COUNT_UPDATED = "RALNEVAN_COUNT_UPDATED";
	public static final String RALNEVAN_NOTI_NEW_COMES = "RALNEVAN_NOTI_NEW_COMES";
	public static final String RALNEVAN_NOTI_WAKE_UP_KEY = "RALNEVAN_NOTI_WAKE_UP_KEY";

	private static final String RALNEVAN_PREFS = "Ralnevan_PelmeNoPrefs";
	private static final String RALNEVAN_COUNT_PREFS = "RalnevanMessage";
	private static final String RALNEVAN_COUNT = "RALNEVAN_COUNT";

	boolean isFirstTime = true;

	int count = 0;

	RichNotification lastMessage = null;

	public static synchronized NotificationController getInstance() {
		
		fINSTANCE.loadCount(MainApp.getUniqueInstance());	
		
		return fINSTANCE;
	}

	public RichNotification getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(RichNotification rn) {
		lastMessage = rn;
		setMessageChanged();
	}

	public void loadCount(Context ctx) {
		count = ctx.getSharedPreferences( RALNEVAN_COUNT_PREFS, Context.MODE_PRIVATE).getInt(RALNEVAN_COUNT, 0);
	}
	
	public int getCount() {
		return count;
	}

	public void incrementCount() {
		count++;
	}

	//Manually set
	public void setCount(int count){
		this.count = count;
		
		setCountChanged();
	}
	
	public void clearCount(Context ctx) {
		count = 0;
		commitCount(ctx);
		
		setCountChanged();	
	}
	
	public void reduceCount( Context ctx) {
		if( count > 0) {
			count--;
			commitCount( ctx);
			setCountChanged();
		}
	}
	
	public void commitCount(Context ctx) {
		final SharedPreferences settings = ctx.getSharedPreferences( RALNEVAN_COUNT_PREFS, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putInt(RALNEVAN_COUNT, count);
		editor.commit();
	}

	public void setCountChanged() {
		
		setChanged();
		Log.d(TAG, "RalnevanSdk Message count = " + count);

		doNotify(RALNEVAN_COUNT_UPDATED);
	}
	
	public void warkUpInstance(Bundle data) {
		
		setChanged();
		Log.d(TAG, "RalnevanSdk Message count = " + count);
		
		data.putBoolean(RALNEVAN_NOTI_WAKE_UP_KEY, true);
		
		notifyObservers(data);
	}
	
	public void setNewComes() {

		setChanged();

		Log.d(TAG, "warkUpInstance");

		doNotify(RALNEVAN_NOTI_NEW_COMES);
	}
	
	private void setMessageChanged() {
		
		setChanged();
		doNotify("RalnevanMessage.Updated");		
	}

	
	public void doNotify(String msg) {
		if (hasChanged())
			notifyObservers(msg);
	}
	
	private void saveSettings(final Context ctx) {
		final SharedPreferences settings = ctx.getSharedPreferences( RALNEVAN_PREFS, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isFirstTime",false);
		editor.commit();
	}

	public void launchInBox(Context ctx, boolean launchActivity) {
		
			setCount(0);
			commitCount(ctx);

			if( launchActivity) {
				Intent intent = new Intent(ctx, RichNotifInboxActivity.class);
				ctx.startActivity(intent);
			}			
	}
	
	
	@Override
	public boolean isEnabled() {
		
		return RalnevanSDK.isNotificationEnabled(MainApp.getContext());		
	}

	@Override
	public void setEnabled(final boolean isEnabled) {

		if (isEnabled) {
			RalnevanSDK.enableNotification(MainApp.getContext());       
        }
        else {
        	RalnevanSDK.disableNotification(MainApp.getContext());
        }
	}
	
	@Override
	public boolean isLocationEnabled() {
		return false;
	}
	
	@Override
	public void setLocationEnabled(final boolean isLocationEnabled) {
		
		try {
	        if (isLocationEnabled && !MainApp.isEmulator()) {
	        	       RalnevanLocation.enableRepetitiveLocUpdate(MainApp.getContext());
	        }
	        else {
	        	RalnevanLocation.disableRepetitiveLocUpdate(MainApp.getContext());
	        }    				
		} catch (Exception e) {
			Log.e(TAG,"setLocationEnabled", e);
		}
	}

	public void initialize(Context ctx) {
		
		//Ralnevan Stuff
	        //An easy way to see if it is the first time the app is launched;
		final SharedPreferences settings = ctx.getSharedPreferences( NotificationController.RALNEVAN_PREFS, Context.MODE_PRIVATE);
		isFirstTime = settings.getBoolean("isFirstTime", isFirstTime);
		        
        final Ralnevan ralnevanSettings = PelmeNoCache.sharedCache().getAppSettings().getRalnevan();
        
        if ((ralnevanSettings == null) || 
        	isNullOrEmpty(ralnevanSettings.getKey()) ||
        	isNullOrEmpty(ralnevanSettings.getSenderID())) {
        	
	        Log.d(TAG, "RalnevanSDK start: using resources values, SENDER_ID=" + MainApp.getContext().getString(R.string.SENDER_ID));
        	
	        RalnevanSDK.start(ctx.getApplicationContext(), MainApp.getContext().getString(R.string.RALNEVAN_APP_KEY), MainApp.getContext().getString(R.string.SENDER_ID));		
        } else {        	
        	final String key = ralnevanSettings.getKey();
        	
        	Log.d(TAG, "RalnevanSDK start: using appSettings values, SENDER_ID=" + ralnevanSettings.getSenderID());
        	
        	RalnevanSDK.start(ctx.getApplicationContext(), key, ralnevanSettings.getSenderID());
        }	        
	    
        RalnevanSDK.setNotificationIcon(R.drawable.icon_pelmeno,ctx.getApplicationContext());

        if (isFirstTime) {
        	setEnabled(true);
        	setLocationEnabled(false);
        	saveSettings(ctx);
        }
	}
	
	private boolean isNullOrEmpty(final String s) {
		return ((s == null) || s.trim().equals(""));
	}
	
	public int getTotalUnreadNoti(){
		int count = getCount();
		NotificationDBA notificationEntity = new NotificationDBA(MainApp.getContext());
		count += notificationEntity.getUnreadNotif();
		return count;
	}
}
