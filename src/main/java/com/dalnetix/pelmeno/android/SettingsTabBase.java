/*
 * Abstract LinearLayout base; subclasses call loadLayout to inflate a layout resource, keep it in
 * rootView and attach it as this view's child.
 */
package com.dalnetix.pelmeno.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public abstract class SettingsTabBase extends LinearLayout {

	protected View rootView;

	public SettingsTabBase(Context context) {
		super(context);
	}

	protected View loadLayout(Context context, int resLayoutId) {
		LayoutInflater inflater = LayoutInflater.from(context);
		
		try {
		// Inflating without attaching keeps the returned view the layout root, which addView then
		// attaches.
		rootView = inflater.inflate(resLayoutId, this, false);
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		addView(rootView);
		return rootView;
	}
}
