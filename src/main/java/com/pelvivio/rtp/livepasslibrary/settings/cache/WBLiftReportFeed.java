/*
 * Cache entry wrapping one LiftReport from the wb.snowreport package. Construction keeps the
 * reference and sets the inherited version to versionNumber, which getVersion() returns.
 */
package com.pelvivio.rtp.livepasslibrary.settings.cache;

import com.dalnetix.pelmeno.android.weather.wb.snowreport.LiftReport;

/**
 * WB Lifts Report Feed.
 */
public class WBLiftReportFeed extends CacheEntry {

    public static final String TAG = WBLiftReportFeed.class.getSimpleName();;

    public static final int versionNumber = 1;
    private static final long serialVersionUID = -7701049584559902849L;

    private LiftReport report;

    public WBLiftReportFeed(LiftReport report) {

        version = versionNumber;
        // No copy is made, so changes to the passed report show through getReport().
        this.report = report;

    }

//
// Getters & Setters
//

    /**
     * Gets lifts report.
     * @return The LiftReport.
     */
    public LiftReport getReport() {
        return report;
    }
}
