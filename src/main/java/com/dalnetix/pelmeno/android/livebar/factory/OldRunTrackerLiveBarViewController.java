package com.dalnetix.pelmeno.android.livebar.factory;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.dalnetix.pelmeno.android.LiveBar;
import com.dalnetix.pelmeno.android.LiveBarFactoryInterface;
import com.dalnetix.pelmeno.android.runtracker.OldRunTrackerLiveBar;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;

/**
 * Builds the first run tracker bar (OldRunTrackerLiveBar, on the old RunTrackerService) from the
 * verttracker_livebar layout.
 */
public class OldRunTrackerLiveBarViewController extends LiveBarFactoryInterface {
	@Override
	public LiveBar buildLiveBar(LiveBarSetting liveBarConfiguration, HomeTile tile) {
		return new OldRunTrackerLiveBar(activity, liveBarConfiguration, R.layout.verttracker_livebar, tile);
	}
}
