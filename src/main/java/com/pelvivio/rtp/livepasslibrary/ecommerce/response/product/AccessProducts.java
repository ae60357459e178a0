/*
 * Wraps the list of AccessProduct entries from a response; with inline set, each AccessProduct
 * element sits directly inside the parent without a separate list element around it.
 */
package com.pelvivio.rtp.livepasslibrary.ecommerce.response.product;

import java.util.List;

import org.simpleframework.xml.ElementList;

/**
 * AccessProducts
 *
 */
public class AccessProducts {

    /**
     * Optional, so a reply with no AccessProduct entries leaves products null instead of failing,
     * and callers must check for null.
     */
    @ElementList(entry = "AccessProduct", inline = true, required = false)
    private List<AccessProduct> products;

    public AccessProducts() {
    }

    /**
     * Gets products.
     *
     * @return the products
     */
    public List<AccessProduct> getProducts() {
        return products;
    }

    /**
     * Sets products.
     *
     * @param products products.
     */
    public void setProducts(List<AccessProduct> products) {
        this.products = products;
    }
}
