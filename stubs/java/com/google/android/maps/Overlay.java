/* Stand-in for the Google Maps API v1 add-on (com.google.android.maps.Overlay), not served by any
 * registry: something MapView draws over the map. */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
    public Overlay() {
    }

    /** Called twice per MapView draw, first with shadow true, then false. Draws nothing by default. */
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }
}
