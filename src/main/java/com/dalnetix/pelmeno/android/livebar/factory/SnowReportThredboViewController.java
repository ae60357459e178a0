/*
 * Builds the same SnowReportLiveBar with the same weather_snowreport layout as the generic snow
 * report factory, differing only in having no debug log.
 */
package com.dalnetix.pelmeno.android.livebar.factory;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.dalnetix.pelmeno.android.LiveBar;
import com.dalnetix.pelmeno.android.LiveBarFactoryInterface;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;
import com.dalnetix.pelmeno.android.snowreport.SnowReportLiveBar;

public class SnowReportThredboViewController extends LiveBarFactoryInterface {
    /**
     * Same four keys as the resort and generic snow report lists; not read by buildLiveBar.
     */
    public static final String[] POSSIBLE_FEED_LIST = { "SnowReportURL", "TrailGroomingURL", "LiftStatusURL", "WebCamURL" };

    public LiveBar buildLiveBar(LiveBarSetting liveBarConfiguration, HomeTile tile) {
		return new SnowReportLiveBar(activity, liveBarConfiguration, R.layout.weather_snowreport, tile);
    }
}
