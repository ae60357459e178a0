/*
 * Supplies the controller name, titles, tab details and extra parameters that a provider turns
 * into view events.
 */
package com.pelvivio.rtp.android.analytics;

import java.util.Map;

public interface IAnalyticsView {
	
	public String getAnalyticsViewControllerName();

	public String getAnalyticsViewLiveBarId();

	public String getAnalyticsViewTitle();

	public String getAnalyticsTabTitle();

	public boolean isAnalyticsTabView();

	public Map<String,String> getAnalyticsAdditionalParameters();
}
