/*
 * Cache entry wrapping a WeatherReport from the wb.weather package, a different type from the one
 * WeatherReportFeed holds. Construction sets the inherited version to versionNumber and keeps the
 * reference.
 */
package com.pelvivio.rtp.livepasslibrary.settings.cache;

import com.dalnetix.pelmeno.android.weather.wb.weather.WeatherReport;

/**
 * WB Weather Report Feed.
 */
public class WBWeatherReportFeed extends CacheEntry {

    public static final String TAG = WBWeatherReportFeed.class.getSimpleName();

    public static final int versionNumber = 1;
    private static final long serialVersionUID = 7464931167650564736L;

    private WeatherReport report;

    public WBWeatherReportFeed(WeatherReport report) {

        // getVersion() returns 1 for entries built here.
        version = versionNumber;
        this.report = report;

    }


//
// Getters & Setters
//

    /**
     * Gets the WB weatherReport.
     * @return The WeatherReport.
     */
    public WeatherReport getReport() {
        return report;
    }
}
