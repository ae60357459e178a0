/*
 * Wraps osmdroid's MapView with a touch switch and zoom bounds taken from PelmeNoTileFactory. This
 * way the map's zoom checks use the same limits the tile sources are built with.
 */
package com.dalnetix.pelmeno.android.location;

import android.content.Context;
import android.view.MotionEvent;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.views.MapView;

/**
 * Map view whose touch handling can be switched off and whose zoom is limited to
 * PelmeNoTileFactory's 15–17 range.
 */
public class PelmeNoMapView extends MapView {
    @SuppressWarnings("unused")
    private static final String TAG = "PelmeNoMapView";
    /**
     * Defaults to false, so the map ignores touch until setMapTouchEnabled(true) is called.
     */
    private boolean mapTouchEnabled;

    public PelmeNoMapView(Context context, int tileSizePixels, ResourceProxy resourceProxy, MapTileProviderBase aTileProvider) {
        super(context, tileSizePixels, resourceProxy, aTileProvider);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false while touch is disabled marks the event as not handled by this view.
        return isMapTouchEnabled() ? super.onTouchEvent(ev) : false;
    }

    public void setMapTouchEnabled(boolean mapTouchEnabled) {
        this.mapTouchEnabled = mapTouchEnabled;
    }
    public boolean isMapTouchEnabled() {
        return mapTouchEnabled;
    }

    @Override
    public boolean canZoomIn() {
        // At level 17 zooming in is refused, and at level 15 zooming out is refused.
        return getZoomLevel() < getMaxZoomLevel();
    }

    @Override
    public boolean canZoomOut() {
        return getZoomLevel() > getMinZoomLevel();
    }

    @Override
    public int getMaxZoomLevel() {
        return PelmeNoTileFactory.MAX_ZOOM_LEVEL;
    }

    @Override
    public int getMinZoomLevel() {
        return PelmeNoTileFactory.MIN_ZOOM_LEVEL;
    }
}
