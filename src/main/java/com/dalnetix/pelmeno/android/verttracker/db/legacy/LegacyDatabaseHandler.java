/*
 * Reads an older run-tracking SQLite database with runs and waypoints tables and copies its
 * contents into the current schema through a DatabaseHandler. As an SQLiteOpenHelper, it records
 * under LEGACY_STATUS in the default shared preferences whether opening found no file (onCreate)
 * or an older version of one (onUpgrade). addData drives the import. Runs are grouped by local
 * calendar day, each day becomes a TrackEntity, each run inside that day's time window becomes a
 * TrackSegmentEntity, and each waypoint inside a run's window becomes a WayPointEntity. Altitude
 * extremes and start/end values come from further waypoint queries, and tracks and segments are
 * saved again once these are known.
 */
package com.dalnetix.pelmeno.android.verttracker.db.legacy;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dalnetix.pelmeno.android.runtracker.service.DaysSynchronizedService;
import com.dalnetix.pelmeno.android.verttracker.db.DatabaseHandler;
import com.dalnetix.pelmeno.android.verttracker.db.TrackEntity;
import com.dalnetix.pelmeno.android.verttracker.db.TrackSegmentEntity;
import com.dalnetix.pelmeno.android.verttracker.db.WayPointEntity;
import com.dalnetix.pelmeno.android.verttracker.util.DateUtil;

import java.util.Date;

public class LegacyDatabaseHandler extends SQLiteOpenHelper {
	private static final String TAG = "LegacyDatabaseHandler"; 
	
	private static final String  DATABASE_NAME    = "livepassruntracker.db";
	private static final int     DATABASE_VERSION = 16;
	public  static final String  LEGACY_STATUS    = "LEGACY_STATUS";
	
	public static final int STATUS_UNKNOWN = -1;
	public static final int STATUS_NO_DATA = 0;
	public static final int STATUS_DB_EXISTS = 1;
	public static final int STATUS_IMPORT_COMPLETE = 2;
	
	public static final String RUN_TABLE_NAME   = "runs";
	public static final String POINT_TABLE_NAME = "waypoints";
	public static final String TOTAL_TABLE_NAME = "totals";

	SharedPreferences sharedPrefs;
	
	public LegacyDatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
	/**
	 * Runs only when no file by this name existed, so there is no legacy data. commit writes
	 * synchronously, so the next reader sees the status.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) { // initial creation of database
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putInt(LEGACY_STATUS, STATUS_NO_DATA);
		editor.commit();
	}
	/**
	 * Runs for an existing file whose version is below 16. It marks that legacy data exists to
	 * import and leaves the tables untouched.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "Upgrading legacy database from version " + oldVersion + " to " + newVersion);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putInt(LEGACY_STATUS, STATUS_DB_EXISTS);
		editor.commit();
	}
	/**
	 * Returns the number of day rows, or 0 for a null or empty cursor.
	 */
	public int getDayCount() {
		int rval=0;
		Cursor cursor = queryDay();
		if ( null!=cursor && cursor.moveToFirst() ) {
			rval = cursor.getCount();
		}
		if ( null!=cursor ) {
			cursor.close();
		}
		return rval;
	}
	
	/**
	 * StartTime is in milliseconds, so it is divided by 1000 before 'unixepoch'. Grouping on the
	 * local date gives one row per calendar day, with max(_id) as the row id, summed vertical and
	 * distance, the first start as Time and the last stop as EndTime. Duration is EndTime minus
	 * Time in the same units; for example, 36000000 - 32400000 = 3600000.
	 */
	private Cursor queryDay() {
		SQLiteDatabase db = this.getReadableDatabase();
		
		String query = "Select _id, Count, Date, Vertical, Distance, MaxSpeed, " +
                       "Time, EndTime, EndTime-Time as Duration, DataPoints " + 
                		" From ( Select max(_id) as _id, count(_id) as Count,  " +
                           "date(StartTime/1000, 'unixepoch', 'localtime') as Date, " +
                           "round(sum(Vertical), 0) as Vertical,  " +
                		   "round(sum(Distance), 2) as Distance,  " +
                		   "round(max(MaxSpeed), 2) as MaxSpeed,  " +
                		   "min(StartTime) as Time, " +
                		   "max(StopTime) as EndTime, " +
                		   "sum(DataPoints) as DataPoints " +
                		   "From runs  " +
                		   "group by date(StartTime/1000, 'unixepoch', 'localtime') " +
                		   ") " +  
                		 " order by Date;";
		
		Log.d(TAG, "queryDay():" + query);
		
		return db.rawQuery(query,null);
	}
	/**
	 * Selects the runs that lie wholly inside the two bounds, ordered by StartTime. timeFrame
	 * holds the start bound and then the stop bound as strings.
	 */
	private Cursor queryRunByDay(String[] timeFrame) {
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "Select _id,StartTime,StopTime,DataPoints,Vertical, Distance, MaxSpeed, AvgSpeed " +
 			           "From runs where StartTime>=? and StopTime<=? order by StartTime;";
		Log.d(TAG, "queryRun():" + query + ", " + timeFrame);
		return db.rawQuery(query,timeFrame);
	}
	/**
	 * These indexes must follow queryDay's select list; column 0 (_id) and column 2 (Date) are not
	 * read.
	 */
	private static class LegacyDay {
		long count;
		double vertical;
		double distance;
		double maxSpeed;
		long time;      
		long endTime;   
		long duration;  
		long dataPoints;
		public LegacyDay(Cursor cursor) {
			this.count      = cursor.getLong( 1); 
			this.vertical   = cursor.getDouble(3);
			this.distance   = cursor.getDouble(4);
			this.maxSpeed   = cursor.getDouble(5);
			this.time       = cursor.getLong( 6);
			this.endTime    = cursor.getLong( 7);
			this.duration   = cursor.getLong( 8);
			this.dataPoints = cursor.getLong( 9);

		}
	}
	/**
	 * These indexes follow queryRunByDay's select list, with _id at column 0 skipped.
	 */
	private static class LegacyRun {
		long   startTime;
		long   stopTime;
		long   dataPoints;
		double vertical;
		double distance;
		double maxSpeed;
		double avgSpeed;
		public LegacyRun(Cursor cursor) {
			this.startTime  = cursor.getLong( 1);
			this.stopTime   = cursor.getLong( 2);
			this.dataPoints = cursor.getLong( 3);
			this.vertical   = cursor.getDouble(4);
			this.distance   = cursor.getDouble(5);
			this.maxSpeed   = cursor.getDouble(6);
			this.avgSpeed   = cursor.getDouble(7);

		}
	}
	/**
	 * These indexes follow queryWaypoint's select list, with _id at column 0 skipped.
	 */
	private static class LegacyWaypoint {
		double latitude;
		double longitude;
		double altitude;
		long   time;
		public LegacyWaypoint(Cursor cursor) {
			this.latitude  = cursor.getDouble(1);
			this.longitude = cursor.getDouble(2);
			this.altitude  = cursor.getDouble(3);
			this.time      = cursor.getLong(  4);
		}
	}
	
	/**
	 * All reads go through this helper's readable database, and all writes go through
	 * databaseHandler, so the legacy file is only read.
	 */
	public void addData(DatabaseHandler databaseHandler) {
		Cursor cursorDay = queryDay();
		if ( null!=cursorDay && cursorDay.moveToFirst() ) {
			do {
				LegacyDay legacyDay = new LegacyDay( cursorDay );
				
				// The day's track starts with only the legacy totals. track.getId() is read after
				// the save below to link segments to this track.
				TrackEntity track = new TrackEntity(
						-1, // _id
						TrackEntity.TrackType.RUN,
						DateUtil.getDay(new Date(legacyDay.time)),
						new Date(legacyDay.time),
						new Date(legacyDay.endTime),
						(int) legacyDay.duration,
	                    0.0,
						legacyDay.maxSpeed,
						0.0,
						legacyDay.distance,
						0.0,
						legacyDay.vertical,
						0.0,
						0.0,
						0.0,
						0.0,
						0.0,
						0.0,
						0,
						(int) legacyDay.dataPoints,
						(int) legacyDay.count, // segment count
						0,
						DaysSynchronizedService.SyncState.NotSynced,
						null,
						null,
						null);
				
				databaseHandler.saveTrack(track);
				
				// Running average of run speeds, weighted by data points, plus the count of points
				// folded in so far.
				double avgSpeed = 0.0;
				long   runDataPointsCount = 0;
				
				// These stay null until the day yields a waypoint. A day with none keeps the
				// track's initial altitudes.
				Double dayStartAltitude = null;
				Double dayEndAltitude   = null;
				
				Cursor cursorRun = queryRunByDay(new String[] {Long.valueOf(legacyDay.time).toString(),
						                                 Long.valueOf(legacyDay.endTime).toString()} );
				if ( null!=cursorRun && cursorRun.moveToFirst() ) {
					do {
						LegacyRun legacyRun = new LegacyRun( cursorRun );
						// Duration is stopTime minus startTime, cast to int. The segment is saved
						// before its waypoints are read so that trackSegment.getId() can go into
						// them, and it is saved again below once altitudes are set.
						TrackSegmentEntity trackSegment = new TrackSegmentEntity(
								-1, // _id
								track.getId(), // track id
								TrackSegmentEntity.TrackSegmentType.DESCENT,
								new Date(legacyRun.startTime),
								new Date(legacyRun.stopTime),
								(int)(legacyRun.stopTime-legacyRun.startTime),
								0.0,
								legacyRun.maxSpeed,
								0.0,
								legacyRun.distance,
							    0.0,
								legacyRun.vertical,
								0.0,
								0.0,
								0.0,
			                    0.0,
			                    0.0,
			                    legacyRun.avgSpeed,
			                    0,
			                    (int)legacyRun.dataPoints,
			                    0,
			                    DaysSynchronizedService.SyncState.NotSynced,
				                null,
				                null,
				                null
								);
						databaseHandler.saveTrackSegment(trackSegment);
						
						// Because there is no GROUP BY, this aggregate returns one row even when
						// no waypoint falls in the window, with max and min NULL.
						Cursor cursorWaypointTotals = queryWaypointTotals(new String[] {Long.valueOf(legacyRun.startTime).toString(),
                                                                                        Long.valueOf(legacyRun.stopTime).toString()});
						if ( null!=cursorWaypointTotals && cursorWaypointTotals.moveToFirst() ) {
							trackSegment.setMaxAltitude(cursorWaypointTotals.getDouble(0));
							trackSegment.setMinAltitude(cursorWaypointTotals.getDouble(1));
						}
						if ( null!=cursorWaypointTotals ) {
							cursorWaypointTotals.close();
						}

						Double altFirst=null;
						Double altLast=null;

						// Waypoints arrive ordered by Time, so altFirst ends up as the earliest
						// altitude and altLast as the latest.
						Cursor cursorWaypoint = queryWaypoint(new String[] {Long.valueOf(legacyRun.startTime).toString(),
                                                                            Long.valueOf(legacyRun.stopTime).toString()});
						
						if ( null!=cursorWaypoint && cursorWaypoint.moveToFirst() ) {
							do {
								LegacyWaypoint legacyWaypoint = new LegacyWaypoint( cursorWaypoint );
								
								// Keeps the altitude of the day's first waypoint.
								// dayEndAltitude keeps the day's last one.
								if ( null==dayStartAltitude ) { // note -- only first is set
									dayStartAltitude =legacyWaypoint.altitude;
								}
								if ( null==altFirst ) {
									altFirst=legacyWaypoint.altitude;
								}
								altLast=legacyWaypoint.altitude;
								dayEndAltitude   =legacyWaypoint.altitude;
								
								// Legacy waypoints carry only position and time, so speed, course
								// and accuracy get fixed values. Every point is flagged as an
								// altitude change, so altChangeOnly queries keep them all.
								WayPointEntity wayPoint = new WayPointEntity(
										-1, //long _id,
										trackSegment.getId(), // segmentId,
										legacyWaypoint.altitude,//altitude,
										legacyWaypoint.longitude,//longitude,
										legacyWaypoint.latitude,//latitude,
										0.5,//speed,
										0,//course,
										new Date(legacyWaypoint.time),//timestamp,
										10, //horizontalAccuracy,
										true //altChange
								);
								Log.d(TAG, "Waypoint:" + wayPoint );

								databaseHandler.saveWayPoint(wayPoint);
							} while(cursorWaypoint.moveToNext());
							if ( null!=cursorWaypoint ) {
								cursorWaypoint.close();
							}
						}
						if ( null!=altFirst ) {
							trackSegment.setStartAltitude(altFirst);
						}
						if ( null!=altLast ) {
							trackSegment.setEndAltitude(altLast);
						}
						
						databaseHandler.saveTrackSegment(trackSegment);

						// calc avg speed for day, weighted by data points
						double acquiredDataPoints = legacyRun.dataPoints+runDataPointsCount;
						// Worked example: a first run with avgSpeed 10 and 100 points gives
						// (10*100+0*0)/100 = 10. A second run with avgSpeed 20 and 300 points then
						// gives (20*300+10*100)/400 = 17.5. The guard skips the division while
						// both counts are 0.
						if ( acquiredDataPoints>0 ) {
							avgSpeed = ((legacyRun.avgSpeed*legacyRun.dataPoints)+(avgSpeed*runDataPointsCount))/acquiredDataPoints;
						}
						// The count is updated only after the average, because the formula needs
						// the previous total.
						runDataPointsCount+=legacyRun.dataPoints;
					} while(cursorRun.moveToNext());
					if ( null!=cursorRun ) {
						cursorRun.close();
					}
					// Set once all of the day's runs are folded in.
					track.setAvgMovingSpeedDown(avgSpeed); // day's avg speed for the down segments
					
					// The same extremes query as for segments, over the whole day window from time
					// to endTime.
					Cursor cursorWaypointTotals = queryWaypointTotals(new String[] {Long.valueOf(legacyDay.time).toString(),
							 													    Long.valueOf(legacyDay.endTime).toString()});
					if ( null!=cursorWaypointTotals && cursorWaypointTotals.moveToFirst() ) {
						track.setMaxAltitude(cursorWaypointTotals.getDouble(0));
						track.setMinAltitude(cursorWaypointTotals.getDouble(1));
					}
					if ( null!=cursorWaypointTotals ) {
						cursorWaypointTotals.close();
					}
					
					if ( null!=dayStartAltitude ) {
						track.setStartAltitude(dayStartAltitude);
					}
					if ( null!=dayEndAltitude ) {
						track.setEndAltitude(dayEndAltitude);
					}
					// This second save happens only for days whose run query returned at least one
					// row; other days keep the first save's values.
					databaseHandler.saveTrack(track);
				}
			} while(cursorDay.moveToNext());
			if ( null!=cursorDay ) {
				cursorDay.close();
			}		
		}
	}
	/**
	 * BETWEEN includes both ends, so a waypoint stamped exactly at a run's stop time counts toward
	 * that run.
	 */
	private Cursor queryWaypointTotals(String[] timeFrame) {
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "Select  max(Altitude) as maxAltitude, min(Altitude) as minAltitude " +
	                   "From waypoints " +
	                   "Where Time Between ? And ? ;";
		return db.rawQuery(query,timeFrame);
	}
	private Cursor queryWaypoint(String[] timeFrame) {
		SQLiteDatabase db = this.getReadableDatabase();
		
		String query = "Select _id, Latitude, Longitude, Altitude, Time " +
        	           "From waypoints " +
        	           "Where Time Between ? And ? order by Time;";
		return db.rawQuery(query,timeFrame);
	}
}
