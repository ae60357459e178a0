/*
 * Shows a count as a small bold white label that hides itself when its text is empty, is not a
 * whole number, or is zero. Each constructor applies the same look. All text changes, including
 * setValue, pass through the overridden setText, which sets visibility before storing the text.
 */
package com.dalnetix.pelmeno.android.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;

public class BadgeView extends TextView {
	
	public BadgeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public BadgeView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		setBackgroundResource(R.drawable.common_badge);
		setGravity(Gravity.CENTER);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		setLayoutParams(p);
	}
	
	/**
	 * Turns the count into decimal text, so setValue(0) hides the badge and setValue(5) shows "5".
	 */
	public void setValue(int n) {
		this.setText(new Integer(n).toString());
	}
	
	@Override
	public void setText(CharSequence text, BufferType type) {	
		int val;
		
		if(text==null || "".equals(text.toString())) {
			val = 0;
			this.setVisibility(View.GONE);
		} else {
			// Text that is not a whole number, such as "9+", counts as 0, so the badge is hidden
			// even though the text is still stored.
			try {
				val = Integer.parseInt(text.toString());
			} catch(Exception e) {
				val = 0;
				e.printStackTrace();
			}	
		}
		
		if(val==0)
			this.setVisibility(View.GONE);
		else
			this.setVisibility(View.VISIBLE);
		
		super.setText(text, type);
	}
}
