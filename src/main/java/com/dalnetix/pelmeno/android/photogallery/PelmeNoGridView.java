package com.dalnetix.pelmeno.android.photogallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * The photo grid. Like PelmeNoMapView, it ignores touches until setTouchEnabled(true), so a
 * minimized live bar does not scroll or open photos.
 */
public class PelmeNoGridView extends GridView {

	/**
	 * False by default, so the grid ignores touches until setTouchEnabled(true).
	 */
	private boolean touchEnabled;

	public PelmeNoGridView(Context context) {
		super(context);
	}

	public PelmeNoGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PelmeNoGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false leaves the event unconsumed.
		return isTouchEnabled() ? super.onTouchEvent(ev) : false;
	}

	public void setTouchEnabled(boolean touchEnabled) {
		this.touchEnabled = touchEnabled;
	}

	public boolean isTouchEnabled() {
		return touchEnabled;
	}
}
