/*
 * Lays out two toggle buttons side by side that work as a pair, with exactly one checked, and
 * button1 means on. Labels come from the group's styled attributes. A click sets the pair and then
 * reports the group to the registered handler. setOn, setOff and isOn set or read the same pair.
 */
package com.dalnetix.pelmeno.android.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.pelvivio.rtp.livepasslibrary.R;

public class ToggleButtonGroup extends LinearLayout implements View.OnClickListener {

	private IToggleButtonGroupHandler handler;

	public ToggleButton button1;
	public ToggleButton button2;

	public ToggleButtonGroup(Context context, AttributeSet attrs) {

		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ToggleButtonGroup);

		button1 = new ToggleButton(context);
		// onClick uses ids 1 and 2 to tell the buttons apart.
		button1.setId(1);
		button1.setGravity(Gravity.CENTER_HORIZONTAL);
		button1.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 0.3f));
		button1.setOnClickListener(this);
		// The same label is used for the checked and unchecked states, so the text never changes.
		// Index 0 labels the first button and index 1 the second.
		button1.setTextOn(a.getString(0));
		button1.setTextOff(a.getString(0));
		addView(button1);

		button2 = new ToggleButton(context);
		button2.setId(2);
		button2.setGravity(Gravity.CENTER_HORIZONTAL);
		button2.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 0.3f));
		button2.setOnClickListener(this);
		button2.setTextOn(a.getString(1));
		button2.setTextOff(a.getString(1));
		addView(button2);

		button1.setChecked(true);
		button2.setChecked(false);

		a.recycle();
	}

	public void setButtonsDisabled() {
		button1.setEnabled(false);
		button2.setEnabled(false);
	}

	public void setHandler(IToggleButtonGroupHandler handler) {
		this.handler = handler;
	}

	public void setOn() {
		button1.setChecked(true);
		button2.setChecked(false);
	}

	public void setOff() {
		button1.setChecked(false);
		button2.setChecked(true);
	}

	public boolean isOn() {
		return button1.isChecked();
	}

	@Override
	public void onClick(View view) {
		// A ToggleButton flips its own state before this listener runs, so setting both buttons
		// here keeps the clicked one checked even if it was already checked.
		if (view.getId() == 1) {
			button1.setChecked(true);
			button2.setChecked(false);
		} else if (view.getId() == 2) {
			button1.setChecked(false);
			button2.setChecked(true);
		}

		handler.handleToggleButtonGroup(this);
	}

}
