/*
 * Cache entry wrapping one SnowReport from the android.snowreport package, kept by reference.
 * Construction sets the inherited version to versionNumber, so getVersion() reports 1.
 */
package com.pelvivio.rtp.livepasslibrary.settings.cache;

import com.dalnetix.pelmeno.android.snowreport.SnowReport;

/**
 * Snow Report Feed.
 */
public class SnowReportFeed extends CacheEntry {

    public static final String TAG = SnowReportFeed.class.getSimpleName();
    public static final int versionNumber = 1;
    private static final long serialVersionUID = 1392109211520441233L;

    private SnowReport snowReport;

    public SnowReportFeed(SnowReport report) {

        version = versionNumber;
        // The parameter is named report but is stored in snowReport, which getSnowReport()
        // returns.
        this.snowReport = report;

    }


//
// Getters & Setters
//

    /**
     * Gets Snow Report.
     * @return SnowReport object.
     */
    public SnowReport getSnowReport() {
        return snowReport;
    }
}
