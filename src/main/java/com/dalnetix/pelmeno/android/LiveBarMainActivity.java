package com.dalnetix.pelmeno.android;

import android.os.Bundle;

import com.pelvivio.rtp.livepasslibrary.R;

/**
 * The first generation's main screen as a concrete activity: LiveBarActivity with its layout,
 * showing the live bars of the application settings.
 */
public class LiveBarMainActivity extends LiveBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// LiveBarActivity.onCreate looks up its flipper, so the layout is set first.
		setContentView(R.layout.common_livebar_main);
		super.onCreate(savedInstanceState);
	}
}
