/*
 * Unwraps one more level of the history reply, reading a child element also named
 * RetrieveAccessSummaryHistoryResult as a ScanSummaryHistory and exposing it through getHistory.
 */
package com.pelvivio.rtp.livepasslibrary.ecommerce.response.product;

import org.simpleframework.xml.Element;

/**
 * RetrieveAccessSummaryHistoryResult
 * 
 */
public class RetrieveAccessSummaryHistoryResult {
    @Element(name = "RetrieveAccessSummaryHistoryResult")
    private ScanSummaryHistory history;

    public RetrieveAccessSummaryHistoryResult() {
    }

    /**
     * Gets history.
     * 
     * @return the history
     */
    public ScanSummaryHistory getHistory() {
        return history;
    }
}
