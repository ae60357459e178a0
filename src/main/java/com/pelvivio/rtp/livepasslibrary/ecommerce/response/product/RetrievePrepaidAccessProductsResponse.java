/*
 * Top-level reply for retrieving prepaid access products; callers reach the list through
 * getResult, getAccessProducts and then getProducts, and getStatusCode reports 2.
 */
package com.pelvivio.rtp.livepasslibrary.ecommerce.response.product;

import com.pelvivio.rtp.livepasslibrary.ecommerce.response.Content;

import org.simpleframework.xml.Element;

/**
 * RetrievePrepaidAccessProductsResponse
 *
 */
public class RetrievePrepaidAccessProductsResponse implements Content {
    public static final int STATUS_CODE = 2;

    public RetrievePrepaidAccessProductsResponse() {
    }

    /**
     * Required, so a reply without it fails to deserialize.
     */
    @Element(name = "RetrievePrepaidAccessProductsResult")
    private RetrievePrepaidAccessProductsResult result;

    public RetrievePrepaidAccessProductsResult getResult() {
        return result;
    }

    @Override
    public int getStatusCode() {
        return STATUS_CODE;
    }
}
