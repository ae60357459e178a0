/*
 * Shows the battery charge as a black bar drawn over a battery background image, filling from left
 * to right in proportion to the charge. Each constructor sets the background and registers a
 * receiver for battery-changed broadcasts. The receiver stores the charge as a fraction in
 * percentage and calls invalidate, and onDraw repaints from that field. The owner must call
 * unregister before dropping the view, because the receiver stays registered with the context
 * until then.
 */
package com.dalnetix.pelmeno.android.runtracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.pelvivio.rtp.livepasslibrary.R;

/**
 * The battery charge display view.
 */
public class BatteryIcon extends ImageView implements com.dalnetix.pelmeno.android.IBatteryMonitor {
	
	BroadcastReceiver batteryBroadcastReceiever;
	/**
	 * Charge as a fraction from 0 to 1. The receiver writes it and onDraw reads it; it stays 0
	 * until the first broadcast arrives.
	 */
	private float percentage = 0;
	Paint charge;
	Paint clear;
	Rect inside;

	public BatteryIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		intializeIcon();
		intializeBatteryMonitor();
	}

	public BatteryIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		intializeIcon();
		intializeBatteryMonitor();
	}

	public BatteryIcon(Context context) {
		super(context);
		intializeIcon();
		intializeBatteryMonitor();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(charge == null) {
			charge = new Paint();
			int color = Color.BLACK;
			charge.setColor(color);
		}
		
		if(clear == null) {
			clear = new Paint();
			int color = Color.TRANSPARENT;
			clear.setColor(color);
		}
		
		if (inside == null) {
			// Built from the view size at the first draw and reused on later draws.
			inside = new Rect(3, 3, getWidth() - 7, getHeight() - 3);
		}
		
		Log.v("BatteryIcon", "drawing battery update: percentage = " + percentage + " width = " + getWidth());
		
		canvas.drawRect(inside, clear);
		
		// The bar runs from x=4 to 4 plus the fraction of (width - 11). For example, width 100 at
		// 45% charge ends at 4 + 0.45 * 89 = 44.05.
		canvas.drawRect(4,4,(float)4 + (percentage * (float)(getWidth()-11)), getHeight()-4, charge);
	
	}
	
	private void intializeIcon() {
		setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.verttracker_icon_battery));
	}
	
	private void intializeBatteryMonitor() {
		batteryBroadcastReceiever = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				Log.v("BatteryIcon", "Received battery update. Level = " + level + " and scale = " + scale);
				// Missing extras fall back to level 0 and scale 100, which gives 0. A level of 45
				// on a scale of 100 gives 0.45.
				percentage = (float)level / (float)scale;
				invalidate();
			}};
			
		// Battery-changed is a sticky broadcast, so the current state is delivered as soon as the
		// receiver is registered.
		getContext().registerReceiver(batteryBroadcastReceiever,new IntentFilter(android.content.Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	public void unregister() {
		
		if (batteryBroadcastReceiever != null) {
			getContext().unregisterReceiver(batteryBroadcastReceiever);
		}
	}

}
