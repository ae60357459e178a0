/*
 * Map view that fits itself once to a preset bounding box. setInitialBounds stores the box, and
 * the focus, layout, size and visibility callbacks each retry the fit. Retries continue until
 * zoomToSpan reports success, after which boundsInitialized stops further attempts. zoomToSpan
 * compares the requested span with the visible one and moves the zoom level by whole steps.
 */
package com.dalnetix.pelmeno.android.runtracker;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;

public class RunMap extends MapView {
	MapController mc;
	BoundingBoxE6 bb;
	GeoPoint dest;
	BoundingBoxE6 bounds;
	boolean boundsInitialized = false;
	
	public RunMap(Context context, int tileSizePixels) {
		super(context, tileSizePixels);
	}

	public RunMap(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setInitialBounds(BoundingBoxE6 bounds) {
		this.bounds = bounds;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		attemptToZoomReasonably();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		attemptToZoomReasonably();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		attemptToZoomReasonably();
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == VISIBLE) 
		{
			attemptToZoomReasonably();	
		}
	}
	
	private void attemptToZoomReasonably() {
		if (!boundsInitialized && bounds != null) {
			Log.v("RunMap", "Setting bounds");
			int latspan = bounds.getLatitudeSpanE6();
			int longspan = bounds.getLongitudeSpanE6();
			Log.v("RunMap", "getLatitudeSpan:" + latspan);
			Log.v("RunMap", "getLongitudeSpan:" + longspan);
			this.getController().setCenter(bounds.getCenter());
			// The flag stays false while zoomToSpan rejects a non-positive span, so a later
			// callback tries again.
			boundsInitialized = this.zoomToSpan(latspan, longspan);
			this.invalidate();
		}		
	}
	
	/**
	 * Counts how many of the powers 1, 2, 4, 8 and so on are not above factor. For example, 3
	 * gives 2 (counting 1 and 2), 4 gives 3, and anything below 1 gives 0. zoomToSpan uses the
	 * result as a number of zoom steps.
	 */
	public static int getNextSquareNumberAbove(float factor) {
		int out = 0;
		int cur = 1;

		for (int i = 1;; i++, cur *= 2) {
			if (cur > factor)
				return out;

			out = i;
		}
	}

	public boolean zoomToSpan(int reqLatSpan, int reqLonSpan) {
		if ((reqLatSpan <= 0) || (reqLonSpan <= 0)) {

			return false;
		}
		BoundingBoxE6 bb = getBoundingBox();
		int curZoomLevel = getZoomLevel();
		int curLatSpan = bb.getLatitudeSpanE6();
		int curLonSpan = bb.getLongitudeSpanE6();
		if ((curLatSpan <= 0) || (curLonSpan <= 0)) {
			return false;
		}
		// A ratio above 1 means the requested area is larger than what is currently visible.
		float diffNeededLat = (float)reqLatSpan / curLatSpan;
		float diffNeededLon = (float)reqLonSpan / curLonSpan;
		float diffNeeded = Math.max(diffNeededLat, diffNeededLon);

		if (diffNeeded > 1.0f)
		{
			// Each zoom level doubles or halves the span, so a ratio of 3 zooms out 2 levels.
			getController().setZoom(curZoomLevel - getNextSquareNumberAbove(diffNeeded));
		}
		else if (diffNeeded < .5)
		{
			// Zooms in by one less than the count for the inverse ratio. For example, a ratio of
			// 0.2 inverts to 5, which counts as 3, so the map zooms in 2 levels and keeps a margin
			// around the run.
			getController().setZoom(curZoomLevel - 1 + getNextSquareNumberAbove(1.0f/diffNeeded));
		}
		else
		{
			// A ratio from 0.5 to 1 already fits closely, so the zoom is left unchanged but the
			// fit is still reported as done.
			return true;
		}
		 
		return true;
	}
}
