/* Stand-in for the Ralnevan push-notification SDK (com.ralnevan.sdk.api.RalnevanBroadcastReceiver),
 * not served by any registry: the app subclasses it and declares it in its manifest. onReceive sends
 * action ACTION_MESSAGE ("com.ralnevan.sdk.MESSAGE", this stand-in's one message action, with the
 * message in the extras) to onMessage while notifications are enabled (RalnevanSDK), ACTION_REGISTERED
 * to onRegistered and ACTION_ERROR (error id in EXTRA_ERROR) to onC2dmError. */
package com.ralnevan.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class RalnevanBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.ralnevan.sdk.MESSAGE";
    public static final String ACTION_REGISTERED = "com.ralnevan.sdk.REGISTERED";
    public static final String ACTION_ERROR = "com.ralnevan.sdk.ERROR";
    public static final String EXTRA_ERROR = "com.ralnevan.sdk.ERROR_ID";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_MESSAGE.equals(action) && RalnevanSDK.isNotificationEnabled(context)) {
            Bundle extras = intent.getExtras();
            onMessage(context, extras != null ? extras : new Bundle());
        } else if (ACTION_REGISTERED.equals(action)) {
            onRegistered(context);
        } else if (ACTION_ERROR.equals(action)) {
            onC2dmError(context, intent.getStringExtra(EXTRA_ERROR));
        }
    }

    public abstract void onMessage(Context context, Bundle msgExtras);

    public void onRegistered(Context context) {
    }

    public void onC2dmError(Context context, String errorId) {
    }
}
