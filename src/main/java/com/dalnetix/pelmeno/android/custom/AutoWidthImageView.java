package com.dalnetix.pelmeno.android.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView whose width follows its height: the width is set so the image keeps its aspect ratio
 * at the height the layout gives it (within the width the parent allows).
 */
public class AutoWidthImageView extends ImageView {

	public AutoWidthImageView(Context context) {
		super(context);
	}

	public AutoWidthImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoWidthImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int height = getMeasuredHeight();
		int width = height * d.getIntrinsicWidth() / d.getIntrinsicHeight();
		if (View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {
			width = Math.min(width, View.MeasureSpec.getSize(widthMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}
}
