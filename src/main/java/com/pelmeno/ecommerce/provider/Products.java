/*
 * Contract constants shared by the products content provider and its clients, covering three
 * entities: groups, categories and products. Each nested class gives the column names (plus _id
 * from BaseColumns), a full projection, a table name, a content URI under one authority, a default
 * sort on the code column, and the directory and item MIME types. The provider in the same package
 * resolves URIs through the package-private URI_SUFFIX and TABLE_NAME values. Categories point to
 * groups, and products point to categories, by row _id.
 */
package com.pelmeno.ecommerce.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract constants of the products content provider.
 */
public class Products 
{
    /**
     * This must equal the authority the provider is registered under; the provider's UriMatcher is
     * built from it.
     */
    public static final String AUTHORITY = "com.pelmeno.ecommerce";
    
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    public static class Group implements BaseColumns
    {
        public static final String CODE = "code";
        public static final String DESCR = "descr";

        /**
         * The table name is package-private, so the provider can reach it while outside callers go
         * through CONTENT_URI.
         */
        final static String TABLE_NAME = "PRODUCT_GROUP";
        
        // @formatter:off
        public final static String[] FULL_PROJECTION = {
          _ID,
          CODE,
          DESCR
        };
        // @formatter:on

        final static String URI_SUFFIX = "groups";
        public final static Uri    CONTENT_URI = 
                Uri.withAppendedPath(AUTHORITY_URI, URI_SUFFIX);
        
        /**
         * The private constructor keeps this constants holder from being instantiated.
         */
        private Group() {}
        
        /**
         * This evaluates to "code ASC". The provider applies it to collection queries when the
         * caller passes no sort order.
         */
        public final static String DEFAULT_SORT_ORDER = CODE + " ASC";

        // @formatter:off
        public final static String CONTENT_TYPE = 
            "vnd.android.cursor.dir/vnd.pelmeno.ecommerce.groups";
        /**
         * The provider's getType returns this type for single-row URIs and CONTENT_TYPE for the
         * collection.
         */
        public final static String CONTENT_ITEM_TYPE = 
            "vnd.android.cursor.item/vnd.pelmeno.ecommerce.group";
        // @formatter:on

        final static String ENTITIY_NAME = "Group";
    };

    /**
     * A category belongs to a group. On insert, its GROUP_ID value must match an existing group
     * row _id, not a group code.
     */
    public static class Category implements BaseColumns
    {
        /**
         * Unique identifier of the category.
         * 
         * TYPE: INTEGER
         */
        public final static String CODE = "code";
        /**
         * Group identifier.
         */
        public final static String GROUP_ID = "groupId";
        public final static String DESCR = "descr";
        /**
         * Color of the category.
         */
        public final static String COLOR = "color";

        final static String TABLE_NAME = "PRODUCT_CATEGORY";

        // @formatter:off
        public final static String[] FULL_PROJECTION = {
                _ID,
                CODE,
                GROUP_ID,
                DESCR,
                COLOR,
        };
        // @formatter:on

        final static String URI_SUFFIX = "categories";
        public final static Uri    CONTENT_URI = 
                Uri.withAppendedPath(AUTHORITY_URI, URI_SUFFIX);
        
        /**
         * The private constructor keeps this constants holder from being instantiated.
         */
        private Category() {}
        
        public final static String DEFAULT_SORT_ORDER = CODE + " ASC";

        // @formatter:off
        public final static String CONTENT_TYPE =
            "vnd.android.cursor.dir/vnd.pelmeno.ecommerce.categories";
        public final static String CONTENT_ITEM_TYPE =
            "vnd.android.cursor.item/vnd.pelmeno.ecommerce.category";
        // @formatter:on

        final static String ENTITIY_NAME = "Category";
    };

    /**
     * A product belongs to a category through CATEGORY_ID.
     */
    public static class Product implements BaseColumns
    {
        final static String     ENTITIY_NAME = "Product";
        public final static String      CODE = "code";
        /**
         * Despite the column name "categoryCode", the provider checks this value against the
         * category row _id.
         */
        public final static String  CATEGORY_ID = "categoryCode";
        public final static String       DESCR = "descr";
        /**
         * The provider requires the price to be convertible to an Integer when a product is
         * inserted.
         */
        public final static String       PRICE = "price";
        public final static String CURRENCY_SYMBOL = "currencySymbol";

        final static String TABLE_NAME = "PRODUCT";

        // @formatter:off
        public final static String[] FULL_PROJECTION = {
                _ID,
                CODE,
                CATEGORY_ID,
                CURRENCY_SYMBOL,
                DESCR,
                PRICE,
        };
        // @formatter:on
        
        final static String URI_SUFFIX = "products";
        public final static Uri    CONTENT_URI = 
                Uri.withAppendedPath(AUTHORITY_URI, URI_SUFFIX);
                
        private Product() {}
        
        public final static String DEFAULT_SORT_ORDER = CODE + " ASC";

        // @formatter:off
        public final static String CONTENT_TYPE =
            "vnd.android.cursor.dir/vnd.pelmeno.ecommerce.products";
        public final static String CONTENT_ITEM_TYPE =
            "vnd.android.cursor.item/vnd.pelmeno.ecommerce.product";
        // @formatter:on
    };

}
