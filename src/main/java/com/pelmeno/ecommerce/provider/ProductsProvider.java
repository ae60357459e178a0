/*
 * Serves the product groups, categories and products tables of an SQLite database through six
 * content URIs, a collection and a single-row form for each entity. A static UriMatcher turns each
 * URI into a match code, and every operation switches on that code to pick the table and whether
 * to add an _id condition. insert works only on collection URIs and first checks that the required
 * values are present and that the referenced parent row exists. query tags the returned cursor
 * with the request URI, and insert, delete and update send change notifications so such cursors
 * can refresh. The database helper is created in onCreate and used by every later call.
 */
package com.pelmeno.ecommerce.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides access to a database of products and stores the product information.
 */
public class ProductsProvider extends ContentProvider
{
    private static final String TAG = ProductsProvider.class.getSimpleName();
    /**
     * The helper is assigned in onCreate, which the framework runs before the other callbacks;
     * every database access goes through it.
     */
    private ProductsDatabaseHelper mOpenHelper;

    /**
     * These codes are both the switch labels and the keys of sUriContentTypes, so each must stay
     * distinct.
     */
    private static final int MATCH_PRODUCTS      = 0;
    private static final int MATCH_PRODUCTS_ITEM = 1;
    private static final int MATCH_CATEGORIES    = 2;
    private static final int MATCH_CATEGORIES_ITEM = 3;
    private static final int MATCH_GROUPS          = 4;
    private static final int MATCH_GROUPS_ITEM     = 5;
    
    /**
     * An unregistered URI matches NO_MATCH (-1), and "#" accepts only a numeric segment. For
     * example, "products/12" gives MATCH_PRODUCTS_ITEM, while "products/abc" matches nothing.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static
    {
        sUriMatcher.addURI(Products.AUTHORITY, Products.Product.URI_SUFFIX, MATCH_PRODUCTS);
        sUriMatcher.addURI(Products.AUTHORITY, Products.Product.URI_SUFFIX + "/#", MATCH_PRODUCTS_ITEM);
        sUriMatcher.addURI(Products.AUTHORITY, Products.Category.URI_SUFFIX, MATCH_CATEGORIES);
        sUriMatcher.addURI(Products.AUTHORITY, Products.Category.URI_SUFFIX + "/#", MATCH_CATEGORIES_ITEM);
        sUriMatcher.addURI(Products.AUTHORITY, Products.Group.URI_SUFFIX, MATCH_GROUPS);
        sUriMatcher.addURI(Products.AUTHORITY, Products.Group.URI_SUFFIX + "/#", MATCH_GROUPS_ITEM);
    }

    /**
     * Maps each match code to its MIME type; the map is wrapped unmodifiable once it is filled.
     */
    private static final Map<Integer, String> sUriContentTypes;
    static
    {
        HashMap<Integer, String> contentTypes = new HashMap<Integer, String>();
        contentTypes.put(MATCH_PRODUCTS, Products.Product.CONTENT_TYPE);
        contentTypes.put(MATCH_PRODUCTS_ITEM, Products.Product.CONTENT_ITEM_TYPE);
        contentTypes.put(MATCH_CATEGORIES, Products.Category.CONTENT_TYPE);
        contentTypes.put(MATCH_CATEGORIES_ITEM, Products.Category.CONTENT_ITEM_TYPE);
        contentTypes.put(MATCH_GROUPS, Products.Group.CONTENT_TYPE);
        contentTypes.put(MATCH_GROUPS_ITEM,Products.Group.CONTENT_ITEM_TYPE);
        sUriContentTypes = Collections.unmodifiableMap(contentTypes);
    }
    
    @Override
    public boolean onCreate()
    {
        Log.e(TAG, "onCreate");
        mOpenHelper = new ProductsDatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri)
    {
        // FIXME! Handle uri == null...
        
        int match = sUriMatcher.match(uri);
        // An unknown URI gives -1, which is not a key in the map, so getType returns null.
        return sUriContentTypes.get(match);
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder)
    {
        Log.e(TAG, "Querying at " + uri);
        
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String defaultSortOrder = null;

        switch (sUriMatcher.match(uri))
        {
            case MATCH_PRODUCTS:
                qb.setTables(Products.Product.TABLE_NAME);
                defaultSortOrder = Products.Product.DEFAULT_SORT_ORDER;
                break;
            case MATCH_PRODUCTS_ITEM:
                qb.setTables(Products.Product.TABLE_NAME);
                // parseId reads the last path segment, so ".../products/7" restricts the query to
                // _id=7. Item cases set no default sort order.
                qb.appendWhere(Products.Product._ID + "=" + ContentUris.parseId(uri));
                break;
            case MATCH_CATEGORIES:
                qb.setTables(Products.Category.TABLE_NAME);
                defaultSortOrder = Products.Category.DEFAULT_SORT_ORDER;
                break;
            case MATCH_CATEGORIES_ITEM:
                qb.setTables(Products.Category.TABLE_NAME);
                qb.appendWhere(Products.Category._ID + "=" + ContentUris.parseId(uri));
                break;
            case MATCH_GROUPS:
                qb.setTables(Products.Group.TABLE_NAME);
                defaultSortOrder = Products.Group.DEFAULT_SORT_ORDER;
                break;
            case MATCH_GROUPS_ITEM:
                qb.setTables(Products.Group.TABLE_NAME);
                qb.appendWhere(Products.Group._ID + "=" + ContentUris.parseId(uri));
                break;
            default:
                throw new IllegalArgumentException("Unknown URL \"" + uri + "\".");
        }
        
        // A caller-supplied sort order wins. For example, a null sort on the groups URI becomes
        // "code ASC", and a null sort on an item URI stays null.
        String s = (sortOrder == null) ? defaultSortOrder : sortOrder;

        mOpenHelper.getReadableDatabase();
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, s);
        // The cursor watches the request URI, so the notifyChange calls in insert, delete and
        // update can reach it.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * This method always throws, and the validators depend on that: a null value never reaches the
     * code after the check, such as groupId.toString().
     */
    public void badValue(String entityName, String valueName)
    {
        String msg = String.format("Value %s is not specified or is of wrong type for %s.", valueName, entityName);
        throw new IllegalArgumentException(msg);
    }
    
    /**
     * This method always throws, with a message such as "Entity Category references to Group using
     * invalid/non-existing id 42.".
     */
    public void badReference(String referentEntityName, String referenceEntityName, long id)
    {
        String msg = String.format("Entity %s references to %s using invalid/non-existing id %d.", 
                referentEntityName, referenceEntityName, id);
        throw new IllegalArgumentException(msg);
    }
    
    /**
     * ContentValues.getAsInteger gives null both for a missing key and for a value it cannot
     * convert (for example "abc"), so both cases are rejected.
     */
    public void checkGroupValues(ContentValues values)
    {
        // TODO: check the code is unique...
        String entityName = "Group";
        Integer code = values.getAsInteger(Products.Group.CODE);
        if (code == null)
            badValue(entityName, Products.Group.CODE);
        String descr = values.getAsString(Products.Group.DESCR);
        if (descr == null)
            badValue(entityName, Products.Group.DESCR);
    }
    
    /**
     * All four values are required. The group reference is then looked up, which is safe because
     * any null has already thrown.
     */
    public void checkCategoryValues(ContentValues values)
    {
        // TODO: check the code is unique...
        String entityName = "Category";
        Integer code = values.getAsInteger(Products.Category.CODE);
        if (code == null)
            badValue(entityName, Products.Category.CODE);
        Long groupId = values.getAsLong(Products.Category.GROUP_ID);
        if (groupId == null)
            badValue(entityName, Products.Category.GROUP_ID);
        Integer color = values.getAsInteger(Products.Category.COLOR);
        if (color == null)
            badValue(entityName, Products.Category.COLOR);
        String descr = values.getAsString(Products.Category.DESCR);
         if (descr == null)
            badValue(entityName, Products.Category.DESCR);
         
        // Check group identifier is valid.
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(Products.Group.TABLE_NAME);
        Cursor cursor = builder.query(db, 
            // Select columns: 
            new String[] {Products.Group._ID},
            // Where
            Products.Group._ID + " = ?", 
            // ...Arguments:
            new String[] {groupId.toString()}, 
            // ...No grouping and 
            null, null, 
            // ...no sorting:
            null);
        // The finally block closes the cursor even when badReference throws.
        try
        {
            if (!cursor.moveToFirst())
                badReference(entityName, "Group", groupId);
        }
        finally
        {
            cursor.close();
        }
    }
    
    /**
     * Five values are required, and the category reference must exist. The price check tests only
     * that the value converts: a Double 9.99 passes as 9, but values still holds 9.99 and that is
     * what gets inserted.
     */
    public void checkProductValues(ContentValues values)
    {
        // TODO: Check the product code is unique...
        String entityName = "Product";
        Integer productCode = values.getAsInteger(Products.Product.CODE);
        if (productCode == null)
            badValue(entityName, Products.Product.CODE);
        Long categoryId = values.getAsLong(Products.Product.CATEGORY_ID);
        if (categoryId == null)
            badValue(entityName, Products.Product.CATEGORY_ID);
        String currencySymbol = values.getAsString(Products.Product.CURRENCY_SYMBOL);
        if (currencySymbol == null)
            badValue(entityName, Products.Product.CURRENCY_SYMBOL);
        String descr = values.getAsString(Products.Product.DESCR);
        if (descr == null)
            badValue(entityName, Products.Product.DESCR);
        Integer price = values.getAsInteger(Products.Product.PRICE);
        if (price == null)
            badValue(entityName, Products.Product.PRICE);
        
        // Check category identifier is valid.
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(Products.Category.TABLE_NAME);
        Cursor cursor = builder.query(db, 
            // Select columns: 
            new String[] {Products.Category._ID},
            // Where
            Products.Category._ID + " = ?", 
            // ...Arguments:
            new String[] {categoryId.toString()}, 
            // ...No grouping and 
            null, null, 
            // ...no sorting:
            null);
        try
        {
            if (!cursor.moveToFirst())
                badReference(entityName, "Category", categoryId);
        }
        finally
        {
            cursor.close();
        }
    }
    
    /**
     * Only collection URIs accept inserts. An item URI such as ".../groups/3" falls to the default
     * branch and throws.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        Log.e(TAG, "Inserting at " + uri);
        
        // The null check must come before the validators, which call getAs methods on values.
        if (values == null) throw new IllegalArgumentException("Bad insert values: null");
        
        String table;
        switch(sUriMatcher.match(uri))
        {
            // TODO: Verify no duplication of code is allowed...
            case MATCH_GROUPS:
                table = Products.Group.TABLE_NAME;
                checkGroupValues(values);
                break;
            case MATCH_CATEGORIES:
                table = Products.Category.TABLE_NAME;
                checkCategoryValues(values);
                break;
            case MATCH_PRODUCTS:
                table = Products.Product.TABLE_NAME;
                checkProductValues(values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL \"" + uri + "\".");
        }
        
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns -1 on failure. Only a positive row id is treated as
        // success.
        long rowId = db.insert(table, null, values);
        if (rowId > 0)
        {
            // This builds the returned URI, for example ".../groups/17". Observers of that URI,
            // and of its parent collection if they listen for descendants, are notified.
            Uri itemUri = ContentUris.withAppendedId(uri, rowId);
            getContext().getContentResolver().notifyChange(itemUri, null);
            return itemUri;
        }

        // android.database.SQLException is unchecked, so callers see a runtime failure.
        throw new SQLException("Failed to insert row into " + uri);    
    }

    /**
     * The id condition is ANDed with any caller selection. For example, ("_id", 5, "price > 10")
     * gives "_id=5 AND ( price > 10)", and a null selection gives "_id=5". The id is inlined, so
     * selectionArgs bind only to placeholders in the caller's selection.
     */
    public String composeItemWhereClause(String idColumndName, long id, String where)
    {
        String clause = idColumndName + "=" + id;
        if (where != null)
        {
            clause = clause + " AND ( " + where + ")";
        }
        return clause;
    }

    /**
     * On a collection URI the selection passes through unchanged, and SQLiteDatabase.delete with a
     * null selection removes every row of the table. Item URIs are narrowed to one _id.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        Log.e(TAG, "Deleting at " + uri);

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        long id;

        switch (sUriMatcher.match(uri))
        {
            case MATCH_PRODUCTS:
                count = db.delete(Products.Product.TABLE_NAME, selection, selectionArgs);
                break;
            case MATCH_PRODUCTS_ITEM:
            {
                id = ContentUris.parseId(uri);
                String where = composeItemWhereClause(Products.Product._ID,id,selection);
                count = db.delete(Products.Product.TABLE_NAME, where, selectionArgs);
                break;
            }
            case MATCH_CATEGORIES:
                count = db.delete(Products.Category.TABLE_NAME, selection, selectionArgs);
                break;
            case MATCH_CATEGORIES_ITEM:
            {
                id = ContentUris.parseId(uri);
                String where = composeItemWhereClause(Products.Category._ID,id,selection);
                count = db.delete(Products.Category.TABLE_NAME, where, selectionArgs);
                break;
            }
            case MATCH_GROUPS:
                count = db.delete(Products.Group.TABLE_NAME, selection, selectionArgs);
                break;
            case MATCH_GROUPS_ITEM:
            {
                id = ContentUris.parseId(uri);
                String where = composeItemWhereClause(Products.Group._ID, id, selection);
                count = db.delete(Products.Group.TABLE_NAME, where, selectionArgs);                
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URL \"" + uri + "\"");
        }

        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;        
    }
    
    /**
     * Only product URIs change rows. Category and group URIs return 0 but still notify observers,
     * and unknown URIs throw.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        Log.e(TAG, "Updating at " + uri);
        
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long id;
        int count = 0;

        switch (sUriMatcher.match(uri))
        {
            case MATCH_CATEGORIES:
            case MATCH_CATEGORIES_ITEM:

            case MATCH_GROUPS:
            case MATCH_GROUPS_ITEM:
                // Updating categories and groups is not supported; nothing is changed.
                break;

            case MATCH_PRODUCTS:
                count = db.update(Products.Product.TABLE_NAME, values, selection, selectionArgs);
                break;
            case MATCH_PRODUCTS_ITEM:
            {
                id = ContentUris.parseId(uri);
                // The same id-plus-selection clause as in delete limits the update to one product
                // row.
                String where = composeItemWhereClause(Products.Product._ID,id,selection);
                count = db.update(Products.Product.TABLE_NAME, values, where, selectionArgs);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URL \"" + uri + "\"");
        }

        // The notification is sent for whatever count resulted, including 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
        
}
