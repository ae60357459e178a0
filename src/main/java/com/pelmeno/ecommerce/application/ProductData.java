package com.pelmeno.ecommerce.application;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelmeno.ecommerce.ksoap.response.Product;
import com.pelmeno.ecommerce.ksoap.response.ProductCategory;
import com.pelmeno.ecommerce.ksoap.response.ProductGroup;
import com.pelmeno.ecommerce.ksoap.response.ProductGroups;

import java.util.Date;

/**
 * Holds ProductGroup data in memory. This is not a replacement for saving
 * data to files; it is a temporary swap space for the data in memory so that
 * the UI can be restarted.
 */
public class ProductData {
    private static final String TAG = ProductData.class.getSimpleName();

    /**
     * ProductHistoryData and RfidProductData send this same action string, so a receiver wakes on
     * a change from any of the three and cannot tell which one changed.
     */
    public static final String ACTION_DATA_CHANGED = "ProductsDataChanged";

    /**
     * One process-wide store; setupProductData must run before any setter or notifyDataChanged,
     * otherwise mContext is null and the broadcast throws.
     */
    private static Data sData = new Data();

    private static Data getData() {
        return sData;
    }

    public static void setupProductData(Context ctx) {
        getData().setContext(ctx);
    }

    /**
     * Unlike the setters, reset sends no broadcast.
     */
    public static void reset() {
        getData().reset();
    }

    /**
     * Returns the stored instance, so changes made by callers change the shared data.
     */
    public static ProductGroups getProductGroups() {
        return getData().getProductGroups();
    }

    public static void setProductGroups(ProductGroups data) {
        getData().setProductGroups(data);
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
     * Search for a group by its code
     */
    public static ProductGroup getGroup(int groupId) {
        // Returns the first group that matches, or null. groupId is boxed to an Integer for the
        // equals call.
        for (ProductGroup g : getProductGroups()) {
            if (g.getCode().equals(groupId)) {
                return g;
            }
        }
        return null;
    }

    /**
     * Search for a group by its code, falling back to defaultGroup
     */
    public static ProductGroup getGroup(int groupId, ProductGroup defaultGroup) {
        ProductGroup grp = getGroup(groupId);
        if (grp != null) {
            return grp;
        }
        return defaultGroup;
    }

    /**
     * Search for a category by its code
     */
    public static ProductCategory getCategory(String categoryCode) {
        // Groups are scanned in order, so when groups share a category code, the category from the
        // earlier group is returned.
        for (ProductGroup g : getProductGroups()) {
            for (ProductCategory c : g.getProductCategories()) {
                if (c.getCode().equals(categoryCode)) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Search for a category by its code, falling back to defaultCateogy
     */
    public static ProductCategory getCategory(String categoryCode, ProductCategory defaultCateogy) {
        ProductCategory cat = getCategory(categoryCode);
        if (cat != null) {
            return cat;
        }
        return defaultCateogy;
    }

    /**
     * Search for a product by its code
     */
    public static Product getProduct(String productCode) {
        // Scans every product of every category; returns the first code match, or null.
        for (ProductGroup g : getProductGroups()) {
            for (ProductCategory c : g.getProductCategories()) {
                for (Product p : c.getProducts()) {
                    if (p.getCode().equals(productCode)) {
                        return p;
                    }
                }
            }
        }
        return null;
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
     * Search for a category by the product that belongs to it
     */
    public static ProductCategory getCategoryByProduct(String productCode) {
        // Returns the category holding the first product whose code matches.
        for (ProductGroup g : getProductGroups()) {
            for (ProductCategory c : g.getProductCategories()) {
                for (Product p : c.getProducts()) {
                    if (p.getCode().equals(productCode)) {
                        return c;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Search for a category by the product that belongs to it, falling back
     * to defaultCateogy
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
        /**
         * Defaults to the time of creation; reset also stamps the current time.
         */
        private Date mProductsDate = new Date();
        private ProductGroups mProductGroups = new ProductGroups();

        void setContext(Context ctx) {
            // Only the application context is kept, so the static store does not hold on to an
            // activity.
            this.mContext = ctx.getApplicationContext();
        }

        ProductGroups getProductGroups() {
            return mProductGroups;
        }

        /**
         * Stores the reference given and broadcasts at once through the stored context.
         */
        void setProductGroups(ProductGroups data) {
            mProductGroups = data;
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

        void reset() {
            mProductsDate = new Date();
            mProductGroups = new ProductGroups();
        }
    }
}
