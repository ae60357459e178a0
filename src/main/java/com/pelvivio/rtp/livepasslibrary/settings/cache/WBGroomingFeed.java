/*
 * Cache entry wrapping one WBGroomingReport. The constructor keeps the reference and sets the
 * inherited version to versionNumber, and getReport() returns that same object.
 */
package com.pelvivio.rtp.livepasslibrary.settings.cache;

import com.dalnetix.pelmeno.android.weather.wb.snowreport.WBGroomingReport;

/**
 * WB Grooming Feed.
 */
public class WBGroomingFeed extends CacheEntry {

    public static final String TAG = WBGroomingFeed.class.getSimpleName();

    public static final int versionNumber = 1;
    private static final long serialVersionUID = 1052636583170922460L;

    private WBGroomingReport report;

    public WBGroomingFeed(WBGroomingReport report) {

        // Assigning versionNumber here gives getVersion() the value 1 instead of 0.
        version = versionNumber;
        this.report = report;

    }


//
// Getters & Setters
//

    /**
     * Gets the WBGroomingReport.
     * @return The WBGroomingReport.
     */
    public WBGroomingReport getReport() {
        return report;
    }
}
