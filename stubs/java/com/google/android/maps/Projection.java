/* Stand-in for the Google Maps API v1 add-on (com.google.android.maps.Projection), not served by any
 * registry: GeoPoint to screen pixels of a MapView, in Web Mercator around the view's centre at its
 * current zoom (256-pixel tiles). */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
    Point toPixels(GeoPoint in, Point out);
}
