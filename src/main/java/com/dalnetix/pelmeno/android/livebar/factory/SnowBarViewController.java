/*
 * Builds the snow weather bar as a WBWeatherLiveBar with the wb_weatherlivebar layout.
 */
package com.dalnetix.pelmeno.android.livebar.factory;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.dalnetix.pelmeno.android.LiveBar;
import com.dalnetix.pelmeno.android.LiveBarFactoryInterface;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;
import com.dalnetix.pelmeno.android.weather.wb.WBWeatherLiveBar;

public class SnowBarViewController extends LiveBarFactoryInterface {
	/**
	 * Feed keys this bar type may draw on: unlike the resort list it has alpine and valley weather
	 * in place of grooming, lifts and webcams; buildLiveBar does not read it.
	 */
	public static final String[] POSSIBLE_FEED_LIST = { "SnowReportURL", "AlpineWeatherURL", "ValleyWeatherURL" };

    public LiveBar buildLiveBar(LiveBarSetting liveBarConfiguration, HomeTile tile) {
		return new WBWeatherLiveBar(activity, liveBarConfiguration, R.layout.wb_weatherlivebar, tile);
    }
}
