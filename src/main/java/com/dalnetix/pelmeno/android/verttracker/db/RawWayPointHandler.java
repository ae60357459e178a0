/*
 * Maps RawWayPointEntity objects to rows of one SQLite table: it creates the table and its index,
 * writes rows through a shared ContentValues builder, and reads rows back by querying a fixed
 * column list. Insert, update and delete are static and use the open database passed in by the
 * caller, while getById and getAll are instance methods. Every write catches SQLiteException and
 * only logs it, so callers get no signal that a statement failed.
 */
package com.dalnetix.pelmeno.android.verttracker.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.Date;

public class RawWayPointHandler {
	private static final String TAG = "RawWayPointHandler"; 
	public static final String TABLE_NAME = "RawWayPoint";
    /**
     * The array order fixes the cursor column indices that fromCursor reads, so adding or
     * reordering names here shifts every field read there.
     */
    public static final String[] COLNAMES = new String[] { "_id",
            "Altitude", "Latitude", "Longitude", "Speed", "Course", "iTimeStamp", "HorizontalAccuracy" };
	public static final String ID_COLNAME = COLNAMES[0]; 
	public static final String ALTITUDE_COLNAME = COLNAMES[1];
	public static final String LATITUDE_COLNAME = COLNAMES[2]; 
	public static final String LONGITUDE_COLNAME = COLNAMES[3]; 
	public static final String SPEED_COLNAME = COLNAMES[4]; 
	public static final String COURSE_COLNAME = COLNAMES[5]; 
	public static final String ITIMESTAMP_COLNAME = COLNAMES[6];
	public static final String HORIZONTALACCURACY_COLNAME = COLNAMES[7];
	/**
	 * Declared only in the table schema; it is absent from COLNAMES and from the values that
	 * getValues writes.
	 */
	public static final String VERTICALACCURACY_COLNAME = "VerticalAccuracy";

	public static final String DATABASE_CREATE = "create table " + TABLE_NAME + " (" + 
 			ID_COLNAME + "  integer primary key autoincrement," +
 			ALTITUDE_COLNAME + " real," +
 			LATITUDE_COLNAME + " real," +
 			LONGITUDE_COLNAME + " real," +
 			SPEED_COLNAME + " real," +
 			COURSE_COLNAME + " real," +
 			ITIMESTAMP_COLNAME + " integer," + 
 			HORIZONTALACCURACY_COLNAME + " real," +
 			VERTICALACCURACY_COLNAME + " real);"; 
	
	public static final String INDEX1_CREATE = "CREATE UNIQUE INDEX rawwaypointid_idx ON " + TABLE_NAME + " (" + ID_COLNAME + ");";
	
    /**
     * create database tables
     */
    public static void create(SQLiteDatabase database) {
    	// The statements run in order; if the table statement throws, the index statement is
    	// skipped and the failure is only logged.
    	try {
    		database.execSQL(DATABASE_CREATE);
    		database.execSQL(INDEX1_CREATE);
    	} catch (SQLiteException ex) {
    		Log.e(TAG, "create database table " + TABLE_NAME, ex);
    	}
    }
    
	// for insert and update
    private static ContentValues getValues(RawWayPointEntity value) {
    	ContentValues rval = new ContentValues();
    	rval.put(ALTITUDE_COLNAME, value.getAltitude());
    	rval.put(LATITUDE_COLNAME, value.getLatitude());
    	rval.put(LONGITUDE_COLNAME, value.getLongitude());
    	rval.put(SPEED_COLNAME, value.getSpeed());
    	rval.put(COURSE_COLNAME, value.getCourse());
    	// The Date is stored as epoch milliseconds in the integer column; fromCursor turns it back
    	// into a Date.
    	rval.put(ITIMESTAMP_COLNAME, value.getTimestamp().getTime());
    	rval.put(HORIZONTALACCURACY_COLNAME, value.getAccuracy());
    	
    	return rval;
    } 

    /**
     * insert into database table
     */
    public static void insert(SQLiteDatabase database, RawWayPointEntity value) {
    	try {
    		// SQLiteDatabase.insert signals failure by returning -1 instead of throwing, so in
    		// that case -1 is what setId receives.
    		long newId = database.insert(TABLE_NAME, null, getValues(value));
    		value.setId(newId);
    	} catch (SQLiteException ex) {
    		Log.e(TAG, "insert to " + TABLE_NAME, ex);
    	}
    }
    
    /**
     * update database table
     */
    public static void update(SQLiteDatabase database, RawWayPointEntity value) {
    	try {
    		// The id is concatenated into the where clause, so id 42 gives "_id=42"; every column
    		// supplied by getValues is overwritten on that row.
    		database.update(TABLE_NAME, getValues(value), ID_COLNAME + "=" + value.getId(), null);
    	} catch (SQLiteException ex) {
    		Log.e(TAG, "update to " + TABLE_NAME, ex);
    	}
    }
    
    /**
     * delete from database table
     */
    public static void delete(SQLiteDatabase database, RawWayPointEntity value) {
    	try {
    		// Only the row whose _id equals the entity's id is removed, matched the same way as in
    		// update.
    		database.delete(TABLE_NAME, ID_COLNAME + "=" + value.getId(), null);
    	} catch (SQLiteException ex) {
    		Log.e(TAG, "delete row from " + TABLE_NAME, ex);
    	}
    }

	private RawWayPointEntity fromSingleCursor(Cursor cursor) {
		// An empty result makes moveToFirst return false, which gives null; when several rows
		// match, only the first is read.
		if ((cursor != null) && cursor.moveToFirst()) {
			return fromCursor(cursor);
		} else {
			return null;
		}		
	}

	private RawWayPointEntity fromCursor(Cursor cursor) {
		RawWayPointEntity entity = null;
		
		if (cursor != null) {
			// column indices follow the order of COLNAMES
	    	entity = new RawWayPointEntity(cursor.getLong(0),
	    											cursor.getDouble(1),
	    											cursor.getDouble(2),
	    											cursor.getDouble(3),
	    											cursor.getDouble(4),
	    											cursor.getDouble(5),
	    											new Date(cursor.getLong(6)),
	    											cursor.getDouble(7));
		}
	    
	    return entity;
	}

    /**
     * Binds the id as a query argument and returns the matching entity, or null when no row has
     * that id.
     */
    public RawWayPointEntity getById(SQLiteDatabase database, long id) {
    	return this.fromSingleCursor(database.query(TABLE_NAME, 	
							    COLNAMES, 
							    ID_COLNAME + " = ?", 
								new String[] { Long.toString(id) }, 
								null, 
								null, 
								null, 
								null));
    }
    
    /**
     * Returns the open cursor over every row, sorted by _id ascending; the caller reads it and
     * must close it.
     */
    public Cursor getAll(SQLiteDatabase database) {
    	return database.query(TABLE_NAME, 	
						    COLNAMES, 
						    null, 
							null, 
							null, 
							null, 
							ID_COLNAME, 
							null);
    }
}
