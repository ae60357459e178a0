package com.dalnetix.pelmeno.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.pelvivio.rtp.livepasslibrary.R;

public class QuickHelpActivity extends RootFragmentActivity{

	/*
	 * Key used for shared preferences to know if the quick help has been
	 * seen yet.
	 */
	private final String INITIAL_HELP = "initial-help";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before the layout is shown, so even opening this screen counts as viewed.
		setQuickHelpScreensViewed();

		setContentView(R.layout.common_quick_help1);
	}
	
	public void goNext(View view) {
	    Intent intent = new Intent(this, QuickHelpActivity2.class);
	    startActivity(intent);
	    // Finishing here keeps Back from reopening an earlier help screen in the 1 → 2 → 3 → 4
	    // chain.
	    finish();
	}
	
	/*
	 * Marks the quick help screens as viewed in the shared preferences.
	 * 
	 * This runs when the first screen opens, so exiting before the last
	 * screen still counts as having viewed them.
	 */
	private void setQuickHelpScreensViewed() {
	    // The same string names both the preferences file and the boolean key inside it.
	    SharedPreferences settings = getSharedPreferences(INITIAL_HELP, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(INITIAL_HELP, true);  // help screens set viewed
		editor.commit();
	}

}
