package com.dalnetix.pelmeno.android.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView for remote images. ImageSize tells AsyncImageLoader whether an image is scaled
 * down to the screen (NORMAL) or decoded at its full size (ORIGINAL).
 */
public class AsyncImageView extends ImageView {

	public enum ImageSize {
		NORMAL, ORIGINAL
	}

	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
