/* Stand-in for the Google Maps API v1 add-on (com.google.android.maps.MapActivity), not served by any
 * registry: a plain Activity that hosts a MapView. */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
    public MapActivity() {
    }

    /** Whether the activity shows route information (asked by the Maps terms; only declared here). */
    protected abstract boolean isRouteDisplayed();
}
