/* Stand-in for the Flurry Analytics SDK (not served by any registry): the static calls the app makes only log; nothing is sent anywhere. */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	public static void setReportLocation(boolean reportLocation) {
		Log.d(TAG, "setReportLocation " + reportLocation);
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "onStartSession " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "onEndSession");
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.d(TAG, "logEvent " + eventId + " " + parameters);
	}

	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
		Log.d(TAG, "logEvent " + eventId + " " + parameters + (timed ? " (timed)" : ""));
	}

	public static void setUserId(String userId) {
		Log.d(TAG, "setUserId " + userId);
	}

	public static void setAge(int age) {
		Log.d(TAG, "setAge " + age);
	}

	public static void setGender(byte gender) {
		Log.d(TAG, "setGender " + gender);
	}
}
