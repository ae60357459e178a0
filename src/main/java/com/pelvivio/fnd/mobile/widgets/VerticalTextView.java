package com.pelvivio.fnd.mobile.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.dalnetix.pelmeno.android.custom.FontFitVerticalTextView;

/**
 * Text view drawn rotated a quarter turn, reading from bottom to top (e.g. a chart's axis title).
 * The rotation, and the narrowing of text too long for the height, come from
 * FontFitVerticalTextView.
 */
public class VerticalTextView extends FontFitVerticalTextView {

	public VerticalTextView(Context context) {
		super(context);
	}

	public VerticalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
