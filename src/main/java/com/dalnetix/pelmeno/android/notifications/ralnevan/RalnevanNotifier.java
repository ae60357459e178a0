package com.dalnetix.pelmeno.android.notifications.ralnevan;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.ralnevan.rn.RichNotificationManger;
import com.ralnevan.sdk.api.RalnevanBroadcastReceiver;
import com.ralnevan.sdk.api.RalnevanSDK;

/**
 * This class will respond to the broadcast intent from the Ralnevan SDK.
 * 
 */
public class RalnevanNotifier extends RalnevanBroadcastReceiver {

	private static final String NOTIFICATION_CONTENT = "com.ralnevan.sdk.NOTIFICATION_CONTENT";
	private static final String NOTIFICATION_TITLE = "com.ralnevan.sdk.NOTIFICATION_TITLE";

	String TAG = RalnevanNotifier.class.getName();

	/*
	 * Notification recived handler
	 */
	public void onMessage(Context context, Bundle msgExtras) {
		// Logs every extra together with its runtime type.
		for (String key : msgExtras.keySet()) {
			Object value = msgExtras.get(key);
			Log.d("RalnevanNotifier", String.format("%s %s (%s)", key,
					value.toString(), value.getClass().getName()));
		}

		Log.d(TAG, "RalnevanSDK, -- Notification recived");
		Log.d(TAG, "RalnevanSDK, Notification Title: "
				+ msgExtras.getString(NOTIFICATION_TITLE));
		Log.d(TAG, "RalnevanSDK, Notification Content: "
				+ msgExtras.getString(NOTIFICATION_CONTENT));
		// The count is incremented and committed before the change and new-arrival flags are set,
		// and all of this happens before the extras reach the rich notification manager.
		NotificationController nc = NotificationController.getInstance();
		nc.incrementCount();
		nc.commitCount(MainApp.getContext());
		nc.setCountChanged();
		nc.setNewComes();
		
		RichNotificationManger.processNotifExtras(context, msgExtras);
	}

	/*
	 * SDK registered handler
	 */
	public void onRegistered(Context context) {

		Log.d(TAG, "RalnevanSDK, -- SDK registerd");
		Log.d(TAG, "RalnevanSDK, XID is: " + RalnevanSDK.getXidKey(context));
	}

	/*
	 * Failure handler
	 */
	public void onC2dmError(Context context, String errorId) {
		// Registration errors are only logged and are not retried here.
		Log.i(TAG, "RalnevanSDK -- C2dm Error, errorId: " + errorId);
	}
}
