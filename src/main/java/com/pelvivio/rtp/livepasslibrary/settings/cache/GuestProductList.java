/*
 * Cache entry holding the guest product list as a list of Product objects, stored by reference and
 * returned unchanged by getGuestProducts().
 */
package com.pelvivio.rtp.livepasslibrary.settings.cache;

import com.pelmeno.ecommerce.ksoap.response.Product;

import java.util.List;

/**
 * Guest Products List.
 */
public class GuestProductList extends CacheEntry {

    public static final String TAG = GuestProductList.class.getSimpleName();
    public static final int versionNumber = 1;
    private static final long serialVersionUID = 2643058757244540304L;

    private List<Product> products;


    /**
     * The constructor does not assign version, so getVersion() returns the int default 0, not
     * versionNumber 1.
     */
    public GuestProductList(List<Product> products) {

        this.products = products;

    }


//
// Getters & Setters
//

    /**
     * Gets the current Product List.
     * @return List<Product>.
     */
    public List<Product> getGuestProducts() {
        return products;
    }

}
