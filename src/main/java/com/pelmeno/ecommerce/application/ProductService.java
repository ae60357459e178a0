/*
 * Lazily creates one shared ProductService and, through it, one PelmeNoWebService, so callers
 * share a single web service object.
 */
package com.pelmeno.ecommerce.application;

import android.util.Log;

import com.pelmeno.ecommerce.service.PelmeNoWebService;

public class ProductService {
    private static final String TAG = ProductService.class.getSimpleName();

    private static ProductService sInstance;

    private static PelmeNoWebService mService;

    public static ProductService getInstance() {
        // The lock makes simultaneous first calls create only one instance.
        synchronized (ProductData.class) {
            if (sInstance == null) {
                sInstance = new ProductService();
            }
            return sInstance;
        }
    }

    public PelmeNoWebService getPelmeNoWebService() {
        // Locking makes concurrent first calls on the shared instance build the web service once.
        synchronized (this) {
            Log.d(TAG, "getPelmeNoWebService:");
            if (mService == null) {
                mService = new PelmeNoWebService();
            }
            return mService;
        }
    }

}
