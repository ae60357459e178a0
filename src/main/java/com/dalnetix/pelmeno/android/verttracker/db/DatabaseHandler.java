/*
 * Stores the app's tracks in one SQLite database: it creates and upgrades the track, segment,
 * waypoint, raw waypoint and deleted-track tables, and wraps the static handler classes so callers
 * pass entities instead of database handles. Reads and writes run inside synchronized blocks on
 * one shared lock object, and most writes open the writable database, call one or more handlers
 * and close it before leaving the lock. Methods that return a Cursor leave closing it to the
 * caller. The delete methods read a track's descent and ascent segments, delete each segment's
 * waypoints and then the segment, and add a DeletedTrack row carrying the syncId when the track
 * had been synced.
 */
package com.dalnetix.pelmeno.android.verttracker.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dalnetix.pelmeno.android.runtracker.service.DaysSynchronizedService.SyncState;
import com.dalnetix.pelmeno.android.verttracker.util.DateUtil;

import java.util.Date;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

    private final String TAG = DatabaseHandler.class.getSimpleName();

    public static final String DATABASE_NAME = "verttracker.db";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored and new numbers on an
     * existing install; onUpgrade below has steps only for moving from 1 or 2 up to at most 3.
     */
    private static final int DATABASE_VERSION = 3;

    // Lock on DB operations
    private Object lock = new Object();

    /**
     * Only records the name and version; the file is opened or created on the first
     * getReadableDatabase or getWritableDatabase call, which is when onCreate or onUpgrade runs.
     */
    public DatabaseHandler(final Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Builds all five tables on a fresh install; DeletionTrackHandler.create also adds unique
        // indexes on _id and SyncId and logs, instead of throwing, any SQLiteException.
        TrackHandler.create(db);
        TrackSegmentHandler.create(db);
        WayPointHandler.create(db);
        RawWayPointHandler.create(db);
        DeletionTrackHandler.create(db);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will not necessarily destroy all old data");
        // Example: 1 to 3 runs upgrade2 and then upgrade3 on both the track and segment tables,
        // then creates the DeletedTrack table; 2 to 3 runs only upgrade3 and does not create that
        // table.
        if (oldVersion == 1 && newVersion > 1) {
            if (newVersion <= 2) {
                TrackHandler.upgrade2(db);
                TrackSegmentHandler.upgrade2(db);
            } else if (newVersion <= 3 ) {
                TrackHandler.upgrade2(db);
                TrackSegmentHandler.upgrade2(db);
                TrackHandler.upgrade3(db);
                TrackSegmentHandler.upgrade3(db);
            }
            DeletionTrackHandler.create(db);
        } else if (oldVersion == 2 && newVersion > 2) {
            if (newVersion <= 3) {
                TrackHandler.upgrade3(db);
                TrackSegmentHandler.upgrade3(db);
            }
        }

    }

    /**
     * Matches on the local id only; the lock is reentrant, so saveTrack can call this while it
     * already holds it.
     */
    public boolean trackExists(final TrackEntity track) {
        boolean retval = false;
        synchronized(lock) {
            retval = TrackHandler.exists(getReadableDatabase(), track.getId());
        }
        return retval;
    }

    public void saveTrack(final TrackEntity track) {
        // The whole save holds the lock, so no other thread closes the database in between.
        synchronized(lock) {
            SQLiteDatabase db = getWritableDatabase();
            // A non-negative id is checked against the table: found means update, missing means
            // initialize() and then insert; a negative id, for example -1, goes straight to insert
            // without initialize().
            if (track.getId() >= 0) {
                if (trackExists(track)) {
                    // Re-entering the monitor this thread already holds cannot block, so these
                    // inner blocks add no waiting.
                    synchronized(lock) {
                        TrackHandler.update(db, track);
                    }
                } else {
                    track.initialize();
                    synchronized(lock) {
                        TrackHandler.insert(db, track);
                    }
                }
            } else {
                synchronized(lock) {
                    TrackHandler.insert(db, track);
                }
            }
            db.close();
        }
    }

    /**
     * Replaces by syncId instead of local id: any row found with this track's syncId is removed
     * through deleteTrackBySyncId, and then the track is inserted as a new row.
     */
    public void saveDownloadTrack(TrackEntity track) {
        long trackSyncId = track.getSyncId();
        synchronized(lock) {
            SQLiteDatabase db = getWritableDatabase();
            // This cursor only serves to test whether a matching row exists and is closed right
            // after the test, whether or not it had a row.
            Cursor cursor = TrackHandler.getTrackBySyncIdCursor(db,trackSyncId);
            if(cursor != null && cursor.moveToFirst()) {
                TrackHandler.deleteTrackBySyncId(db, trackSyncId);
            }
            if (cursor != null) {
                cursor.close();
            }
            TrackHandler.insert(db, track);
            db.close();
        }
    }

    public void saveDeletionTrack(DeletionTrack deletionTrack) {
        synchronized(lock) {
            SQLiteDatabase db = getWritableDatabase();
            // Updates the row whose _id equals the object's id; an update never inserts, so an id
            // that matches no row changes nothing, and new DeletedTrack rows come from the delete
            // methods below.
            DeletionTrackHandler.update(db,deletionTrack);
            db.close();
        }
    }

    public TrackEntity getTrackById(final long id) {
        TrackEntity item = null;
        synchronized(lock) {
            item = TrackHandler.getById(getReadableDatabase(), id);
        }
        return item;
    }

    public TrackEntity getTrackBySyncId(final long syncId) {
        TrackEntity item = null;
        synchronized(lock) {
            item = TrackHandler.getTrackBySyncId(getReadableDatabase(),syncId);
        }
        return item;
    }

    /**
     * Method generates Cursor for track by id
     *
     * @param id
     *          Track id
     * @return
     *         Cursor for Track table by id. This Cursor will have to be closed.
     */
    public Cursor getTrackByIdCursor(final long id) {
        Cursor result;
        // The lock covers only building the cursor; the caller reads and closes it after the lock
        // is released.
        synchronized(lock) {
            result = TrackHandler.getTrackByIdCursor(getReadableDatabase(), id);
        }
        return result;
    }


    public TrackEntity getTrackByDate(final Date date) {
        // The lookup uses DateUtil.getDay(date) instead of the raw time, so any two times that map
        // to the same value find the same track.
        final Date refDate = DateUtil.getDay(date);
        TrackEntity item = null;
        synchronized(lock) {
            item = TrackHandler.getByDate(getReadableDatabase(), refDate);
        }
        return item;
    }


    public List<TrackEntity> getAllTracks() {
        List<TrackEntity> result = null;
        synchronized(lock) {
            result = TrackHandler.getAll(getReadableDatabase());
        }
        return result;
    }

    /**
     * Method gets all tracks from table.
     *
     * @return
     *         All tracks in a cursor than will have to be closed.
     */
    public Cursor getAllTracksCursor() {
        Cursor result;
        synchronized(lock) {
            result = TrackHandler.getAllCursor(getReadableDatabase());
        }
        return result;
    }

    public Cursor getAllDeletionTracksCursor() {
        Cursor result;
        synchronized(lock) {
            result = DeletionTrackHandler.getAllCursor(getReadableDatabase());
        }
        return result;
    }

    public List<DeletionTrack> getAllDeletionTracks() {
        List<DeletionTrack> result = null;
        synchronized(lock) {
            result = DeletionTrackHandler.getAllDeletionTracks(getReadableDatabase());
        }
        return result;
    }

    public List<DeletionTrack> getAllNotSyncedDeletionTracks() {
        List<DeletionTrack> result = null;
        synchronized(lock) {
            result = DeletionTrackHandler.getAllNotSyncedDeletionTracks(getReadableDatabase());
        }
        return result;
    }

    public DeletionTrack getDeletionTrackBySyncId(final long syncId) {
        DeletionTrack item = null;
        synchronized(lock) {
            item = DeletionTrackHandler.getByTrackSyncId(getReadableDatabase(), syncId);
        }
        return item;
    }

    public void saveTrackSegment(final TrackSegmentEntity item) {
        synchronized(lock) {
            SQLiteDatabase db = getWritableDatabase();
            // Unlike saveTrack, an id of 0 counts as new here: 0 or a negative id inserts
            // directly, while a positive id is updated if present, or initialized and inserted if
            // not.
            if (item.getId() > 0) {
                if (TrackSegmentHandler.exists(db, item.getId())) {
                    TrackSegmentHandler.update(db, item);
                } else {
                    item.initialize();
                    TrackSegmentHandler.insert(db, item);
                }
            } else {
                TrackSegmentHandler.insert(db, item);
            }
            db.close();
        }
    }

    public TrackSegmentEntity getTrackSegmentById(final long id) {
        TrackSegmentEntity item = null;
        synchronized(lock) {
            item = TrackSegmentHandler.getById(getReadableDatabase(), id);
        }
        return item;
    }

    /**
     * Method gets all descents for a track
     *
     * @param track
     *          Track we're selecting descents for
     * @return
     *          Cursor containing all descents that cursor will have to be closed.
     */
    public Cursor getTrackSegmentDownByTrackCursor(final TrackEntity track) {
        Cursor result;
        synchronized(lock) {
            result = TrackSegmentHandler.getDescentsByTrackCursor(getReadableDatabase(), track);
        }
        return result;
    }

    public List<TrackSegmentEntity> getTrackSegmentDownByDate(final Date date) {
        List<TrackSegmentEntity> items = null;
        synchronized(lock) {
            // The date is passed as given, without the DateUtil.getDay step that getTrackByDate
            // applies.
            items = TrackSegmentHandler.getDescentsByDate(getReadableDatabase(), date);
        }
        return items;
    }


    public List<TrackSegmentEntity> getTrackSegmentUpByTrack(final TrackEntity track) {
        List<TrackSegmentEntity> items = null;
        synchronized(lock) {
            items = TrackSegmentHandler.getAscentsByTrack(getReadableDatabase(), track);
        }
        return items;
    }

    public List<TrackSegmentEntity> getTrackSegmentDownByTrack(final TrackEntity track) {
        List<TrackSegmentEntity> items = null;
        synchronized(lock) {
            items = TrackSegmentHandler.getDescentsByTrack(getReadableDatabase(), track);
        }
        return items;
    }

    public List<TrackSegmentEntity> getTrackSegmentByDate(final Date date) {
        List<TrackSegmentEntity> items = null;
        synchronized(lock) {
            items = TrackSegmentHandler.getByDate(getReadableDatabase(), date);
        }
        return items;
    }

    public List<TrackSegmentEntity> getTrackSegmentByTrackId(final Long trackId) {
        List<TrackSegmentEntity> items = null;
        synchronized(lock) {
            items = TrackSegmentHandler.getTrackSegmentByTrackId(getReadableDatabase(), trackId);
        }
        return items;
    }

    /**
     * All five totals in this group (ski and lift vertical, total, ski and lift distance) are
     * computed by TrackSegmentHandler; a value of 0 is returned if the call yields 0, since result
     * starts at 0 only as a placeholder.
     */
    public double getSkiVerticalForTrack(final TrackEntity track) {
        double result = 0;
        synchronized(lock) {
            result = TrackSegmentHandler.getSkiVerticalForTrack(getReadableDatabase(), track);
        }
        return result;
    }


    public double getTotalDistanceForTrack(final TrackEntity track) {
        double result = 0;
        synchronized(lock) {
            result = TrackSegmentHandler.getTotalDistanceForTrack(getReadableDatabase(), track);
        }
        return result;
    }


    public double getLiftVerticalForTrack(final TrackEntity track) {
        double result = 0;
        synchronized(lock) {
            result = TrackSegmentHandler.getLiftVerticalForTrack(getReadableDatabase(), track);
        }
        return result;
    }

    public double getSkiDistanceForTrack(final TrackEntity track) {
        double result = 0;
        synchronized(lock) {
            result = TrackSegmentHandler.getSkiDistanceForTrack(getReadableDatabase(), track);
        }
        return result;
    }

    public double getLiftDistanceForTrack(final TrackEntity track) {
        double result = 0;
        synchronized(lock) {
            result = TrackSegmentHandler.getLiftDistanceForTrack(getReadableDatabase(), track);
        }
        return result;
    }

    public void saveWayPoint(final WayPointEntity item) {
        synchronized(lock) {
            SQLiteDatabase db = getWritableDatabase();
            // Only a negative id inserts; 0 or any positive id goes to update, with no existence
            // check as in saveTrack.
            if (item.getId() < 0) {
                WayPointHandler.insert(db, item);
            } else {
                WayPointHandler.update(db, item);
            }
            db.close();
        }
    }

    /**
     * Method generates Cursor for waypoints in a run (descent segment)
     *
     * @param segmentId
     *          RunId the waypoint belongs to
     * @return
     *          Cursor including all waypoints that were collected in the segment.
     */
    public Cursor getWayPointsForRunId(final long segmentId,boolean altChangeOnly) {
        Cursor result;
        boolean flag = false;
        synchronized(lock) {
            // The altChangeOnly flag is handed unchanged to WayPointHandler, which decides which
            // points the cursor holds.
            result = WayPointHandler.getAllForTrackSegmentId(getReadableDatabase(), segmentId,altChangeOnly);
        }
        return result;
    }

    /**
     * Method generates Cursor for waypoints in a track
     *
     * @param trackId
     *          TrackId containing waypoints
     * @return
     *          Cursor including all waypoints collected in a Track
     */
    public Cursor getWayPointsForTrackId(final long trackId,boolean altChangeOnly) {
        Cursor result;
        boolean flag = false;
        synchronized(lock) {
            result = WayPointHandler.getAllForTrackId(getReadableDatabase(), trackId,altChangeOnly);
        }
        return result;
    }

    public void saveRawWayPoint(final RawWayPointEntity item) {
        synchronized(lock) {
            SQLiteDatabase db = getWritableDatabase();
            // Raw waypoints are only ever inserted here, never updated, whatever their id.
            RawWayPointHandler.insert(db, item);
            db.close();
        }
    }

    public void deleteAllUnknownWaypoints() {
        synchronized(lock) {
            SQLiteDatabase db = getWritableDatabase();
            WayPointHandler.deleteUnknown(db);
            db.close();
        }
    }

    public void deleteWaypointsBySegmentId(final long segmentId) {
        synchronized(lock) {
            SQLiteDatabase db = getWritableDatabase();
            // The id is resolved to a segment first because deleteByTrackSegment takes the entity;
            // an id with no segment deletes nothing but still closes the database.
            TrackSegmentEntity segment = TrackSegmentHandler.getById(db, segmentId);
            if (segment != null) {
                WayPointHandler.deleteByTrackSegment(db, segment);
            }
            db.close();
        }
    }

    public void updateAllUnknownWaypoints(final TrackSegmentEntity segment) {
        synchronized(lock) {
            SQLiteDatabase db = getWritableDatabase();
            WayPointHandler.updateUnknown(db, segment);
            db.close();
        }
    }

    /**
     * Returns the DeletionTrack added for a synced track, or null when the track is null or its
     * status is NotSynced.
     */
    public DeletionTrack deleteTrack(TrackEntity track) {

        DeletionTrack result = null;

        // A null track skips the whole method and never opens the database.
        if(track != null) {
            synchronized(lock) {
            SQLiteDatabase db = getWritableDatabase();

            // The segment getters take the lock again, which is reentrant, so the lists are read
            // before each inner block; each segment's waypoints are removed before the segment row.
            List<TrackSegmentEntity> allDescentSegbyTrack = getTrackSegmentDownByTrack(track);

            synchronized(lock) {
                for(TrackSegmentEntity segment : allDescentSegbyTrack) {
                    WayPointHandler.deleteByTrackSegment(db, segment);
                    TrackSegmentHandler.delete(db, segment);
                }
            }

            // Ascent segments get the same treatment as descents: waypoints first, then the
            // segment row.
            List<TrackSegmentEntity> allAscentSegbyTrack = getTrackSegmentUpByTrack(track);

            synchronized(lock) {
                for(TrackSegmentEntity ascentSegment : allAscentSegbyTrack) {
                    WayPointHandler.deleteByTrackSegment(db, ascentSegment);
                    TrackSegmentHandler.delete(db, ascentSegment);
                }
            }

            final SyncState trackSyncStatus = track.getSyncStatus();
            // A null status is not equal to NotSynced, so it also takes this branch; the new
            // DeletionTrack carries only the syncId and a null status, which
            // DeletionTrackHandler.getValues stores as the NotSynced value.
            if (trackSyncStatus != SyncState.NotSynced) {
                result = new DeletionTrack();
                result.setSyncId(track.getSyncId());
                synchronized(lock) {
                    DeletionTrackHandler.insert(db,result);
                }
                db.close();
            } else {
                synchronized(lock) {
                    // Only in this branch is the track row itself deleted by this method.
                    TrackHandler.delete(db, track);
                }
                db.close();
            }
            }
        }
        return result;
    }

    /**
     * Same cascade as deleteTrack but found by local id, and the track row is deleted whether or
     * not a DeletionTrack was added; an id with no track does nothing.
     */
    public void deleteAllForTrackId(long trackId) {

        DeletionTrack result = null;

        // Reads the track under the lock through getTrackById before the writable database is
        // opened.
        TrackEntity track = getTrackById(trackId);

        if(track != null) {
            Log.d(TAG,"DaysSynchronized delete local track(syncId=" + track.getSyncId() +")");
            SQLiteDatabase db = getWritableDatabase();

            // The segment lists are read through the locked getters first, then each segment's
            // waypoints are deleted before the segment itself.
            List<TrackSegmentEntity> allDescentSegbyTrack = getTrackSegmentDownByTrack(track);

            synchronized(lock) {
                for(TrackSegmentEntity segment : allDescentSegbyTrack) {
                    WayPointHandler.deleteByTrackSegment(db, segment);
                    TrackSegmentHandler.delete(db, segment);
                }
            }

            List<TrackSegmentEntity> allAscentSegbyTrack = getTrackSegmentUpByTrack(track);

            synchronized(lock) {
                for(TrackSegmentEntity ascentSegment : allAscentSegbyTrack) {
                    WayPointHandler.deleteByTrackSegment(db, ascentSegment);
                    TrackSegmentHandler.delete(db, ascentSegment);
                }
            }

            final SyncState trackSyncStatus = track.getSyncStatus();
            // It will only create a deletionTrack if the track was actually synced
            if (trackSyncStatus != SyncState.NotSynced) {
                // The DeletionTrack keeps a null status here, so it is stored as NotSynced.
                Log.d(TAG,"DaysSynchronizedService create deletionTrack by TrackSyncID=" + track.getSyncId());
                result = new DeletionTrack();
                result.setSyncId(track.getSyncId());
                synchronized(lock) {
                    DeletionTrackHandler.insert(db,result);
                }
            }
            synchronized(lock) {
                TrackHandler.delete(db, track);
            }
        }
    }

    /**
     * Same cascade as deleteAllForTrackId, but the track is found by syncId and the added
     * DeletionTrack takes the caller's syncState; for example, passing SyncComplete keeps the row
     * out of getAllNotSyncedDeletionTracks, which skips SyncComplete rows.
     */
    public void deleteAllForTrackSyncId(long trackSyncId,SyncState syncState) {

        DeletionTrack result = null;

        TrackEntity track = getTrackBySyncId(trackSyncId);
        Log.d(TAG,"DaysSynchronizedService deleteTask find local track=" + track);
        if(track != null) {
            Log.d(TAG,"DaysSynchronizedService deleteTask delete all records about " + trackSyncId);
            SQLiteDatabase db = getWritableDatabase();

            List<TrackSegmentEntity> allDescentSegbyTrack = getTrackSegmentDownByTrack(track);

            synchronized(lock) {
                for(TrackSegmentEntity segment : allDescentSegbyTrack) {
                    WayPointHandler.deleteByTrackSegment(db, segment);
                    TrackSegmentHandler.delete(db, segment);
                }
            }

            List<TrackSegmentEntity> allAscentSegbyTrack = getTrackSegmentUpByTrack(track);

            synchronized(lock) {
                for(TrackSegmentEntity ascentSegment : allAscentSegbyTrack) {
                    WayPointHandler.deleteByTrackSegment(db, ascentSegment);
                    TrackSegmentHandler.delete(db, ascentSegment);
                }
            }

            final SyncState trackSyncStatus = track.getSyncStatus();
            // It will only create a deletionTrack if the track was actually synced
            if (trackSyncStatus != SyncState.NotSynced) {
                result = new DeletionTrack();
                result.setSyncId(track.getSyncId());
                // A null syncState falls back to the NotSynced value when
                // DeletionTrackHandler.getValues builds the row.
                result.setSyncStatus(syncState);
                synchronized(lock) {
                    DeletionTrackHandler.insert(db,result);
                }
            }
            synchronized(lock) {
                TrackHandler.delete(db, track);
            }
            // Closed while still outside any synchronized block, after the last locked write.
            db.close();
        }
    }

    /**
     * Method that gets number of runs for a Track
     *
     * @param lTrackId
     *          Track id to find runs for
     * @return
     *          Number of runs (descent segments) in a track
     */
    public int getNumOfRunsByTrackId(long lTrackId) {
        int iResult = 0;
        synchronized(lock) {
            iResult = TrackSegmentHandler.getNumberOfRunsByTrackId(getReadableDatabase(), lTrackId);
        }
        return iResult;
    }

    /**
     * Method that gets number of waypoints in a Track
     *
     * @param lTrackId
     *          Track id to find waypoints for
     * @return
     *          Number of waypoints in a track
     */
    public int getCountOfWayPointsByTrackId(long lTrackId) {
        int iResult = 0;
        synchronized(lock) {
            // Passes false for the third argument, the same flag the waypoint cursor methods take
            // as altChangeOnly.
            iResult = WayPointHandler.getCountOfPointsByTrackId(getReadableDatabase(), lTrackId, false);
        }
        return iResult;
    }

}
