/*
 * Builds the generic snow report bar as a SnowReportLiveBar with the weather_snowreport layout,
 * logging the tile first.
 */
package com.dalnetix.pelmeno.android.livebar.factory;

import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.dalnetix.pelmeno.android.LiveBar;
import com.dalnetix.pelmeno.android.LiveBarFactoryInterface;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;
import com.dalnetix.pelmeno.android.snowreport.SnowReportLiveBar;

public class SnowReportGenericViewController extends LiveBarFactoryInterface {
	/**
	 * Same four feed keys as the resort and Thredbo snow report lists; buildLiveBar does not read
	 * them.
	 */
	public static final String[] POSSIBLE_FEED_LIST = { "SnowReportURL", "TrailGroomingURL", "LiftStatusURL", "WebCamURL" };

    public LiveBar buildLiveBar(LiveBarSetting liveBarConfiguration, HomeTile tile) {
        // String concatenation prints the tile through its toString, or the text null when no tile
        // was given, so this log line cannot throw on a null tile.
        Log.d("SnowReportGenericViewController", "SnowReportGenericViewController buildLiveBar "+tile);
		return new SnowReportLiveBar(activity, liveBarConfiguration, R.layout.weather_snowreport, tile);
    }
}
