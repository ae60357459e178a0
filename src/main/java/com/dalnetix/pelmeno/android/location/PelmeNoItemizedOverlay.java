package com.dalnetix.pelmeno.android.location;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.List;

import org.osmdroid.ResourceProxy;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.safecanvas.ISafeCanvas;

/**
 * Base of CustomItemizedOverlayWithFocus on osmdroid 3.0.10's ItemizedIconOverlay, with the hooks
 * the older ItemizedOverlay had: a marker hotspot given as a pixel Point, onDrawItem by item index,
 * and onDrawFinished, called after all items are drawn so a subclass can draw on top of them.
 */
public abstract class PelmeNoItemizedOverlay<T extends OverlayItem> extends ItemizedIconOverlay<T> {

    /** Hotspot of markers whose item has none of its own; null keeps osmdroid's bottom-center. */
    protected final Point mDefaultMarkerHotspot;

    public PelmeNoItemizedOverlay(final Context ctx, final List<T> aList, final Drawable pMarker,
            final Point pMarkerHotspot, final OnItemGestureListener<T> aOnItemTapListener,
            final ResourceProxy pResourceProxy) {
        super(aList, pMarker != null ? pMarker : pResourceProxy.getDrawable(ResourceProxy.bitmap.marker_default),
                aOnItemTapListener, pResourceProxy);
        mDefaultMarkerHotspot = pMarkerHotspot;
    }

    /**
     * The item's own hotspot for that state (a PelmeNoOverlayItem's), or null.
     */
    protected Point getMarkerHotspot(final T item, final int stateBitset) {
        return item instanceof PelmeNoOverlayItem ? ((PelmeNoOverlayItem) item).getMarkerHotspot(stateBitset) : null;
    }

    @Override
    protected void drawSafe(final ISafeCanvas canvas, final MapView mapView, final boolean shadow) {
        super.drawSafe(canvas, mapView, shadow);
        if (!shadow) {
            onDrawFinished(canvas.getSafeCanvas(), mapView);
        }
    }

    /**
     * Called once per draw pass after every item, on the canvas the items were drawn on.
     */
    protected void onDrawFinished(final Canvas c, final MapView osmv) {
    }

    @Override
    protected void onDrawItem(final Canvas canvas, final T item, final Point screenCoords) {
        onDrawItem(canvas, mItemList.indexOf(item), screenCoords);
    }

    /**
     * Draws the item's marker (or the default one) with its hotspot pixel on screenCoords.
     */
    protected void onDrawItem(final Canvas canvas, final int index, final Point screenCoords) {
        final T item = mItemList.get(index);
        Point hotspot = getMarkerHotspot(item, 0);
        if (hotspot == null) {
            hotspot = mDefaultMarkerHotspot;
        }
        if (hotspot == null) {
            super.onDrawItem(canvas, item, screenCoords);
            return;
        }
        final Drawable marker = item.getMarker(0) != null ? item.getMarker(0) : getDefaultMarker(0);
        marker.setBounds(-hotspot.x, -hotspot.y, marker.getIntrinsicWidth() - hotspot.x,
                marker.getIntrinsicHeight() - hotspot.y);
        drawAt(canvas, marker, screenCoords.x, screenCoords.y, false);
    }

    // A null listener (allowed by the older API) makes taps on items do nothing.
    @Override
    protected boolean onSingleTapUpHelper(final int index, final T item, final MapView mapView) {
        return mOnItemGestureListener != null && super.onSingleTapUpHelper(index, item, mapView);
    }

    @Override
    protected boolean onLongPressHelper(final int index, final T item) {
        return mOnItemGestureListener != null && super.onLongPressHelper(index, item);
    }
}
