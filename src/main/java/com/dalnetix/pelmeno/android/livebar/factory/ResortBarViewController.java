/*
 * Builds the resort snow report bar as a WBSnowReportLiveBar with the wb_snowreport layout.
 */
package com.dalnetix.pelmeno.android.livebar.factory;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.dalnetix.pelmeno.android.LiveBar;
import com.dalnetix.pelmeno.android.LiveBarFactoryInterface;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;
import com.dalnetix.pelmeno.android.weather.wb.WBSnowReportLiveBar;

public class ResortBarViewController extends LiveBarFactoryInterface {
	/**
	 * Feed keys this bar type may draw on; buildLiveBar itself does not read them, and the same
	 * four keys appear in the generic and Thredbo snow report factories.
	 */
	public static final String[] POSSIBLE_FEED_LIST = { "SnowReportURL", "TrailGroomingURL", "LiftStatusURL", "WebCamURL" };

    public LiveBar buildLiveBar(LiveBarSetting liveBarConfiguration, HomeTile tile) {
		return new WBSnowReportLiveBar(activity, liveBarConfiguration, R.layout.wb_snowreport, tile);
    }
}
