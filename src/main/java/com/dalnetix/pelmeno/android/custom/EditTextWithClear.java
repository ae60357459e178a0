/*
 * Keeps the right compound drawable in step with the field's state: construction, every text
 * change and every focus change call updateClearButton, and onTouchEvent treats a release over
 * that drawable's strip as a request to clear.
 */
package com.dalnetix.pelmeno.android.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear button at its right end. The button shows while the field has focus and
 * holds text; touching it empties the field.
 */
public class EditTextWithClear extends EditText {

	private Drawable clearButton;

	public EditTextWithClear(Context context) {
		super(context);
		init();
	}

	public EditTextWithClear(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditTextWithClear(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		clearButton = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		// setCompoundDrawables draws with the bounds a drawable already has, so they are set once
		// here.
		clearButton.setBounds(0, 0, clearButton.getIntrinsicWidth(), clearButton.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateClearButton();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		// A new field is not focused, so this empties the right slot, dropping any right drawable
		// given in the layout.
		updateClearButton();
	}

	private void updateClearButton() {
		Drawable[] d = getCompoundDrawables();
		boolean show = isFocused() && getText().length() > 0;
		// Only the right slot changes; left, top and bottom drawables are kept.
		setCompoundDrawables(d[0], d[1], show ? clearButton : null, d[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearButton();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The strip runs in from the right edge: width 300, right padding 10 and icon 48 give x >
		// 242. setText("") then hides the button through onTextChanged.
		if (getCompoundDrawables()[2] != null && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() > getWidth() - getPaddingRight() - clearButton.getIntrinsicWidth()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
