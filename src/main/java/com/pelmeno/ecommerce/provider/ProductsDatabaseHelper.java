package com.pelmeno.ecommerce.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Opens the database behind ProductsProvider: the PRODUCT_GROUP, PRODUCT_CATEGORY and PRODUCT
 * tables with the columns named in Products. The contents are a cache of the catalogue, so an
 * upgrade simply drops and recreates the tables.
 */
public class ProductsDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "ProductsDatabaseHelper";

    private static final String DATABASE_NAME = "products.db";
    private static final int DATABASE_VERSION = 1;

    public ProductsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Products.Group.TABLE_NAME + " ("
                + Products.Group._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Products.Group.CODE + " INTEGER NOT NULL, "
                + Products.Group.DESCR + " TEXT NOT NULL"
                + ");");

        db.execSQL("CREATE TABLE " + Products.Category.TABLE_NAME + " ("
                + Products.Category._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Products.Category.CODE + " INTEGER NOT NULL, "
                + Products.Category.GROUP_ID + " INTEGER NOT NULL REFERENCES "
                + Products.Group.TABLE_NAME + "(" + Products.Group._ID + ") ON DELETE CASCADE, "
                + Products.Category.DESCR + " TEXT NOT NULL, "
                + Products.Category.COLOR + " INTEGER"
                + ");");

        db.execSQL("CREATE TABLE " + Products.Product.TABLE_NAME + " ("
                + Products.Product._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Products.Product.CODE + " INTEGER NOT NULL, "
                + Products.Product.CATEGORY_ID + " INTEGER NOT NULL REFERENCES "
                + Products.Category.TABLE_NAME + "(" + Products.Category._ID + ") ON DELETE CASCADE, "
                + Products.Product.CURRENCY_SYMBOL + " TEXT, "
                + Products.Product.DESCR + " TEXT NOT NULL, "
                + Products.Product.PRICE + " INTEGER"
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + Products.Product.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + Products.Category.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + Products.Group.TABLE_NAME);
        onCreate(db);
    }
}
