/*
 * Builds the generic weather bar: it looks up the mountain weather feed setting by key and passes
 * it, with the weather_weatherlivebar layout, into a new WeatherLiveBar.
 */
package com.dalnetix.pelmeno.android.livebar.factory;

import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.pelvivio.rtp.livepasslibrary.settings.app.LiveFeedSetting;
import com.dalnetix.pelmeno.android.LiveBar;
import com.dalnetix.pelmeno.android.LiveBarFactoryInterface;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;
import com.dalnetix.pelmeno.android.weather.WeatherLiveBar;

public class WeatherGenericViewController extends LiveBarFactoryInterface {
	/**
	 * Key used to look up the mountain weather feed; being public and static, it is shared by
	 * every instance.
	 */
	public static String MOUNTAIN_WEATHER_URL = "MountainWeatherURL";

    public LiveBar buildLiveBar(LiveBarSetting liveBarConfiguration, HomeTile tile) {
        Log.d("WeatherGenericViewController", "Weather buildLiveBar");
        // The feed setting comes from the inherited getFeedConfiguration and is passed as is as
        // the fifth WeatherLiveBar argument.
        LiveFeedSetting weatherFeedSettings = getFeedConfiguration(MOUNTAIN_WEATHER_URL);
        return new WeatherLiveBar(activity, liveBarConfiguration, R.layout.weather_weatherlivebar, tile, weatherFeedSettings);
    }
}
