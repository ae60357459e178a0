/*
 * Cache entry wrapping a WeatherReport from the android.weather package, a different type from the
 * one WBWeatherReportFeed holds. The constructor keeps the reference and sets the inherited
 * version to versionNumber.
 */
package com.pelvivio.rtp.livepasslibrary.settings.cache;

import com.dalnetix.pelmeno.android.weather.WeatherReport;

/**
 * Weather Report.
 */
public class WeatherReportFeed extends CacheEntry {

    public static final String TAG = WeatherReportFeed.class.getSimpleName();

    public static final int versionNumber = 1;
    private static final long serialVersionUID = 8445005766982066997L;

    private WeatherReport report;

    public WeatherReportFeed(WeatherReport report) {

        // getVersion() returns 1 for entries built here.
        version = versionNumber;
        this.report = report;

    }


//
// Getters & Setters
//

    /**
     * Gets the WeatherReport.
     * @return The current WeatherReport.
     */
    public WeatherReport getReport() {
        return report;
    }
}
