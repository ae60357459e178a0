/* Stand-in for Google Play services (com.google.android.gms.common.GooglePlayServicesUtil), not served
 * by any registry: Play services is not here, so it has no licence text of its own to add. */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    /** Play services' open-source licence notices: none, as this stand-in holds no Play services code. */
    public static String getOpenSourceSoftwareLicenseInfo(Context context) {
        return "";
    }
}
