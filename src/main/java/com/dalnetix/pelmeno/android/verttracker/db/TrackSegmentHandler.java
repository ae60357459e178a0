/*
 * Maps TrackSegmentEntity objects to and from the TrackSegment SQLite table, and holds the table's
 * schema and migration SQL. Writes go through getValues, which turns an entity into ContentValues;
 * reads go through fromCursor, which rebuilds an entity by column position, so COLNAMES and
 * fromCursor must stay in step. The list methods loop over a cursor and close it, while the
 * *Cursor methods hand an open cursor to the caller. The per-track totals at the end sum distance
 * fields over a track's descents, its ascents or all of its segments.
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

public class TrackSegmentHandler 
{	
	public static final String TABLE_NAME = "TrackSegment";

	public static final String ID_COLNAME = "_id";
	public static final String TYPE_COLNAME = "SegmentType";
	public static final String TRACKID_COLNAME = "TrackID";
	public static final String STARTDATETIME_COLNAME = "StartDateTime";
	public static final String ENDDATETIME_COLNAME = "EndDateTime";
	public static final String DURATION_COLNAME = "Duration";	
	public static final String TOPSPEED_UP_COLNAME = "TopSpeedUp";
	public static final String DISTANCE_UP_COLNAME = "DistanceUp";
	public static final String VERTDISTANCE_UP_COLNAME = "VertDistanceUp";
	public static final String TOPSPEED_DOWN_COLNAME = "TopSpeedDown";
	public static final String DISTANCE_DOWN_COLNAME = "DistanceDown";
	public static final String VERTDISTANCE_DOWN_COLNAME = "VertDistanceDown";
	public static final String STARTALTITUDE_COLNAME = "StartAltitude";
	public static final String ENDALTITUDE_COLNAME = "EndAltitude";
	public static final String MAXALTITUDE_COLNAME = "MaxAltitude";
	public static final String MINALTITUDE_COLNAME = "MinAltitude";
	public static final String AVGMOVINGSPEED_COLNAME = "AvgMovingSpeed";	
	public static final String TOP_SPEED_COLNAME = "TopSpeed";
	public static final String AVGMOVINGSPEED_UP_COLNAME = "AvgMovingSpeedUp";
	public static final String NUMPOINTS_UP_COLNAME = "NumPointsUp";
	public static final String AVGMOVINGSPEED_DOWN_COLNAME = "AvgMovingSpeedDown";
	public static final String NUMPOINTS_DOWN_COLNAME = "NumPointsDown";
	public static final String SYNC_ID_COLNAME = "SyncId";
	public static final String SYNC_STATUS_COLNAME = "SyncStatus";
	public static final String SYNC_DATE_COLNAME = "SyncDate";
	public static final String ORIGINAL_DEVICE_ID_COLNAME = "OriginalDeviceId";
	public static final String INSTANCE_ID_COLNAME = "InstanceIdentifier";
	public static final String COUNT_OF_WAYPOINT_COLNAME = "WayPoint_Count";
	

	private static final String TAG = "TrackSegmentHandler";
	
	/**
	 * Projection used by every entity query. fromCursor reads by index, so the order here decides
	 * which value lands where, not the table's column order. The last entry is a correlated
	 * subquery that counts the WayPoint rows whose SegmentID equals this row's _id; fromCursor
	 * reads it at index 27 as the waypoint count.
	 */
	private static final String[] COLNAMES =
		new String[] {ID_COLNAME, 
					  TRACKID_COLNAME,
					  TYPE_COLNAME, 
					  STARTDATETIME_COLNAME, 
					  ENDDATETIME_COLNAME,
					  DURATION_COLNAME, 
					  TOPSPEED_UP_COLNAME,  
					  TOPSPEED_DOWN_COLNAME,
					  DISTANCE_UP_COLNAME,
					  DISTANCE_DOWN_COLNAME,
					  VERTDISTANCE_UP_COLNAME,
					  VERTDISTANCE_DOWN_COLNAME,
					  STARTALTITUDE_COLNAME,
					  ENDALTITUDE_COLNAME,
					  MAXALTITUDE_COLNAME,
					  MINALTITUDE_COLNAME,
					  AVGMOVINGSPEED_UP_COLNAME,
					  AVGMOVINGSPEED_DOWN_COLNAME,
					  NUMPOINTS_UP_COLNAME,
					  NUMPOINTS_DOWN_COLNAME,
					  SYNC_ID_COLNAME,
					  SYNC_STATUS_COLNAME,
					  SYNC_DATE_COLNAME,
					  ORIGINAL_DEVICE_ID_COLNAME,
					  INSTANCE_ID_COLNAME,
					  AVGMOVINGSPEED_COLNAME,
					  TOP_SPEED_COLNAME,
					  "(SELECT COUNT("+ID_COLNAME+") FROM WayPoint where SegmentID="+TABLE_NAME+"."+ID_COLNAME+") as "+COUNT_OF_WAYPOINT_COLNAME};

	/**
	 * Projection for getNumberOfRunsByTrackId, which yields one row holding the matching row
	 * count.
	 */
	private static final String[] COUNTRUN =
		new String[] {"COUNT("+ID_COLNAME+")"};
	
	/**
	 * Full current schema. It already contains the sync, device, instance, average-speed and
	 * top-speed columns that the upgrade2 and upgrade3 ALTER statements add to older tables. Dates
	 * are stored as integer epoch milliseconds, and SegmentType holds the enum ordinal.
	 */
	public static final String DATABASE_CREATE = "create table " +
												     TABLE_NAME + " (" +
												     ID_COLNAME + "  integer primary key autoincrement," +
												     TRACKID_COLNAME + " integer," +
												     TYPE_COLNAME + " integer," +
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
												     SYNC_STATUS_COLNAME + " Boolean DEFAULT false," +
												     SYNC_DATE_COLNAME + " DateTime, " +
												     ORIGINAL_DEVICE_ID_COLNAME + " Text, " +
												     INSTANCE_ID_COLNAME + " Text, " +
												     AVGMOVINGSPEED_COLNAME + " real, " +
												     TOP_SPEED_COLNAME + " real);";
	
	/**
	 * create makes indexes 1 and 2; indexes 3 and 4 are made only by upgrade2.
	 */
	public static final String INDEX1_CREATE = "CREATE UNIQUE INDEX segmentid_idx ON " + TABLE_NAME + " (" + ID_COLNAME + ");";		
	public static final String INDEX2_CREATE = "CREATE INDEX segmenttrackid_idx ON " + TABLE_NAME + " (" + TRACKID_COLNAME + ");";
	public static final String INDEX3_CREATE = "CREATE INDEX syncid_idx ON " + TABLE_NAME + " (" + SYNC_ID_COLNAME + ");";
	public static final String INDEX4_CREATE = "CREATE INDEX syncdate_idx ON " + TABLE_NAME + " (" + SYNC_DATE_COLNAME + ");";

	/**
	 * Migration statements. SQLite rejects ADD COLUMN for a column that already exists, and
	 * DATABASE_CREATE defines every one of these columns.
	 */
	public static final String TABLE_ADD_SYNC_ID_V2 = "ALTER TABLE \"" + TABLE_NAME + "\" ADD COLUMN \"" + SYNC_ID_COLNAME + "\" Integer DEFAULT 0;";	
	public static final String TABLE_ADD_SYNC_STATUS_V2 = "ALTER TABLE \"" + TABLE_NAME + "\" ADD COLUMN \"" + SYNC_STATUS_COLNAME + "\" Boolean DEFAULT false;";
	public static final String TABLE_ADD_SYNC_DATE_V2 = "ALTER TABLE \"" + TABLE_NAME + "\" ADD COLUMN \"" + SYNC_DATE_COLNAME + "\" DateTime;";
	public static final String TABLE_ADD_ORIGINAL_DEVICE_ID_V2 = "ALTER TABLE \"" + TABLE_NAME + "\" ADD COLUMN \"" + ORIGINAL_DEVICE_ID_COLNAME + "\" Text;";
	public static final String TABLE_ADD_INSTANCE_ID_V2 = "ALTER TABLE \"" + TABLE_NAME + "\" ADD COLUMN \"" + INSTANCE_ID_COLNAME + "\" Text;";
	public static final String TABLE_ADD_AVG_MOVING_SPEED_V3 = "ALTER TABLE \"" + TABLE_NAME + "\" ADD COLUMN \"" + AVGMOVINGSPEED_COLNAME + "\" real;";
	public static final String TABLE_ADD_TOP_SPEED_V3 = "ALTER TABLE \"" + TABLE_NAME + "\" ADD COLUMN \"" + TOP_SPEED_COLNAME + "\" real;";
		

	/**
	 * Builds the column values shared by insert and update. _id is never put, so insert gets its
	 * row id from autoincrement and update matches the row through its where clause. A null date
	 * is left out rather than stored, so on update the existing column value stays. Type is stored
	 * as its ordinal, so reordering TrackSegmentType would change the meaning of rows already
	 * stored.
	 */
	private static ContentValues getValues(TrackSegmentEntity tempSeg) 
	{
		
		ContentValues args = new ContentValues();
		
		args.put(TRACKID_COLNAME, tempSeg.getTrackId());
		args.put(DURATION_COLNAME, tempSeg.getDuration());
		args.put(ENDALTITUDE_COLNAME, tempSeg.getEndAltitude());
		if (tempSeg.getEndDateTime() != null)
		{
		    args.put(ENDDATETIME_COLNAME, tempSeg.getEndDateTime().getTime());
		}
		args.put(MAXALTITUDE_COLNAME, tempSeg.getMaxAltitude());
		args.put(MINALTITUDE_COLNAME, tempSeg.getMinAltitude());
		args.put(STARTALTITUDE_COLNAME, tempSeg.getStartAltitude());
		if (tempSeg.getStartDateTime() != null)
		{
		    args.put(STARTDATETIME_COLNAME, tempSeg.getStartDateTime().getTime());
		}
		args.put(TYPE_COLNAME, tempSeg.getType().ordinal());
		args.put(DISTANCE_UP_COLNAME, tempSeg.getDistanceUp());
		args.put(TOPSPEED_UP_COLNAME, tempSeg.getTopSpeedUp());
		args.put(VERTDISTANCE_UP_COLNAME, tempSeg.getVertDistanceUp());
		args.put(AVGMOVINGSPEED_UP_COLNAME, tempSeg.getAvgMovingSpeedUp());
		args.put(NUMPOINTS_UP_COLNAME, tempSeg.getNumPointsUp());
		args.put(DISTANCE_DOWN_COLNAME, tempSeg.getDistanceDown());
		args.put(TOPSPEED_DOWN_COLNAME, tempSeg.getTopSpeedDown());
		args.put(VERTDISTANCE_DOWN_COLNAME, tempSeg.getVertDistanceDown());
		args.put(AVGMOVINGSPEED_DOWN_COLNAME, tempSeg.getAvgMovingSpeedDown());
		args.put(NUMPOINTS_DOWN_COLNAME, tempSeg.getNumPointsDown());		
		args.put(SYNC_ID_COLNAME, tempSeg.getSyncId());
		// The sync state is stored through getValue, and fromCursor maps it back with
		// SyncState.fromValue.
		args.put(SYNC_STATUS_COLNAME, tempSeg.getSyncStatus().getValue());
		if (tempSeg.getSyncDate() != null)
		{
		    args.put(SYNC_DATE_COLNAME, tempSeg.getSyncDate().getTime());
		}
		args.put(ORIGINAL_DEVICE_ID_COLNAME, tempSeg.getOriginalDeviceId());
		args.put(INSTANCE_ID_COLNAME, tempSeg.getInstanceIdentifier());
		args.put(TOP_SPEED_COLNAME, tempSeg.getTopSpeed());
		args.put(AVGMOVINGSPEED_COLNAME, tempSeg.getAvgMovingSpeed());		
		
		return args;
	}

	public static void create(SQLiteDatabase db) 
	{
		Log.d(TAG, "TrackSegmentHandler create" + ": " + DATABASE_CREATE);
		
		// All three statements share one try block. If the table creation throws, the error is
		// only logged and the indexes are not attempted.
		try
		{
			db.execSQL(DATABASE_CREATE);
			db.execSQL(INDEX1_CREATE);
			db.execSQL(INDEX2_CREATE);
			
		}
		catch(SQLiteException ex)
		{
			Log.e(TAG, "create database table " + TABLE_NAME, ex);
		}
	}

	public static void upgrade2(SQLiteDatabase db) {
		Log.d(TAG, "TrackSegmentHandler upgrade2 ");
		try
		{
			// The statements run in order. The first SQLiteException is logged and swallowed, so
			// any columns and indexes after the failing statement are not added, and the caller
			// gets no exception.
			db.execSQL(TABLE_ADD_SYNC_ID_V2);		
			db.execSQL(TABLE_ADD_SYNC_STATUS_V2);
			db.execSQL(TABLE_ADD_SYNC_DATE_V2);
			db.execSQL(TABLE_ADD_ORIGINAL_DEVICE_ID_V2);
			db.execSQL(TABLE_ADD_INSTANCE_ID_V2);
			
			db.execSQL(INDEX3_CREATE);
			db.execSQL(INDEX4_CREATE);
		}
		catch(SQLiteException ex)
		{
			Log.e(TAG, "TrackSegmentHandler upgrade2 database table " + TABLE_NAME, ex);
		}
		
	}
	
	public static void upgrade3(SQLiteDatabase db) {
		Log.d(TAG, "TrackSegmentHandler upgrade3 ");
		try
		{
			// Same stop-at-first-failure handling as upgrade2.
			db.execSQL(TABLE_ADD_AVG_MOVING_SPEED_V3);		
			db.execSQL(TABLE_ADD_TOP_SPEED_V3);
			
		}
		catch(SQLiteException ex)
		{
			Log.e(TAG, "TrackSegmentHandler upgrade2 database table " + TABLE_NAME, ex);
		}
		
	}

	public static void insert(SQLiteDatabase db, TrackSegmentEntity segment) 
	{
		
		try
		{
			// SQLiteDatabase.insert returns the new row id, or -1 on error. That value is written
			// back into the entity so that later update and delete calls, and waypoints built from
			// this segment, use it.
			long newId = db.insert(TABLE_NAME, null, getValues(segment));
			segment.setId(newId);
		}
		catch(SQLiteException ex)
		{
			Log.e(TAG, "insert to " + TABLE_NAME, ex);
		}
	}

	public static void update(SQLiteDatabase db, TrackSegmentEntity segment) 
	{
		// The row is matched only by _id, so the segment must already have been inserted. With id
		// -1, no row matches and nothing changes.
		String where = ID_COLNAME + "=" + segment.getId();
		
		try
		{
			db.update(TABLE_NAME, getValues(segment), where, null);
		}
		catch(SQLiteException ex)
		{
			Log.e(TAG, "update to " + TABLE_NAME, ex);
		}
	}
	
	public static void deleteByTrack(SQLiteDatabase db, TrackEntity track)
	{
		// Removes every segment of the track. WayPoint rows that point at these segments are not
		// touched by this statement.
		String where = TRACKID_COLNAME + "=" + track.getId();
		
		try
		{
			db.delete(TABLE_NAME, where, null);
		}
		catch(SQLiteException ex)
		{
			Log.e(TAG, "delete row from " + TABLE_NAME, ex);
		}
	}
	
	public static void delete(SQLiteDatabase db, TrackSegmentEntity segment)
	{
		String where = ID_COLNAME + "=" + segment.getId();
		
		try
		{
			db.delete(TABLE_NAME, where, null);
		}
		catch(SQLiteException ex)
		{
			Log.e(TAG, "delete row from " + TABLE_NAME, ex);
		}
	}

	/**
	 * Returns the first row as an entity, or null when the cursor is null or empty. getById, and
	 * through it exists, rely on that null.
	 */
	private static TrackSegmentEntity fromSingleCursor(Cursor c) 
	{
		if (c != null && c.moveToFirst())
			return fromCursor(c);
		else
			return null;
	}
	
	/**
	 * Reads the row at the cursor's current position by index, following COLNAMES: 0 is _id, 1 is
	 * TrackID, 2 is the type ordinal, 3 and 4 are the start and end millis, 20 is SyncId, 21 is
	 * the sync state, 22 is the sync date, and 23 and 24 are the device and instance strings. Only
	 * the sync date is checked with isNull and can become null; the start and end values are
	 * always wrapped in a Date. A stored type value outside the enum's range makes values()
	 * indexing throw.
	 */
	private static TrackSegmentEntity fromCursor(Cursor c) 
	{
		TrackSegmentEntity tempSeg = null;
		
		if (c != null && c.getCount() != 0)
		{
			tempSeg = new TrackSegmentEntity(c.getLong(0),
					   c.getLong(1),
					   TrackSegmentEntity.TrackSegmentType.values()[c.getInt(2)],
				   	   new Date(c.getLong(3)),
				       new Date(c.getLong(4)),
				       c.getInt(5),
				       c.getDouble(6),
				       c.getDouble(7),
				       c.getDouble(8),
				       c.getDouble(9),
				       c.getDouble(10),
				       c.getDouble(11),
				       c.getDouble(12),
				       c.getDouble(13),
				       c.getDouble(14),
				       c.getDouble(15),
				       c.getDouble(16),
				       c.getDouble(17),
				       c.getInt(18),
				       c.getInt(19),
				       c.getLong(20),
				       DaysSynchronizedService.SyncState.fromValue(c.getInt(21)),
				       c.isNull(22) ? null : new Date(c.getLong(22)),
				       c.getString(23),
				       c.getString(24));
			
			// Indexes 25 to 27 come after the ones passed to the constructor and are set
			// afterwards; 27 is the waypoint-count subquery.
			tempSeg.setWayPointsCount(c.getInt(27));
			tempSeg.setAvgMovingSpeed(c.getDouble(25));
			tempSeg.setTopSpeed(c.getDouble(26));
		}

		return tempSeg;
	}

	/**
	 * Finds the track for the date, then returns its segments with the newest start first, the
	 * same query as getTrackSegmentByTrackId.
	 */
	public static List<TrackSegmentEntity> getByDate(SQLiteDatabase db, Date date) {
		TrackEntity track = TrackHandler.getByDate(db, date);
		Cursor c = db.query(TABLE_NAME, 
				COLNAMES, 
				TRACKID_COLNAME + " = ?", 
				new String[] {Long.toString(track.getId()) }, 
				null, 
				null, 
				STARTDATETIME_COLNAME + " DESC", 
				null);
		List<TrackSegmentEntity> result = new ArrayList<TrackSegmentEntity>();
		// moveToFirst guards the do-while, so an empty result gives an empty list rather than a
		// list holding a null entry.
		if (c != null && c.moveToFirst()) {
			do
			{
				TrackSegmentEntity entry = fromCursor(c);
				result.add(entry);				
			}while(c.moveToNext());
		}
		if (c != null)
			c.close();
		return result;
	}
	
	/**
	 * Segments of one track with the newest start first; the cursor is closed before returning.
	 */
	public static List<TrackSegmentEntity> getTrackSegmentByTrackId(SQLiteDatabase db, long trackId) {
		Cursor c = db.query(TABLE_NAME, 
				COLNAMES, 
				TRACKID_COLNAME + " = ?", 
				new String[] {Long.toString(trackId) }, 
				null, 
				null, 
				STARTDATETIME_COLNAME + " DESC", 
				null);
		List<TrackSegmentEntity> result = new ArrayList<TrackSegmentEntity>();
		if (c != null && c.moveToFirst()) {
			do
			{
				TrackSegmentEntity entry = fromCursor(c);
				result.add(entry);				
			}while(c.moveToNext());
		}
		if (c != null)
			c.close();
		return result;
	}
	/**
	 * The cursors returned by these methods stay open, and the caller must close them.
	 */
	public static Cursor getAscentsByTrackCursor(SQLiteDatabase db, TrackEntity track)
	{
		return getDescentsOrAscentsByTrackCursor(db, track, TrackSegmentEntity.TrackSegmentType.ASCENT);
	}
	
	public static Cursor getDescentsByTrackCursor(SQLiteDatabase db, TrackEntity track)
	{
		return getDescentsOrAscentsByTrackCursor(db, track, TrackSegmentEntity.TrackSegmentType.DESCENT);
	}
	
	/**
	 * Every segment of the track, whatever its type, in ascending _id order, which autoincrement
	 * makes the order of insertion.
	 */
	public static Cursor getDescentsAndAscentsByTrackCursor(SQLiteDatabase db, TrackEntity track)
	{
		return db.query(TABLE_NAME, 
						COLNAMES,
						TRACKID_COLNAME + " = ?",
						new String[] {Long.toString(track.getId())},
						null,
						null,
						ID_COLNAME,
						null);
	}
	
	/**
	 * The ordinal is bound as a string; SQLite's integer affinity on SegmentType converts it back
	 * for the comparison, so it matches the ordinal that getValues wrote.
	 */
	public static Cursor getDescentsOrAscentsByTrackCursor(SQLiteDatabase db, TrackEntity track, TrackSegmentEntity.TrackSegmentType type)
	{
		return db.query(TABLE_NAME, 
						COLNAMES,
						TRACKID_COLNAME + " = ? and " +
						TYPE_COLNAME + " = ?",
						new String[] {Long.toString(track.getId()),
									  Long.toString(type.ordinal())},
						null,
						null,
						ID_COLNAME,
						null);
	}
	
	public static List<TrackSegmentEntity> getAscentsByTrack(SQLiteDatabase db, TrackEntity track)
	{
		Cursor c = getAscentsByTrackCursor(db, track);
		List<TrackSegmentEntity> result = new ArrayList<TrackSegmentEntity>();
		if (c != null && c.moveToFirst())
		{
			do
			{
				TrackSegmentEntity entry = fromCursor(c);
				result.add(entry);				
			}while(c.moveToNext());
		}
		if (c != null)
			c.close();
		return result;
	}

	public static List<TrackSegmentEntity> getAscentsAndDescentsByTrack(SQLiteDatabase db, TrackEntity track)
	{
		Cursor c = getDescentsAndAscentsByTrackCursor(db, track);
		List<TrackSegmentEntity> result = new ArrayList<TrackSegmentEntity>();
		if (c != null && c.moveToFirst())
		{
			do
			{
				TrackSegmentEntity entry = fromCursor(c);
				result.add(entry);				
			}while(c.moveToNext());
		}
		if (c != null)
			c.close();
		return result;
	}
	
	public static List<TrackSegmentEntity> getDescentsByTrack(SQLiteDatabase db, TrackEntity track)
	{
		Cursor c = getDescentsByTrackCursor(db, track);
		List<TrackSegmentEntity> result = new ArrayList<TrackSegmentEntity>();
		if (c != null && c.moveToFirst())
		{
			do
			{
				TrackSegmentEntity entry = fromCursor(c);
				result.add(entry);				
			}while(c.moveToNext());
		}
		if (c != null)
			c.close();
		return result;
	}
	
	/**
	 * Returns the descents of the track that TrackHandler finds for the given date.
	 */
	public static List<TrackSegmentEntity> getDescentsByDate(SQLiteDatabase db, Date date)
	{
		TrackEntity track = TrackHandler.getByDate(db, date);
		return TrackSegmentHandler.getDescentsByTrack(db, track);		
	}
	
	/**
	 * The id is bound as a parameter, and at most the first row is mapped before the cursor is
	 * closed.
	 */
	public static TrackSegmentEntity getById(SQLiteDatabase db, long id) {
		Cursor c = db.query(TABLE_NAME, 
							COLNAMES, 
							ID_COLNAME + " = ?", 
							new String[] {Long.toString(id) }, 
							null, 
							null, 
							null, 
							null);
		TrackSegmentEntity result = fromSingleCursor(c);
		if (c != null)
			c.close();
		return result;
	}
	
	/**
	 * All segments of all tracks, with the newest start first.
	 */
	public static List<TrackSegmentEntity> getAll(SQLiteDatabase db) {
		Cursor c = db.query(TABLE_NAME, 
				COLNAMES, 
				null, 
				null, 
				null, 
				null, 
				STARTDATETIME_COLNAME + " DESC", 
				null);
		
		List<TrackSegmentEntity> trackList = new ArrayList<TrackSegmentEntity>();
		
		if (c != null && c.moveToFirst()) {
			do
			{
				TrackSegmentEntity track = fromCursor(c);
				trackList.add(track);				
			}while(c.moveToNext());
		}
		
		if (c != null)
			c.close();
		return trackList;
	}
	
	/**
	 * Counts only the DESCENT rows of the track. The result is 0 for a track without descents, and
	 * -1 only when no cursor or row comes back.
	 */
	public static int getNumberOfRunsByTrackId(SQLiteDatabase db, long trackId) {
		Cursor c = db.query(TABLE_NAME, 
				COUNTRUN, 
				TRACKID_COLNAME + "=" + trackId + " AND " + TYPE_COLNAME + "=" + TrackSegmentEntity.TrackSegmentType.DESCENT.ordinal(), 
				null, 
				null, 
				null, 
				null, 
				null);
		int result = -1;
		if(c != null && c.moveToFirst())
			result = c.getInt(0);
		if (c != null)
			c.close();
		return result;
	}
	
	/**
	 * Sums VertDistanceDown over the descents. When the track has no descents, it sums
	 * VertDistanceDown over all of its segments instead: with two ascents holding 5 and 3, the
	 * result is 8.
	 */
	public static double getSkiVerticalForTrack(SQLiteDatabase db, TrackEntity track)
	{
		double result = 0.0;
		List<TrackSegmentEntity> segs = getDescentsByTrack(db, track);
		if (segs != null && segs.size() > 0)
		{
			for(TrackSegmentEntity seg: segs)
			{
				result += seg.getVertDistanceDown();
			}
		}
		else
		{
			segs = getAscentsAndDescentsByTrack(db, track);
			if (segs != null && segs.size() > 0)
			{
				for(TrackSegmentEntity seg: segs)
				{
					result += seg.getVertDistanceDown();
				}
			}	
		}
		
		return result;
	}

	/**
	 * Adds DistanceUp plus DistanceDown over descents, then over ascents. When both lists are
	 * empty, the sum is taken over every segment of the track instead.
	 */
	public static double getTotalDistanceForTrack(SQLiteDatabase db, TrackEntity track)
	{
		double result = 0.0;
		// The flag, not the running sum, decides the fallback, so descents whose distances add up
		// to 0 still block it.
		List<TrackSegmentEntity> segsD = getDescentsByTrack(db, track);
		List<TrackSegmentEntity> segsL = getAscentsByTrack(db, track);
		boolean foundDirectionalSegments = false;
		
		if (segsD != null && segsD.size() > 0)
		{
			for(TrackSegmentEntity seg: segsD)
			{
				result += seg.getDistanceDown() + seg.getDistanceUp();
			}
			foundDirectionalSegments = true;
		}
		
		if (segsL != null && segsL.size() > 0)
		{
			for(TrackSegmentEntity seg: segsL)
			{
				result += seg.getDistanceDown() + seg.getDistanceUp();
			}
			foundDirectionalSegments = true;
		}
		
		if (! foundDirectionalSegments)
		{
			List<TrackSegmentEntity> segs = getAscentsAndDescentsByTrack(db, track);
			if (segs != null && segs.size() > 0)
			{
				for(TrackSegmentEntity seg: segs)
				{
					result += seg.getDistanceDown() + seg.getDistanceUp();
				}
			}		
		}
		
		return result;
	}
	
	/**
	 * Sums VertDistanceUp over ascents only, with no fallback, so a track without ascents gives 0.
	 */
	public static double getLiftVerticalForTrack(SQLiteDatabase db, TrackEntity track)
	{
		double result = 0.0;
		List<TrackSegmentEntity> segs = getAscentsByTrack(db, track);
		for(TrackSegmentEntity seg: segs)
		{
			result += seg.getVertDistanceUp();
		}
		
		return result;
	}
	
	/**
	 * Descents contribute DistanceDown plus DistanceUp, but the fallback over all segments adds
	 * only DistanceDown. A segment with 300 down and 50 up gives 350 as a descent but 300 in the
	 * fallback.
	 */
	public static double getSkiDistanceForTrack(SQLiteDatabase db, TrackEntity track)
	{
		double result = 0.0;
		List<TrackSegmentEntity> segs = getDescentsByTrack(db, track);
		if (segs != null && segs.size() > 0)
		{
			for(TrackSegmentEntity seg: segs)
			{
				result += seg.getDistanceDown() + seg.getDistanceUp();
			}
		}
		else
		{
			segs = getAscentsAndDescentsByTrack(db, track);
			if (segs != null && segs.size() > 0)
			{
				for(TrackSegmentEntity seg: segs)
				{
					result += seg.getDistanceDown();
				}
			}	
		}
		
		return result;
	}

	/**
	 * Both directions of each ascent are added, so an ascent with 400 up and 10 down gives 410.
	 */
	public static double getLiftDistanceForTrack(SQLiteDatabase db, TrackEntity track)
	{
		double result = 0.0;
		List<TrackSegmentEntity> segs = getAscentsByTrack(db, track);
		for(TrackSegmentEntity seg: segs)
		{
			result += seg.getDistanceDown() + seg.getDistanceUp();
		}
		
		return result;
	}

	/**
	 * Loads the full row through getById just to test whether it exists.
	 */
	public static boolean exists(SQLiteDatabase readableDatabase, long id) { 
		return getById(readableDatabase, id) != null; 
	}
}
