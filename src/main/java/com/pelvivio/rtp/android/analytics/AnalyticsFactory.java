/*
 * Abstract factory that turns application settings into an analytics provider.
 */
package com.pelvivio.rtp.android.analytics;

import com.pelvivio.rtp.livepasslibrary.settings.ApplicationSettings;

public abstract class AnalyticsFactory {
	public abstract IAnalyticsProvider createAnalyticsProviderWithSettings(ApplicationSettings appSettings);
}
