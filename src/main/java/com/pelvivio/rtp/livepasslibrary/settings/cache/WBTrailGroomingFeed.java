/*
 * Cache entry wrapping one TrailGroomingReport from the wb.snowreport package. The constructor
 * stores that reference and sets the inherited version to versionNumber, and getReport() hands the
 * same reference back.
 */
package com.pelvivio.rtp.livepasslibrary.settings.cache;

import com.dalnetix.pelmeno.android.weather.wb.snowreport.TrailGroomingReport;

/**
 * WB Trail Grooming Feed.
 */
public class WBTrailGroomingFeed extends CacheEntry {

    public static final String TAG = WBTrailGroomingFeed.class.getSimpleName();

    public static final int versionNumber = 1;
    private static final long serialVersionUID = 3107786175788629429L;

    private TrailGroomingReport report;

    public WBTrailGroomingFeed(TrailGroomingReport report) {

        // With versionNumber at 1, getVersion() on this entry reports 1 rather than the int
        // default 0.
        version = versionNumber;
        this.report = report;

    }


//
// Getters & Setters
//

    /**
     * Gets the TrailGroomingReport.
     * @return The TrailGroomingReport.
     */
    public TrailGroomingReport getReport() {
        return report;
    }
}
