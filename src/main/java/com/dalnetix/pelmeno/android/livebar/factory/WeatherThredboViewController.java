/*
 * Builds the same WeatherLiveBar as the generic weather factory, using the same feed key and
 * weather_weatherlivebar layout but with no debug log.
 */
package com.dalnetix.pelmeno.android.livebar.factory;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.pelvivio.rtp.livepasslibrary.settings.app.LiveFeedSetting;
import com.dalnetix.pelmeno.android.LiveBar;
import com.dalnetix.pelmeno.android.LiveBarFactoryInterface;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;
import com.dalnetix.pelmeno.android.weather.WeatherLiveBar;

public class WeatherThredboViewController extends LiveBarFactoryInterface {
    /**
     * Same key text as the generic weather factory, kept private here so only this class reads it.
     */
    private static String MOUNTAIN_WEATHER_URL = "MountainWeatherURL";

    @Override
    public LiveBar buildLiveBar(LiveBarSetting liveBarConfiguration, HomeTile tile) {
        // The looked-up feed setting is handed straight to WeatherLiveBar without any check.
        LiveFeedSetting weatherFeedSettings = getFeedConfiguration(MOUNTAIN_WEATHER_URL);
        return new WeatherLiveBar(activity, liveBarConfiguration, R.layout.weather_weatherlivebar, tile, weatherFeedSettings);
    }
}
