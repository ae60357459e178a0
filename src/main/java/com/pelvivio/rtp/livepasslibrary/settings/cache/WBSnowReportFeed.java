package com.pelvivio.rtp.livepasslibrary.settings.cache;

import com.dalnetix.pelmeno.android.weather.wb.snowreport.SnowReport;

/**
 * WB Snow Report Feed.
 */
public class WBSnowReportFeed extends CacheEntry {

    public static final String TAG = WBSnowReportFeed.class.getSimpleName();
    /**
     * Copied into the inherited version field on construction, so getVersion reports it.
     */
    public static final int versionNumber = 1;
    private static final long serialVersionUID = 3609526162002445510L;

    private SnowReport snowReport;

    public WBSnowReportFeed(SnowReport report) {

        version = versionNumber;
        // Kept by reference; null is accepted as is.
        this.snowReport = report;

    }


//
// Getters & Setters
//

    /**
     * Gets the current SnowReport Feed.
     * @return The current SnowReport.
     */
    public SnowReport getSnowReport() {
        return snowReport;
    }
}
