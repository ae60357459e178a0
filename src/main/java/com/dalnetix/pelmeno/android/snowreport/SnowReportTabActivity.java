/*
 * Activity that only inflates the weather_snowreporttab layout when it is created.
 */
package com.dalnetix.pelmeno.android.snowreport;

import android.app.Activity;
import android.os.Bundle;

import com.pelvivio.rtp.livepasslibrary.R;

public class SnowReportTabActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.weather_snowreporttab);

	

	}
}
