package com.dalnetix.pelmeno.android.location;

import android.graphics.Point;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Overlay item whose marker hotspot is a pixel of the marker (the pixel placed on the item's
 * position) rather than one of osmdroid 3.0's HotspotPlace values. Drawn by PelmeNoItemizedOverlay.
 */
public class PelmeNoOverlayItem extends OverlayItem {

    private Point mMarkerHotspot;

    public PelmeNoOverlayItem(final String aTitle, final String aDescription, final GeoPoint aGeoPoint) {
        super(aTitle, aDescription, aGeoPoint);
    }

    public void setMarkerHotspot(final Point hotspot) {
        mMarkerHotspot = hotspot;
    }

    /**
     * The same hotspot for every state; null when none was set.
     */
    public Point getMarkerHotspot(final int stateBitset) {
        return mMarkerHotspot;
    }
}
