package com.pelmeno.ecommerce.application;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelmeno.ecommerce.ksoap.response.AccessProduct;
import com.pelmeno.ecommerce.ksoap.response.AccessProducts;

import java.util.Collections;
import java.util.Comparator;

/**
 * Holds purchased AccessProduct data in memory. This is not a replacement for
 * saving data to files; it is a temporary swap space for the data in memory so
 * that the UI can be restarted.
 */
public class ProductHistoryData {
    private static final String TAG = ProductHistoryData.class.getSimpleName();

    /**
     * Same action string as ProductData, so receivers registered for product changes also fire for
     * history changes.
     */
    public static final String ACTION_DATA_CHANGED = "ProductsDataChanged";

    /**
     * setupProductData must run before setAccessProducts or notifyDataChanged, otherwise mContext
     * is null.
     */
    private static Data sData = new Data();

    private static Data getData() {
        return sData;
    }

    public static void setupProductData(Context ctx) {
        getData().setContext(ctx);
    }

    public static void reset() {
        getData().reset();
    }

    public static AccessProducts getAccessProducts() {
        return getData().getAccessProducts();
    }

    public static void setAccessProducts(AccessProducts data) {
        getData().setAccessProducts(data);
    }

    public static void notifyDataChanged() {
        getData().notifyDataChanged();
    }

    /**
     * Sorts in place by ascending transaction id and returns the same instance; null or empty
     * input is returned untouched.
     */
    public static AccessProducts orderProducts(AccessProducts data) {
        if (data != null && data.size() > 0) {
            Collections.sort(data, new ProductCompare());
        }
        return data;
    }

    private static class Data {
        private Context mContext;
        private AccessProducts mAccessProducts = new AccessProducts();

        void setContext(Context ctx) {
            this.mContext = ctx.getApplicationContext();
        }

        AccessProducts getAccessProducts() {
            return mAccessProducts;
        }

        void setAccessProducts(AccessProducts data) {
            mAccessProducts = data;
            notifyDataChanged();
        }

        void notifyDataChanged() {
            Log.e(TAG, "Notifying about data change.");
            this.mContext.sendBroadcast(new Intent(ACTION_DATA_CHANGED));
        }

        void reset() {
            // Clears by replacing the instance, with no broadcast; callers holding the old one
            // keep the old data.
            mAccessProducts = new AccessProducts();
        }
    }

    public static class ProductCompare implements Comparator<AccessProduct> {

        /**
         * @param product1 the first AccessProduct
         * @param product2 the second AccessProduct
         * @return negative number, zero, or a positive number depending
         * whether the first product's transaction id is less than, equal to,
         * or greater than the second's
         */
        @Override
        public int compare(AccessProduct product1, AccessProduct product2) {
            // product1's transaction id must be non-null, or compareTo throws.
            return product1.getTransactionId().compareTo(product2.getTransactionId());
        }
    }
}
