package com.dalnetix.pelmeno.android;

import android.os.Bundle;
import android.view.View;

import com.pelvivio.rtp.livepasslibrary.R;

/**
 * Final help screen; its button only closes it, which ends the help sequence.
 */
public class QuickHelpActivity4 extends RootFragmentActivity{

	/*
	 * Key used for shared preferences to know if the quick help has been
	 * seen yet.
	 */
	private final String INITIAL_HELP = "initial-help";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_quick_help4);
	}
	
	public void goNext(View view) {
		finish();
	}
}
