/*
 * Cache entry wrapping one GroomingReportType report. The constructor keeps the report reference
 * and sets the inherited version to versionNumber, which getVersion() then reports.
 */
package com.pelvivio.rtp.livepasslibrary.settings.cache;

import com.dalnetix.pelmeno.feeds.groomingReport.GroomingReportType;

/**
 * Run Report Feed.
 */
public class RunsReportFeed extends CacheEntry {

    public static final String TAG = RunsReportFeed.class.getSimpleName();

    public static final int versionNumber = 1;
    /**
     * While this constant is unchanged, Java deserialization accepts previously stored instances
     * of this class.
     */
    private static final long serialVersionUID = 5225033458531163348L;

    private GroomingReportType report;

    public RunsReportFeed(GroomingReportType report) {

        version = versionNumber;
        this.report = report;

    }


//
// Getters & Setters
//

    /**
     * Geta the  Grooming Report.
     * @return Gets GroomingReportType.
     */
    public GroomingReportType getReport() {
        return report;
    }
}
