package com.dalnetix.pelmeno.android.verttracker.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.dalnetix.pelmeno.android.runtracker.service.DaysSynchronizedService.SyncState;

import java.util.ArrayList;
import java.util.List;

/**
 * Static SQL helpers for the DeletedTrack table. Callers pass in an open database, and locking is
 * left to DatabaseHandler.
 */
public class DeletionTrackHandler {

    private static final String LOGTAG = "DeletionTrackHandler";

    public static final String TABLE_NAME = "DeletedTrack";
    public static final String ID_COLNAME = "_id";
    public static final String ID_SYNC_ID = "SyncId";
    public static final String ID_UNIQUE_ID = "UniqueId";
    public static final String ID_ORIGINAL_DEVICE_ID = "OriginalDeviceId";
    public static final String ID_SYNC_STATUS = "SyncStatus";

    public static final String INDEX_ID_CREATE = "CREATE UNIQUE" + " INDEX deletion_track_idx ON "
            + DeletionTrackHandler.TABLE_NAME + " (" + DeletionTrackHandler.ID_COLNAME + ");";

    /**
     * With this unique index, a second row with a sync id already present is rejected.
     * SQLiteDatabase.insert then returns -1, which insert stores as the object's id.
     */
    public static final String INDEX_SYNC_ID_CREATE = "CREATE UNIQUE" + " INDEX deletion_track_sync_idx ON "
            + DeletionTrackHandler.TABLE_NAME + " (" + DeletionTrackHandler.ID_SYNC_ID + ");";

    public static final String DATABASE_CREATE = "create table "
            + TABLE_NAME + " (" + ID_COLNAME + " integer primary key autoincrement"
            + ", " + ID_SYNC_ID + " integer"
            + ", " + ID_UNIQUE_ID + " text"
            + ", " + ID_ORIGINAL_DEVICE_ID + " text"
            + ", " + ID_SYNC_STATUS + " integer)";


    /**
     * Query projection. fromCursor and fromSyncedCursor read positions 0 to 4 in this order, so
     * reordering or adding entries here changes what they read.
     */
    private static final String[] COLNAMES = {
        ID_COLNAME,
        ID_SYNC_ID,
        ID_UNIQUE_ID,
        ID_ORIGINAL_DEVICE_ID,
        ID_SYNC_STATUS
    };


    /**
     * The table and both indexes are created in sequence. A failure is logged and not passed to
     * the caller, and any statements after the failing one are skipped. onCreate calls this, and
     * so does onUpgrade from version 1.
     */
    public static void create(SQLiteDatabase db) {
        Log.d(LOGTAG, "DeletionTrackHandler create: " + DATABASE_CREATE);
        try {
            db.execSQL(DATABASE_CREATE);
            db.execSQL(INDEX_ID_CREATE);
            db.execSQL(INDEX_SYNC_ID_CREATE);
        } catch (SQLiteException e) {
            Log.e(LOGTAG, "create database table " + TABLE_NAME, e);
        }
    }


    /**
     * _id is left out, so inserts get an autoincrement id and updates keep the existing one. A
     * null sync status is written as NotSynced's value.
     */
    private static ContentValues getValues(final DeletionTrack deletionTrack) {
        ContentValues rval = new ContentValues();
        rval.put(ID_SYNC_ID, deletionTrack.getSyncId());
        rval.put(ID_UNIQUE_ID, deletionTrack.getUniqueId());
        rval.put(ID_ORIGINAL_DEVICE_ID, deletionTrack.getOriginalDeviceId());
        if (deletionTrack.getSyncStatus() != null) {
            rval.put(ID_SYNC_STATUS, deletionTrack.getSyncStatus().getValue());
        } else {
            rval.put(ID_SYNC_STATUS, SyncState.NotSynced.getValue());
        }

        return rval;
    }


    /**
     * The row id from SQLite is written back into the object. It is -1 when the insert is
     * rejected, and update and delete by that id then match no row.
     */
    public static void insert(SQLiteDatabase db, DeletionTrack track) {
        try {
            long rval = db.insert(TABLE_NAME, null, getValues(track));
            track.setId(rval);
        } catch (SQLiteException e) {
            Log.e(LOGTAG, "insert to " + TABLE_NAME, e);
        }
    }


    /**
     * Matches by _id only, so the object must come from insert or a query; an id of 0 matches no
     * autoincrement row.
     */
    public static void update(SQLiteDatabase db, final DeletionTrack deletionTrack) {
        try {
            db.update(TABLE_NAME,
                    getValues(deletionTrack),
                    ID_COLNAME + "=" + deletionTrack.getId(),
                    null);
        } catch (SQLiteException e) {
            Log.e(LOGTAG, "update to " + TABLE_NAME, e);
        }
    }

    public static void delete(SQLiteDatabase db, final DeletionTrack deletionTrack) {
        try {
            db.delete(TABLE_NAME,
                    ID_COLNAME + "=" + deletionTrack.getId(),
                    null);
        } catch (SQLiteException e) {
            Log.e(LOGTAG, "delete row from " + TABLE_NAME, e);
        }
    }
    /*********************************************
     * 
     * From Cursor
     * 
     *********************************************/

    private static DeletionTrack fromSingleCursor(final Cursor cursor) {
        DeletionTrack track = null;
        if (cursor != null && cursor.moveToFirst()) {
            track = fromCursor(cursor);
        }
        return track;
    }

    /**
     * Reads the row at the current cursor position. getCount only guards against an empty cursor,
     * so the caller must already have moved onto a row.
     */
    private static DeletionTrack fromCursor(final Cursor cursor) {
        DeletionTrack track = null;
        if (cursor != null && cursor.getCount() != 0) {
            int syncState = cursor.getInt(4);
            track = new DeletionTrack(cursor.getLong(0), cursor.getLong(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        SyncState.fromValue(syncState));
        }
        return track;
    }

    /**
     * Method creates a DeletionTrack from the current row of the
     * cursor unless that row is already completely synced
     *
     * @param cursor
     *          Cursor from query
     * @return
     *          DeletionTrack at the cursor position, or null if the cursor
     *          is null or empty or the row is already synced
     */
    private static DeletionTrack fromSyncedCursor(final Cursor cursor) {
        DeletionTrack track = null;
        SyncState trackState;
        if (cursor != null && cursor.getCount() != 0) {
            int syncState = cursor.getInt(4);
            trackState = SyncState.fromValue(syncState);
            if (trackState != SyncState.SyncComplete) {
                track = new DeletionTrack(cursor.getLong(0), cursor.getLong(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        SyncState.fromValue(syncState));
            }
        }
        return track;
    }

    /**
     * The id argument is compared with the SyncId column, not _id.
     */
    public static boolean exists(SQLiteDatabase db, final long id) {
        return getByTrackSyncId(db, id) != null;
    }

    /**
     * Null when no row has this sync id. Otherwise the first match, and the unique index allows at
     * most one.
     */
    public static DeletionTrack getByTrackSyncId(SQLiteDatabase db, long id) {
        Cursor retval = db.query(TABLE_NAME, COLNAMES,
                ID_SYNC_ID + " = ?",
                new String[] {Long.toString(id)},
                null, null, null, null);
        DeletionTrack track = fromSingleCursor(retval);
        if (retval != null) {
            retval.close();
        }

        return track;
    }

    /**
     * Method generates cursor with all the results of a query to all
     * the rows in the table
     *
     * @return
     *      Cursor with all deletion tracks in it.
     *      This cursor must be closed
     */
    public static Cursor getAllCursor(SQLiteDatabase db) {
        // _id is autoincrement, so descending order puts the most recently inserted rows first.
        return db.query(TABLE_NAME,
                COLNAMES,
                null, null, null, null,
                ID_COLNAME + " DESC", // Sort by DESC order
                null);
    }

    /**
     * Method creates an array list of all the rows in the table
     *
     * @return
     *          A list containing all the deletion tracks. List might be 0 length
     */
    public static List<DeletionTrack> getAllDeletionTracks(SQLiteDatabase db) {
        final Cursor cursor = getAllCursor(db);
        final List<DeletionTrack> retval = new ArrayList<DeletionTrack>();
        // The list keeps getAllCursor's newest-first order. An empty table gives an empty list,
        // not null.
        if (cursor != null && cursor.moveToFirst()) do {
            retval.add(fromCursor(cursor));
        } while(cursor.moveToNext());
        if (cursor != null) {
            cursor.close();
        }
        return retval;
    }

    /**
     * Method creates an array list of all the rows in the table
     * that are not completely synced
     *
     * @param db
     *          SQLiteDatabase object
     *
     * @return
     *          A list containing the not synced deletion tracks. List might be 0 length
     */
    public static List<DeletionTrack> getAllNotSyncedDeletionTracks(SQLiteDatabase db) {
        final Cursor cursor = getAllCursor(db);
        final List<DeletionTrack> retval = new ArrayList<DeletionTrack>();
        // Copy the results into a list
        if (cursor != null && cursor.moveToFirst()) do {
            // Only add if they're not synced already
            DeletionTrack item = fromSyncedCursor(cursor);
            if (item != null) {
                retval.add(item);
            }
        } while(cursor.moveToNext());
        if (cursor != null) {
            cursor.close();
        }
        return retval;
    }
}
