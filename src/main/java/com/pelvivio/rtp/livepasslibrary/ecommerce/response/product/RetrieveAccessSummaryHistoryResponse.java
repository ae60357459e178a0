/*
 * Top-level reply for the access summary history call; it wraps a required
 * RetrieveAccessSummaryHistoryResult and reports status code 3 through Content.
 */
package com.pelvivio.rtp.livepasslibrary.ecommerce.response.product;

import com.pelvivio.rtp.livepasslibrary.ecommerce.response.Content;

import org.simpleframework.xml.Element;

/**
 * RetrieveAccessSummaryHistoryResponse
 * 
 */
public class RetrieveAccessSummaryHistoryResponse implements Content {
    public static final int STATUS_CODE = 3;

    public RetrieveAccessSummaryHistoryResponse() {
    }

    /**
     * Required; the result class in turn expects a nested element with this same name.
     */
    @Element(name = "RetrieveAccessSummaryHistoryResult")
    private RetrieveAccessSummaryHistoryResult result;

    /**
     * Gets result.
     * 
     * @return the result
     */
    public RetrieveAccessSummaryHistoryResult getResult() {
        return result;
    }

    /*
     * (non-Javadoc)
     * @see com.pelvivio.rtp.livepasslibrary.ecommerce.response.Content#getStatusCode()
     */
    @Override
    public int getStatusCode() {
        return STATUS_CODE;
    }
}
