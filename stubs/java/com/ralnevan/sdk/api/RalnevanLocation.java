/* Stand-in for the Ralnevan push-notification SDK (com.ralnevan.sdk.api.RalnevanLocation), not served
 * by any registry; a plain stand-in: the repeated location updates are only switched on or off (kept
 * in RalnevanSDK.PREFS), and no location is sent anywhere. */
package com.ralnevan.sdk.api;

import android.content.Context;

public final class RalnevanLocation {
    private static final String KEY_LOCATION = "repetitiveLocUpdate";

    private RalnevanLocation() {
    }

    public static void enableRepetitiveLocUpdate(Context context) {
        RalnevanSDK.prefs(context).edit().putBoolean(KEY_LOCATION, true).commit();
    }

    public static void disableRepetitiveLocUpdate(Context context) {
        RalnevanSDK.prefs(context).edit().putBoolean(KEY_LOCATION, false).commit();
    }
}
