/* Stand-in for the Ralnevan push-notification SDK (com.ralnevan.sdk.api.RalnevanSDK), not served by
 * any registry; a plain stand-in, with no push server. start() keeps the app key and sender id, makes
 * the device's XID once, and tells the app's RalnevanBroadcastReceiver it is registered (broadcast
 * RalnevanBroadcastReceiver.ACTION_REGISTERED to the app's package). The notification switch, icon
 * and tags are kept in the SharedPreferences file PREFS; metrics are only logged. */
package com.ralnevan.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.ralnevan.sdk.metrics.MetricAction;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class RalnevanSDK {
    public static final String PREFS = "com.ralnevan.sdk";

    private static final String TAG = "RalnevanSDK";
    private static final String KEY_APP_KEY = "appKey";
    private static final String KEY_SENDER_ID = "senderId";
    private static final String KEY_XID = "xid";
    private static final String KEY_ENABLED = "notificationEnabled";
    private static final String KEY_ICON = "notificationIcon";
    private static final String KEY_TAGS = "tags";

    private RalnevanSDK() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void start(Context context, String appKey, String senderId) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit().putString(KEY_APP_KEY, appKey).putString(KEY_SENDER_ID, senderId);
        if (prefs.getString(KEY_XID, null) == null) {
            editor.putString(KEY_XID, UUID.randomUUID().toString());
        }
        editor.commit();
        Log.d(TAG, "started, appKey=" + appKey + ", senderId=" + senderId);
        Intent registered = new Intent(RalnevanBroadcastReceiver.ACTION_REGISTERED);
        registered.setPackage(context.getPackageName());
        context.sendBroadcast(registered);
    }

    /** The device id the SDK registered with, or null before start(). */
    public static String getXidKey(Context context) {
        return prefs(context).getString(KEY_XID, null);
    }

    public static String getAppKey(Context context) {
        return prefs(context).getString(KEY_APP_KEY, null);
    }

    public static void setNotificationIcon(int resId, Context context) {
        prefs(context).edit().putInt(KEY_ICON, resId).commit();
    }

    /** On until disableNotification. */
    public static boolean isNotificationEnabled(Context context) {
        return prefs(context).getBoolean(KEY_ENABLED, true);
    }

    public static void enableNotification(Context context) {
        prefs(context).edit().putBoolean(KEY_ENABLED, true).commit();
    }

    public static void disableNotification(Context context) {
        prefs(context).edit().putBoolean(KEY_ENABLED, false).commit();
    }

    public static synchronized void addTag(Context context, String tag) {
        Set<String> tags = new HashSet<String>(prefs(context).getStringSet(KEY_TAGS, new HashSet<String>()));
        tags.add(tag);
        prefs(context).edit().putStringSet(KEY_TAGS, tags).commit();
    }

    public static synchronized void unTag(Context context, String tag) {
        Set<String> tags = new HashSet<String>(prefs(context).getStringSet(KEY_TAGS, new HashSet<String>()));
        tags.remove(tag);
        prefs(context).edit().putStringSet(KEY_TAGS, tags).commit();
    }

    public static void addMetric(Context context, MetricAction action, String id) {
        Log.d(TAG, "metric " + action + " id=" + id);
    }
}
