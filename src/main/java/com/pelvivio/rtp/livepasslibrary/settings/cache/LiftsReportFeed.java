/*
 * Cache entry wrapping one LiftStatusReportType report. Construction sets the inherited version to
 * versionNumber, and getReport() returns the same reference that was passed in.
 */
package com.pelvivio.rtp.livepasslibrary.settings.cache;

import com.dalnetix.pelmeno.feeds.liftStatusReport.LiftStatusReportType;

/**
 * Lifts Report Feed.
 */
public class LiftsReportFeed extends CacheEntry {

    public static final String TAG = LiftsReportFeed.class.getSimpleName();

    public static final int versionNumber = 1;
    private static final long serialVersionUID = -5049270737396110355L;

    private LiftStatusReportType report;

    public LiftsReportFeed(LiftStatusReportType report) {

        // With versionNumber at 1, getVersion() on a new entry returns 1 instead of the int
        // default 0.
        version = versionNumber;
        this.report = report;

    }

//
// Getters & Setters
//

    /**
     * Gets LiftStatusReportType list of Lifts status.
     * @return The LiftStatusReportType.
     */
    public LiftStatusReportType getReport() {
        return report;
    }
}
