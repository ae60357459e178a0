/*
 * Top-level reply for a purchase that also returns the customer; it wraps the required result
 * element and reports status code 3 through Content.
 */
package com.pelvivio.rtp.livepasslibrary.ecommerce.response.product;

import com.pelvivio.rtp.livepasslibrary.ecommerce.response.Content;

import org.simpleframework.xml.Element;

/**
 * CompleteProductPurchaseWithCustomerReturnResponse
 *
 */
public class CompleteProductPurchaseWithCustomerReturnResponse implements Content {

    /**
     * Same value as RetrieveAccessSummaryHistoryResponse.STATUS_CODE, so a status code of 3 alone
     * does not tell these two types apart.
     */
    public static final int STATUS_CODE = 3;

    @Element(name = "CompleteProductPurchaseWithCustomerReturnResult")
    private CompleteProductPurchaseWithCustomerReturnResult result;

    public CompleteProductPurchaseWithCustomerReturnResponse() {
    }

    /**
     * Gets result.
     * 
     * @return the result
     */
    public CompleteProductPurchaseWithCustomerReturnResult getResult() {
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
