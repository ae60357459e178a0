/*
 * Maps TrackEntity objects to rows of the SQLite Track table and back, and holds the SQL that
 * creates and upgrades that table. Writes pass through getValues, which turns an entity into
 * ContentValues. Reads run a query with the COLNAMES projection and hand the cursor to fromCursor,
 * which rebuilds the entity by column position. The database handle is always passed in by the
 * caller and every method is static, so the class keeps no state of its own. create builds the
 * table for a new database, while upgrade2 and upgrade3 add columns to an existing one with ALTER
 * TABLE.
 */
package com.dalnetix.pelmeno.android.verttracker.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.dalnetix.pelmeno.android.runtracker.service.DaysSynchronizedService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TrackHandler {
	public enum TrackType { RUN };
	public static final String TABLE_NAME = "Track";
	public static final String ID_COLNAME = "_id";
	public static final String IDATE_COLNAME = "iDate";
	public static final String STARTDATETIME_COLNAME = "StartDateTime";
	public static final String ENDDATETIME_COLNAME = "EndDateTime";
	public static final String DURATION_COLNAME = "Duration";
	public static final String STARTALTITUDE_COLNAME = "StartAltitude";
	public static final String ENDALTITUDE_COLNAME = "EndAltitude";
	private static final String TAG = "TrackHandler";
	public static final String MAXALTITUDE_COLNAME = "MaxAltitude";
	public static final String MINALTITUDE_COLNAME = "MinAltitude";
	public static final String TOPSPEED_UP_COLNAME= "TopSpeedUp";
	public static final String TOPSPEED_DOWN_COLNAME= "TopSpeedDown";
	public static final String DISTANCE_UP_COLNAME = "DistanceUp";
	public static final String DISTANCE_DOWN_COLNAME = "DistanceDown";
	public static final String VERTDISTANCE_UP_COLNAME = "VertDistanceUp";
	public static final String VERTDISTANCE_DOWN_COLNAME = "VertDistanceDown";
	public static final String AVGMOVINGSPEED_UP_COLNAME = "AvgMovingSpeedUp";
	public static final String AVGMOVINGSPEED_DOWN_COLNAME = "AvgMovingSpeedDown";
	public static final String AVGMOVINGSPEED_COLNAME = "AvgMovingSpeed";
	public static final String TOP_SPEED_COLNAME = "TopSpeed";
	public static final String NUMPOINTS_UP_COLNAME = "NumPointsUp";
	public static final String NUMPOINTS_DOWN_COLNAME = "NumPointsDown";
	public static final String NUM_RUNS_COLNAME = "NumRuns";
	public static final String SYNC_ID_COLNAME = "SyncId";
	public static final String SYNC_STATUS_COLNAME = "SyncStatus";
	public static final String SYNC_DATE_COLNAME = "SyncDate";
	public static final String ORIGINAL_DEVICE_ID_COLNAME = "OriginalDeviceId";
	public static final String INSTANCE_ID_COLNAME = "InstanceIdentifier";
	public static final String TYPE_COLNAME = "TrackType";
	// NumRuns counts the descent segments belonging to each track
	private static final String[] COLNAMES = new String[] { ID_COLNAME,  TrackHandler.TYPE_COLNAME, IDATE_COLNAME, STARTDATETIME_COLNAME, 
		ENDDATETIME_COLNAME, DURATION_COLNAME, TOPSPEED_UP_COLNAME, TOPSPEED_DOWN_COLNAME, DISTANCE_UP_COLNAME, DISTANCE_DOWN_COLNAME, VERTDISTANCE_UP_COLNAME, VERTDISTANCE_DOWN_COLNAME, 
		STARTALTITUDE_COLNAME, ENDALTITUDE_COLNAME, MAXALTITUDE_COLNAME, MINALTITUDE_COLNAME, AVGMOVINGSPEED_UP_COLNAME, AVGMOVINGSPEED_DOWN_COLNAME, 
		NUMPOINTS_UP_COLNAME, NUMPOINTS_DOWN_COLNAME, 
		"(SELECT COUNT(*) FROM TrackSegment WHERE TrackID=" + TABLE_NAME + "." + ID_COLNAME +
		" AND SegmentType="+ TrackSegmentEntity.TrackSegmentType.DESCENT.ordinal() + " ) AS NumRuns", SYNC_ID_COLNAME, SYNC_STATUS_COLNAME , SYNC_DATE_COLNAME,
		ORIGINAL_DEVICE_ID_COLNAME, INSTANCE_ID_COLNAME, AVGMOVINGSPEED_COLNAME, TOP_SPEED_COLNAME};


	/**
	 * Version 2 columns: rows that already exist take the declared defaults for SyncId and
	 * SyncStatus, while the three text and date columns start as NULL.
	 */
	public static final String TABLE_ADD_SYNC_ID_V2 ="ALTER TABLE \"Track\" ADD COLUMN \"SyncId\" Integer DEFAULT 0;";
	public static final String TABLE_ADD_SYNC_STATUS_V2 ="ALTER TABLE \"Track\" ADD COLUMN \"SyncStatus\" Boolean DEFAULT false;";
	public static final String TABLE_ADD_SYNC_DATE_V2 ="ALTER TABLE \"Track\" ADD COLUMN \"SyncDate\" DateTime;";
	public static final String TABLE_ADD_ORIGINAL_DEVICE_ID_V2 ="ALTER TABLE \"Track\" ADD COLUMN \"OriginalDeviceId\" Text;";
	public static final String TABLE_ADD_INSTANCE_ID_V2 ="ALTER TABLE \"Track\" ADD COLUMN \"InstanceIdentifier\" Text;";
	/**
	 * Version 3 columns: rows written before this upgrade hold NULL in both.
	 */
	public static final String TABLE_ADD_AVG_MOVING_SPEED_V3 ="ALTER TABLE \"Track\" ADD COLUMN \"AvgMovingSpeed\" real;";
	public static final String TABLE_ADD_TOP_SPEED_V3 ="ALTER TABLE \"Track\" ADD COLUMN \"TopSpeed\" real;";


	/**
	 * Already includes the version 2 and 3 columns, so running upgrade2 or upgrade3 on a table
	 * built from this would hit duplicate columns. Its column order differs from COLNAMES, but
	 * reads do not depend on it because fromCursor indexes the projection, not the table.
	 */
	public static final String DATABASE_CREATE = "create table " + TABLE_NAME + " (" + 
	ID_COLNAME + "  integer primary key autoincrement," +
	TYPE_COLNAME + " integer," +
	IDATE_COLNAME + " integer," + 
	STARTDATETIME_COLNAME + " integer," + 
	ENDDATETIME_COLNAME + " integer," + 
	DURATION_COLNAME + " integer," +
	TOPSPEED_UP_COLNAME + " real," +
	DISTANCE_UP_COLNAME + " real," +
	VERTDISTANCE_UP_COLNAME + " real," +
	TOPSPEED_DOWN_COLNAME + " real," +
	DISTANCE_DOWN_COLNAME + " real," +
	VERTDISTANCE_DOWN_COLNAME + " real," +
	STARTALTITUDE_COLNAME + " real," + 
	ENDALTITUDE_COLNAME + " real," + 
	MAXALTITUDE_COLNAME + " real," + 
	MINALTITUDE_COLNAME + " real," +
	AVGMOVINGSPEED_UP_COLNAME + " real," +
	NUMPOINTS_UP_COLNAME + " integer," +
	AVGMOVINGSPEED_DOWN_COLNAME + " real," +
	NUMPOINTS_DOWN_COLNAME + " integer, " +
    SYNC_ID_COLNAME + " Integer," +
	SYNC_STATUS_COLNAME + " Boolean DEFAULT false, " +
    SYNC_DATE_COLNAME + " DateTime, " +
    ORIGINAL_DEVICE_ID_COLNAME + " Text, " +
    INSTANCE_ID_COLNAME + " Text, " +
    AVGMOVINGSPEED_COLNAME + " real, " +
    TOP_SPEED_COLNAME + " real" +
	");";

	/**
	 * create builds only the first two of these indexes; INDEX3 and INDEX4 are built only in
	 * upgrade2.
	 */
	public static final String INDEX1_CREATE = "CREATE UNIQUE INDEX trackid_idx ON Track (_id);";
	public static final String INDEX2_CREATE = "CREATE INDEX trackdate_idx ON Track (iDate);";
	public static final String INDEX3_CREATE = "CREATE INDEX syncid_idx ON Track (SyncId);";
	public static final String INDEX4_CREATE = "CREATE INDEX syncdate_idx ON Track (SyncDate);";

	/**
	 * All three statements share one try, so a failure at any step skips the later ones and is
	 * only logged; the caller gets no exception and no status.
	 */
	public static void create(SQLiteDatabase database) {
        Log.d(TAG, "TrackHandler create: " +DATABASE_CREATE);
		try {
			database.execSQL(DATABASE_CREATE);
            database.execSQL(INDEX1_CREATE);
            database.execSQL(INDEX2_CREATE);
		} catch (SQLiteException e) {
            Log.e(TAG, "create database table Track", e);
		}
	}

    /**
     * Adds five columns and then two indexes. Because the statements share one try, any ALTER that
     * fails, such as one for a column that already exists, stops every statement after it,
     * including both index builds.
     */
    public static void upgrade2(SQLiteDatabase database) {
        Log.d(TAG, "TrackHandler upgrade2 ");
        try {
            database.execSQL(TABLE_ADD_SYNC_ID_V2);
            database.execSQL(TABLE_ADD_SYNC_STATUS_V2);
            database.execSQL(TABLE_ADD_SYNC_DATE_V2);
            database.execSQL(TABLE_ADD_ORIGINAL_DEVICE_ID_V2);
            database.execSQL(TABLE_ADD_INSTANCE_ID_V2);
            database.execSQL(INDEX3_CREATE);
            database.execSQL(INDEX4_CREATE);
        } catch (SQLiteException e) {
            Log.e(TAG, "TrackHandler upgrade2 database table Track", e);
        }
    }

    /**
     * Same pattern as upgrade2: if the first ALTER fails the second is skipped, and the error is
     * only logged.
     */
    public static void upgrade3(SQLiteDatabase database) {
        Log.d(TAG, "TrackHandler upgrade3 ");
        try {
            database.execSQL(TABLE_ADD_AVG_MOVING_SPEED_V3);
            database.execSQL(TABLE_ADD_TOP_SPEED_V3);
        } catch (SQLiteException e) {
            Log.e(TAG, "TrackHandler upgrade2 database table Track", e);
        }
    }

    /**
     * Builds the column set for both insert and update. _id is left out so SQLite assigns it, and
     * NumRuns is left out because it is computed by the subquery in COLNAMES. Dates are stored as
     * epoch milliseconds.
     */
    private static ContentValues getValues(TrackEntity track) {
		ContentValues values = new ContentValues();
		values.put(DURATION_COLNAME, track.getDuration());
		values.put(ENDALTITUDE_COLNAME, track.getEndAltitude());
		// Null dates are simply not put, so an insert leaves the column NULL and an update keeps
		// the stored value rather than clearing it.
		if (track.getEndDateTime()!=null)
			values.put(ENDDATETIME_COLNAME, track.getEndDateTime().getTime());
		if (track.getDate()!=null)
			values.put(IDATE_COLNAME, track.getDate().getTime());
		values.put(MAXALTITUDE_COLNAME, track.getMaxAltitude());
		values.put(MINALTITUDE_COLNAME, track.getMinAltitude());
		values.put(STARTALTITUDE_COLNAME, track.getStartAltitude());
		if (track.getStartDateTime()!=null)
			values.put(STARTDATETIME_COLNAME, track.getStartDateTime().getTime());
		// Stored by ordinal and read back through TrackEntity.TrackType.values(), so reordering
		// those constants would change what existing rows mean.
		values.put(TYPE_COLNAME, track.getType().ordinal());	
		values.put(DISTANCE_UP_COLNAME, track.getDistanceUp());
		values.put(TOPSPEED_UP_COLNAME, track.getTopSpeedUp());
		values.put(VERTDISTANCE_UP_COLNAME, track.getVertDistanceUp());
		values.put(AVGMOVINGSPEED_UP_COLNAME, track.getAvgMovingSpeedUp());
		values.put(NUMPOINTS_UP_COLNAME, track.getNumPointsUp());
		values.put(DISTANCE_DOWN_COLNAME, track.getDistanceDown());
		values.put(TOPSPEED_DOWN_COLNAME, track.getTopSpeedDown());
		values.put(VERTDISTANCE_DOWN_COLNAME, track.getVertDistanceDown());
		values.put(AVGMOVINGSPEED_DOWN_COLNAME, track.getAvgMovingSpeedDown());
		values.put(NUMPOINTS_DOWN_COLNAME, track.getNumPointsDown());
		values.put(SYNC_ID_COLNAME, track.getSyncId() );
		// Read back with SyncState.fromValue in fromCursor; the two conversions must stay matched.
		values.put(SYNC_STATUS_COLNAME, track.getSyncStatus().getValue());
		if(track.getSyncDate()!=null){
			values.put(SYNC_DATE_COLNAME, track.getSyncDate().getTime()); }
		values.put(ORIGINAL_DEVICE_ID_COLNAME, track.getOriginalDeviceId());
		values.put(INSTANCE_ID_COLNAME, track.getInstanceIdentifier());
		values.put(TOP_SPEED_COLNAME,track.getTopSpeed());
		values.put(AVGMOVINGSPEED_COLNAME,track.getAvgMovingSpeed());

		return values;
	}

	/**
	 * On success the generated row id is written back into the entity, and update and delete later
	 * use it in their WHERE clause. SQLiteDatabase.insert reports most failures by returning -1
	 * instead of throwing, so the entity can end up with id -1.
	 */
	public static void insert(SQLiteDatabase database, TrackEntity track) {
		try {
			long rowId = database.insert(TABLE_NAME, null, getValues(track));
			Log.d(TAG,	"insert new track to db, and get the rowId=" + rowId);
			track.setId(rowId);
		} catch (SQLiteException e) {
			Log.e(TAG, "insert to Track", e);
		}
	}

	/**
	 * Rewrites every column produced by getValues on the row whose _id equals the entity id. An id
	 * with no row changes nothing and raises no error.
	 */
	public static void update(SQLiteDatabase database, TrackEntity track) {
		try {
			database.update(TABLE_NAME, getValues(track), ID_COLNAME + "="
					+ track.getId(), null);
		} catch (SQLiteException e) {
			Log.e(TAG, "update to Track", e);
		}
	}

	/**
	 * Only the Track row is deleted here; no other table is touched.
	 */
	public static void delete(SQLiteDatabase database, TrackEntity track) {
		try {
			database.delete(TABLE_NAME, ID_COLNAME + "=" + track.getId(), null);
		} catch (SQLiteException e) {
			Log.e(TAG, "delete row from Track", e);
		}
	}

	/**
	 * Takes ownership of the cursor. It reads only the first row and closes the cursor on every
	 * path, including when fromCursor throws. A null or empty cursor yields null.
	 */
	private static TrackEntity fromSingleCursor(final Cursor cursor) {
		try {
			return ((cursor != null) && cursor.moveToFirst()) ? fromCursor(cursor)
					: null;
		} finally {
			if (cursor != null) cursor.close();
		}
	}

	private static TrackEntity fromCursor(Cursor cursor) {
		TrackEntity rval = null;
		if ((cursor != null) && (cursor.getCount() != 0)) {

			// Values are read by position in the COLNAMES projection: 0 _id, 1 type, 2-4 the three
			// dates, 5 duration, 6-17 the up/down speeds, distances, altitudes and averages, 18-19
			// point counts, 20 NumRuns, 21-25 sync fields. Adding or moving an entry in COLNAMES
			// shifts every later index here. SyncDate at 23 is the only date checked for NULL.
			rval = new TrackEntity(cursor.getLong(0),
				TrackEntity.TrackType.values()[cursor.getInt(1)], 
				new Date(cursor.getLong(2)),
				new Date(cursor.getLong(3)), 
				new Date(cursor.getLong(4)),
				cursor.getLong(5),
				cursor.getDouble(6),
				cursor.getDouble(7),
				cursor.getDouble(8), 
				cursor.getDouble(9),
				cursor.getDouble(10), 
				cursor.getDouble(11),
				cursor.getDouble(12), 
				cursor.getDouble(13), 
				cursor.getDouble(14), 
				cursor.getDouble(15),
				cursor.getDouble(16),
				cursor.getDouble(17), 
				cursor.getInt(18), 
				cursor.getInt(19), 
				cursor.getInt(20),
				cursor.getLong(21),
				DaysSynchronizedService.SyncState.fromValue(cursor.getInt(22)),
				cursor.isNull(23) ? null : new Date(cursor.getLong(23)),
				cursor.getString(24),
				cursor.getString(25));

			// The two version 3 values are set after construction; the projection places
			// AvgMovingSpeed at 26 and TopSpeed at 27, so the reads here follow that order and not
			// the order of the setters.
			rval.setTopSpeed(cursor.getDouble(27));
			rval.setAvgMovingSpeed(cursor.getDouble(26));
		}
		return rval;
	}

	/**
	 * Matches the stored iDate to the exact millisecond value of date. If several rows match, the
	 * first row the query returns wins, because no ordering is given.
	 */
	public static TrackEntity getByDate(SQLiteDatabase database, Date date) {
		Cursor cursor = database.query(TABLE_NAME, COLNAMES, "iDate = ?",
				new String[] { Long.toString(date.getTime()) }, null, null,
				null, null);
		return fromSingleCursor(cursor);
	}

	/**
	 * Builds the whole entity just to test for a row. It does not apply the point-count filter
	 * used by the list queries.
	 */
	public static boolean exists(SQLiteDatabase database, long id) {
		return (getById(database, id) != null) ? true : false;
	}

	public static TrackEntity getById(SQLiteDatabase database, long id) {
		Cursor cursor = database.query(TABLE_NAME, COLNAMES, "_id = ?",
				new String[] { Long.toString(id) }, null, null, null, null);
		return fromSingleCursor(cursor);
	}

	/**
	 * Deletes every row carrying this sync id. Unlike the other writes it has no try, so an
	 * SQLiteException reaches the caller.
	 */
	public static void deleteTrackBySyncId(SQLiteDatabase database,long syncId) {
		database.execSQL("delete from " + TABLE_NAME + " where " + SYNC_ID_COLNAME + "=" + syncId);
	}

	/**
	 * Always returns a list, empty when no track has points. Entries keep the getAllCursor order,
	 * newest iDate first.
	 */
	public static List<TrackEntity> getAll(SQLiteDatabase database) {
		Cursor cursor = getAllCursor(database);
		List<TrackEntity> rval = new ArrayList<TrackEntity>();
		if ((cursor != null) && (cursor.moveToFirst())) {
			Log.d(TAG, "-------->DB some track found");
			do {
				rval.add(fromCursor(cursor));
			} while (cursor.moveToNext());
		}else{
			Log.d(TAG, "-------->DB no track found");
		}
		// Closed here because this method obtained the cursor; other callers of getAllCursor must
		// close it themselves.
		if (cursor != null) cursor.close();
		return rval;
	}

	/**
	 * Lists only tracks with at least one recorded point, up or down, newest iDate first. The
	 * caller owns the returned cursor and must close it.
	 */
	public static Cursor getAllCursor(SQLiteDatabase database) {
		return database.query(TABLE_NAME, COLNAMES, 
				NUMPOINTS_UP_COLNAME + "+" + NUMPOINTS_DOWN_COLNAME + ">0",			
				null, null, null, IDATE_COLNAME + " DESC",
				null);
	}

    /**
     * Returns at most one row, since _id is unique. A track with NumPointsUp 0 and NumPointsDown 0
     * is excluded here even though getById would find it. The caller closes the cursor.
     */
    public static Cursor getTrackByIdCursor(SQLiteDatabase database,  long trackId) {
        return database.query(TABLE_NAME, COLNAMES, ID_COLNAME + "="
                        + trackId + " and " + NUMPOINTS_UP_COLNAME + "+"
                        + NUMPOINTS_DOWN_COLNAME + ">0", null, null, null,
						ID_COLNAME + " DESC", null);
    }

	/**
	 * Several rows can share a sync id; ordering by _id DESC puts the most recently inserted one
	 * first. No point-count filter is applied.
	 */
	public static Cursor getTrackBySyncIdCursor(SQLiteDatabase database,  long syncId) {
		return database.query(TABLE_NAME, COLNAMES, SYNC_ID_COLNAME + "="+ syncId, null, null, null, ID_COLNAME + " DESC", null);
	}

	/**
	 * Takes the first row of getTrackBySyncIdCursor, so when several rows share syncId the one
	 * with the highest _id is returned, and null when none match. The cursor is closed here in
	 * both cases.
	 */
	public static TrackEntity getTrackBySyncId(SQLiteDatabase database, long syncId) {
		TrackEntity rval = null;
		Cursor cursor = getTrackBySyncIdCursor(database, syncId);
		if ((cursor != null) && (cursor.moveToFirst()) ) {
			rval = fromCursor(cursor);
		}
		if (cursor != null) cursor.close();
		return rval;
	}
}
