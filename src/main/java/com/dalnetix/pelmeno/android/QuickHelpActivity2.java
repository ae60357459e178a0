/*
 * Shows the second quick help screen; goNext opens the third and finishes this one, so Back does
 * not return here.
 */
package com.dalnetix.pelmeno.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvivio.rtp.livepasslibrary.R;

public class QuickHelpActivity2 extends RootFragmentActivity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_quick_help2);
	}

	public void goNext(View view) {
	    Intent intent = new Intent(this, QuickHelpActivity3.class);
	    startActivity(intent);
	    finish();
	}
}
