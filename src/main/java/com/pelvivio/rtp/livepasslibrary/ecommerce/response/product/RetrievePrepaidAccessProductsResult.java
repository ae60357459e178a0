/*
 * Holds the required AccessProducts element; its list can still be null when no AccessProduct
 * entries arrive, because that list is optional.
 */
package com.pelvivio.rtp.livepasslibrary.ecommerce.response.product;

import org.simpleframework.xml.Element;

/**
 * RetrievePrepaidAccessProductsResult
 *
 */
public class RetrievePrepaidAccessProductsResult {

    @Element(name = "AccessProducts")
    private AccessProducts accessProducts;

    public RetrievePrepaidAccessProductsResult() {
    }

    /**
     * Gets accessProducts.
     *
     * @return the accessProducts
     */
    public AccessProducts getAccessProducts() {
        return accessProducts;
    }
}
