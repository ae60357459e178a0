/*
 * Top-level reply for completing a product purchase; it wraps a CompleteProductPurchaseResult and
 * reports status code 7 through Content.
 */
package com.pelvivio.rtp.livepasslibrary.ecommerce.response.product;

import com.pelvivio.rtp.livepasslibrary.ecommerce.response.Content;

import org.simpleframework.xml.Element;

/**
 * CompleteProductPurchaseResponse
 *
 */
public class CompleteProductPurchaseResponse implements Content {
    public static final int STATUS_CODE = 7;

    /**
     * Required, so a reply without this element fails to deserialize.
     */
    @Element(name = "CompleteProductPurchaseResult")
    private CompleteProductPurchaseResult result;

    public CompleteProductPurchaseResponse() {
    }

    public CompleteProductPurchaseResult getResult() {
        return result;
    }

    @Override
    public int getStatusCode() {
        return STATUS_CODE;
    }
}
