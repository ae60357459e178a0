package com.pelmeno.ecommerce.application;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelmeno.ecommerce.ksoap.response.Product;
import com.pelmeno.ecommerce.ksoap.response.ProductCategory;
import com.pelmeno.ecommerce.ksoap.response.Products;
import com.dalnetix.pelmeno.android.MainApp;

import java.util.Date;

/**
 * Holds RFID product data in memory. This is not a replacement for saving
 * data to files; it is a temporary swap space for the data in memory so that
 * the UI can be restarted.
 */
public class RfidProductData {
    private static final String TAG = RfidProductData.class.getSimpleName();

    /**
     * Same action string as ProductData and ProductHistoryData; receivers get no hint which store
     * changed.
     */
    public static final String ACTION_DATA_CHANGED = "ProductsDataChanged";

    /**
     * setupProductData must run before any setter or notifyDataChanged, otherwise mContext is
     * null.
     */
    private static Data sData = new Data();

    private static Data getData() {
        return sData;
    }

    public static void setupProductData(Context ctx) {
        getData().setContext(ctx);
    }

    public static Products getRfidProducts() {
        return getData().getRfidProducts();
    }

    public static void setRfidProducts(Products data) {
        getData().setRfidProducts(data);
    }

    public static Date getProductsDate() {
        return getData().getProductsDate();
    }

    public static void setProductsDate(Date date) {
        getData().setProductsDate(date);
    }

    public static void notifyDataChanged() {
        getData().notifyDataChanged();
    }

    /**
     * Search for a product by its code
     */
    public static Product getProduct(String productCode) {
        // Linear scan; the first product with a matching code wins, and null means none matched.
        for (Product p : getRfidProducts()) {
            if (p.getCode().equals(productCode)) {
                return p;
            }
        }
        return null;
    }

    public static void reset() {
        getData().reset();
    }

    /**
     * Search for a product by its code, falling back to defaultProduct
     */
    public static Product getProduct(String productCode, Product defaultProduct) {
        Product p = getProduct(productCode);
        if (p != null) {
            return p;
        }
        return defaultProduct;
    }

    /**
     * Build the RFID products category if the product is one of the RFID
     * products
     */
    public static ProductCategory getCategoryByProduct(String productCode) {
        // Every call builds a new ProductCategory with only its description set, with no code and
        // no products, so results from two calls are separate objects.
        for (Product p : getRfidProducts()) {
            if (p.getCode().equals(productCode)) {
                ProductCategory cat = new ProductCategory();
                // The title comes from MainApp.context, not from the context given to
                // setupProductData.
                cat.setDescription(MainApp.context.getString(R.string.ec_rfid_products_title));
                return cat;
            }
        }
        return null;
    }

    /**
     * Build the RFID products category if the product is one of the RFID
     * products, falling back to defaultCateogy
     */
    public static ProductCategory getCategoryByProduct(String productCode, ProductCategory defaultCateogy) {
        ProductCategory cat = getCategoryByProduct(productCode);
        if (cat != null) {
            return cat;
        }
        return defaultCateogy;
    }

    private static class Data {
        private Context mContext;
        private Date mProductsDate = new Date();
        private Products mRfidProducts = new Products();

        void setContext(Context ctx) {
            this.mContext = ctx.getApplicationContext();
        }

        Products getRfidProducts() {
            return mRfidProducts;
        }

        /**
         * Stores the reference given and broadcasts at once; a null list makes later lookups throw
         * while iterating.
         */
        void setRfidProducts(Products data) {
            mRfidProducts = data;
            notifyDataChanged();
        }

        Date getProductsDate() {
            return mProductsDate;
        }

        void setProductsDate(Date date) {
            mProductsDate = date;
            notifyDataChanged();
        }

        void notifyDataChanged() {
            Log.e(TAG, "Notifying about data change.");
            this.mContext.sendBroadcast(new Intent(ACTION_DATA_CHANGED));
        }

        /**
         * Resets the date to now and empties the products without sending a broadcast.
         */
        void reset() {
            mProductsDate = new Date();
            mRfidProducts = new Products();
        }
    }
}
