/* Stand-in for the Google Maps API v1 add-on (com.google.android.maps.MapController), not served by
 * any registry: sets the centre and zoom of its MapView. */
package com.google.android.maps;

public final class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint point) {
        mapView.setCenter(point);
    }

    /** Returns the zoom set, clamped to 1..21. */
    public int setZoom(int zoomLevel) {
        return mapView.setZoom(zoomLevel);
    }
}
