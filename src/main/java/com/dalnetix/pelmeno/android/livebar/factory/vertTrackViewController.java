/*
 * Builds the run tracker bar as a RunTrackerLiveBar with the layout_vt_main layout, logging before
 * and after construction.
 */
package com.dalnetix.pelmeno.android.livebar.factory;

import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.dalnetix.pelmeno.android.LiveBar;
import com.dalnetix.pelmeno.android.LiveBarFactoryInterface;
import com.dalnetix.pelmeno.android.runtracker.RunTrackerLiveBar;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;

public class vertTrackViewController extends LiveBarFactoryInterface {
	private static final String TAG = "vertTrackViewController";
	
	@Override
	public LiveBar buildLiveBar(LiveBarSetting liveBarConfiguration, HomeTile tile) {
		Log.d(TAG,"runtracker vertTrackViewController buildLiveBar");
		RunTrackerLiveBar livebar = new RunTrackerLiveBar(activity, liveBarConfiguration, R.layout.layout_vt_main, tile);
		// Logging the built bar after the constructor returns shows in the log that construction
		// finished and which instance is returned.
		Log.d(TAG,"runtracker vertTrackViewController buildLiveBar: " +livebar);
		return livebar;
	}

}
