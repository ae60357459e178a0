/*
 * Maps WayPointEntity objects to and from rows of the SQLite WayPoint table, where each row is one
 * position fix linked to a track segment by SegmentID. Every method is static and works on an
 * SQLiteDatabase supplied by the caller. Writes get their column values from getValues. Reads
 * return either an entity decoded by fromCursor or a Cursor over COLNAMES that the caller must
 * close. Each write method catches SQLiteException and only logs it, so the caller is not told
 * when a write fails. Rows with SegmentID -1 wait apart from any segment until they are deleted or
 * moved onto a real one.
 */
package com.dalnetix.pelmeno.android.verttracker.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.Date;

public class WayPointHandler {
	private static final String TAG = "WayPointHandler";
	
	public static final String TABLE_NAME = "WayPoint";
	public static final String ID_COLNAME = "_id";
	public static final String SEGMENTID_COLNAME = "SegmentID";
	public static final String ALTITUDE_COLNAME = "Altitude";
	public static final String LATITUDE_COLNAME = "Latitude";
	public static final String LONGITUDE_COLNAME = "Longitude";
	public static final String SPEED_COLNAME = "Speed";
	public static final String COURSE_COLNAME = "Course";
	public static final String ITIMESTAMP_COLNAME = "iTimeStamp";
	public static final String HORIZONTALACCURACY_COLNAME = "HorizontalAccuracy";
	public static final String VERTICALACCURACY_COLNAME = "VerticalAccuracy";
	public static final String ALT_CHANGE_COLNAME = "AltChangeFlag";
	
	/**
	 * This order sets the indexes that fromCursor reads, so adding or reordering a name shifts
	 * every getX(n) there. VerticalAccuracy is not in the list, which puts AltChangeFlag at index
	 * 9.
	 */
	public static final String[] COLNAMES = new String[] {
		ID_COLNAME, SEGMENTID_COLNAME, ALTITUDE_COLNAME, LATITUDE_COLNAME,
		LONGITUDE_COLNAME, SPEED_COLNAME, COURSE_COLNAME, ITIMESTAMP_COLNAME,
		HORIZONTALACCURACY_COLNAME, ALT_CHANGE_COLNAME
	};
	
	public static final String DATABASE_CREATE = "create table " + TABLE_NAME + " (" + 
		ID_COLNAME             + "  integer primary key autoincrement," +
	    SEGMENTID_COLNAME      + " integer," + 
	    ALTITUDE_COLNAME       + " real," + 
	    LATITUDE_COLNAME       + " real," +
	    LONGITUDE_COLNAME      + " real," +
	    SPEED_COLNAME          + " real," + 
	    COURSE_COLNAME         + " real," + 
	    ITIMESTAMP_COLNAME     + " integer," + 
	    HORIZONTALACCURACY_COLNAME + " real," + 
	    VERTICALACCURACY_COLNAME + " real," + 
	    ALT_CHANGE_COLNAME + " integer" + 
	");";
	
	public static final String INDEX1_CREATE = "CREATE UNIQUE INDEX waypointid_idx ON " + TABLE_NAME + " (" + ID_COLNAME + ");";
	public static final String INDEX2_CREATE = "CREATE INDEX waypointsegmentid_idx ON " + TABLE_NAME + " (" + SEGMENTID_COLNAME + ");";
	
	/**
	 * The three statements run in order. If one throws, the error is logged and the statements
	 * after it are skipped.
	 */
	public static void create(SQLiteDatabase db) {
		try {
			db.execSQL(DATABASE_CREATE);
			db.execSQL(INDEX1_CREATE);
			db.execSQL(INDEX2_CREATE);
		} catch (SQLiteException e) {
			Log.e( TAG, "create database table " + WayPointHandler.TABLE_NAME, e);
		}
	}
	
	/**
	 * _id is left out so that SQLite assigns it on insert and update keeps the row's key. The
	 * timestamp is stored as epoch milliseconds, so getTimestamp() must not be null. The boolean
	 * is stored as an integer that fromCursor compares with 1.
	 */
	private static ContentValues getValues(WayPointEntity wayPoint) {
		ContentValues rval = new ContentValues();
		rval.put(SEGMENTID_COLNAME,          wayPoint.getSegmentId());
		rval.put(ALTITUDE_COLNAME,           wayPoint.getAltitude());
		rval.put(LATITUDE_COLNAME,           wayPoint.getLatitude());
		rval.put(LONGITUDE_COLNAME,          wayPoint.getLongitude());
		rval.put(SPEED_COLNAME,              wayPoint.getSpeed());
		rval.put(COURSE_COLNAME,             wayPoint.getCourse());
		rval.put(ITIMESTAMP_COLNAME,         wayPoint.getTimestamp().getTime());
		rval.put(HORIZONTALACCURACY_COLNAME, wayPoint.getAccuracy());
		rval.put(ALT_CHANGE_COLNAME, wayPoint.isAltChange());
		return rval;
	}
	
	/**
	 * The new rowid is written back into the entity. SQLiteDatabase.insert returns -1 when the row
	 * cannot be inserted, so the entity then carries -1.
	 */
	public static void insert(SQLiteDatabase db, WayPointEntity wayPoint) {
		try {
			long newRowId = db.insert(TABLE_NAME, null, getValues(wayPoint));
			wayPoint.setId(newRowId);
		} catch (SQLiteException e) {
			Log.e( TAG, "insert to " + WayPointHandler.TABLE_NAME, e);
		}
	}
	
	public static void update(SQLiteDatabase db, WayPointEntity wayPoint) {
		try {
			db.update(TABLE_NAME, getValues(wayPoint), ID_COLNAME + "=" + wayPoint.getId(), null);
		} catch (SQLiteException e) {
			Log.e( TAG, "update to " + WayPointHandler.TABLE_NAME, e);
		}
	}	
	
	public static void delete(SQLiteDatabase db, WayPointEntity wayPointEntity) {
		try {
			db.delete(TABLE_NAME, 
					  ID_COLNAME + " = ?", 
							  new String[] {Long.toString(wayPointEntity.getId())});
		} catch (SQLiteException e) {
			Log.e( TAG, "delete row from " + WayPointHandler.TABLE_NAME, e);
		}
	}
	
	public static void deleteByTrackSegment(SQLiteDatabase db, TrackSegmentEntity trackSegmentEntity) {
		try {
			db.delete(TABLE_NAME, 
					  SEGMENTID_COLNAME + " = ?", 
							  new String[] {Long.toString(trackSegmentEntity.getId())});
		} catch (SQLiteException e) {
			Log.e( TAG, "delete row from " + WayPointHandler.TABLE_NAME, e);
		}
	}
	
	/**
	 * -1 is the SegmentID of waypoints not yet attached to a segment, and this removes all of
	 * them.
	 */
	public static void deleteUnknown(SQLiteDatabase db) {
		try {
			db.delete(TABLE_NAME, 
					  SEGMENTID_COLNAME + "= ?", 
							  new String[] {Long.toString(-1L)});
		} catch (SQLiteException e) {
			Log.e( TAG, "delete row from " + WayPointHandler.TABLE_NAME, e);
		}
	}
	
	/**
	 * Moves every waypoint with SegmentID -1 onto the given segment; for example, a segment with
	 * id 7 takes over all pending rows.
	 */
	public static void updateUnknown(SQLiteDatabase db, TrackSegmentEntity trackSegmentEntity) {
		try {
			ContentValues values = new ContentValues();
			values.put(SEGMENTID_COLNAME, trackSegmentEntity.getId());
			db.update(TABLE_NAME, 
					  values,
					  SEGMENTID_COLNAME + "= ?", 
							  new String[] {Long.toString(-1L)});
		} catch (SQLiteException e) {
			Log.e( TAG, "delete row from " + WayPointHandler.TABLE_NAME, e);
		}
	}
	
	/**
	 * Returns null for a null or empty cursor and the first row otherwise. The caller still owns
	 * closing the cursor.
	 */
	private static WayPointEntity fromSingleCursor(Cursor cursor) {
		if ( null!=cursor && cursor.moveToFirst() ) {
			return fromCursor(cursor);
		}
		else {
			return null;
		}
	}
	/**
	 * Reads the current row by position in COLNAMES order. Index 4 is passed before index 3, which
	 * matches the longitude-then-latitude argument order used when entities are built elsewhere in
	 * this code.
	 */
	public static WayPointEntity fromCursor(Cursor cursor) {
		if (null==cursor) {
			return null;
		}
		else {
			return new WayPointEntity(
					cursor.getLong(0),   // ID_COLNAME
					cursor.getLong(1),   // SEGMENTID_COLNAME
					cursor.getDouble(2),   // ALTITUDE_COLNAME
					cursor.getDouble(4),   // LONGITUDE_COLNAME
					cursor.getDouble(3),   // LATITUDE_COLNAME
					cursor.getDouble(5),   // SPEED_COLNAME
					cursor.getDouble(6),   // COURSE_COLNAME
					new Date(cursor.getLong(7)), // ITIMESTAMP_COLNAME
					cursor.getDouble(8),         // HORIZONTALACCURACY_COLNAME
					1==cursor.getInt(9) // ALT_CHANGE_COLNAME
					);
		}
	}
	/**
	 * The entity is fully built before the finally block closes the cursor. Returns null when no
	 * row has the id.
	 */
	public static WayPointEntity getById(SQLiteDatabase db, long id) {
		Cursor cursor = db.query(TABLE_NAME, COLNAMES, 
				ID_COLNAME + " = ?", new String[] {Long.toString(id)}, 
				null, null, null, null);
		try {
			return fromSingleCursor(cursor);
		} finally {
			if ( null!=cursor ) {
				cursor.close();
			}
		}
	}
	public static Cursor getAll(SQLiteDatabase db) {
		return db.query(TABLE_NAME, COLNAMES, null, null, null, null, ID_COLNAME, null);
	}
	/**
	 * When altChangeOnly is set, only points flagged as altitude changes are kept. Rows come back
	 * in _id order.
	 */
	public static Cursor getAllForTrackSegmentId(SQLiteDatabase db, long segmentId, boolean altChangeOnly) {
		String selection = SEGMENTID_COLNAME + " = ?";
		if ( altChangeOnly ) {
			selection+=" AND " + ALT_CHANGE_COLNAME + "=1";
		}
		return db.query(TABLE_NAME, COLNAMES, 
				selection, 
				new String[] {Long.toString(segmentId)}, null, null, ID_COLNAME, null);
	}
	/**
	 * Selects the points of every segment whose TrackSegment row has this TrackID. They are
	 * ordered by timestamp, so points from different segments interleave by time.
	 */
	public static Cursor getAllForTrackId(SQLiteDatabase db, long trackId, boolean altChangeOnly) {
		String query=SEGMENTID_COLNAME + " in " +
				"( select _id from TrackSegment where TrackID =  ? )";
		if ( altChangeOnly ) {
			query+=" AND " + ALT_CHANGE_COLNAME + "=1";
		}
		
		return db.query(TABLE_NAME, COLNAMES, query, new String[] {Long.toString(trackId)}, null, null, ITIMESTAMP_COLNAME, null);
	}
	/**
	 * Uses the same filter as getAllForTrackId. Returns -1 when the query yields no row, otherwise
	 * the COUNT of matching points.
	 */
	public static int getCountOfPointsByTrackId(SQLiteDatabase db, long trackId, boolean altChangeOnly) {
		int count = -1;
		Cursor cursor = null;
		
		String query=SEGMENTID_COLNAME + " in " +
				"( select _id from TrackSegment where TrackID =  ? )";
		if ( altChangeOnly ) {
			query+=" AND " + ALT_CHANGE_COLNAME + "=1";
		}
		
		cursor = db.query(TABLE_NAME, new String[] { "COUNT(" + ID_COLNAME + ")" }, 
				query, new String[] {Long.toString(trackId)}, null, null, ID_COLNAME, null);
		if ( null!=cursor && cursor.moveToFirst() ) {
			count = cursor.getInt(0);
		}
		if ( null!=cursor ) {
			cursor.close();
		}
		return count;
	}
}
