/*
 * Builds a FlurryAnalyticsProvider from the Flurry app ids in the application settings, picking
 * the key that matches the environment reported by the MainApp singleton.
 */
package com.pelvivio.rtp.android.analytics.flurry;

import android.util.Log;

import com.pelvivio.rtp.android.analytics.AnalyticsFactory;
import com.pelvivio.rtp.android.analytics.IAnalyticsProvider;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.settings.ApplicationSettings;
import com.dalnetix.pelmeno.android.settings.FlurryAppIds;

public class FlurryAnalyticsFactory extends AnalyticsFactory {
	@Override
	public IAnalyticsProvider createAnalyticsProviderWithSettings(ApplicationSettings appSettings) { 

		FlurryAppIds appIds = appSettings.getFlurryAppIds();
		if (appIds != null) {
			String env = MainApp.getUniqueInstance().getEnvironemnt();
			String flurryAppKey = appIds.getAppId(env);
			Log.d("FlurryAnalyticsFactory", "FlurryAnalyticsProvider appkey = "+flurryAppKey);
			if (flurryAppKey != null) {
				return new FlurryAnalyticsProvider(flurryAppKey);
			}
		}
		return null;
	}
}
