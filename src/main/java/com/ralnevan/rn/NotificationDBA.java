/*
 * Keeps rich notifications in one SQLite table whose mid column is NOT NULL and UNIQUE, through
 * one static helper shared by every instance. insertNotif first updates an existing row and
 * inserts only when none matched. The read flag and sort time are set only on that insert. Reads
 * project COLUMNS and fromCursor maps each position to a RichNotification constructor argument.
 */
package com.ralnevan.rn;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dalnetix.pelmeno.android.notifications.ralnevan.NotificationController;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Local store of the rich notifications (SQLite database "rnDb", one row per message id).
 * getAllNotifs lists the oldest message first; the callers show the list from its end. The unread
 * rows count in the badge (NotificationController.getTotalUnreadNoti), so marking a message read or
 * deleting one tells NotificationController's observers.
 */
public class NotificationDBA {
	private static final String TAG = "NotificationDBA";

	public static final String DATABASE_NAME = "rnDb";
	/**
	 * Raising this runs onUpgrade, which drops the table and every stored message.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "notifications";

	/**
	 * Ties on sort_time in getAllNotifs fall back to this autoincrement id, so rows with equal
	 * times keep their insertion order.
	 */
	private static final String COL_ID = "_id";
	private static final String COL_MID = "mid";
	private static final String COL_SUBJECT = "subject";
	private static final String COL_CONTENT = "content";
	private static final String COL_DATE = "date";
	private static final String COL_EXPIRATION = "expiration_date";
	private static final String COL_ACTION_TYPE = "action_type";
	private static final String COL_ACTION_LABEL = "action_label";
	private static final String COL_ACTION_DATA = "action_data";
	private static final String COL_RULE_LAT = "rule_lat";
	private static final String COL_RULE_LON = "rule_lon";
	private static final String COL_READ = "is_read";
	/** The message date in milliseconds, or the time it was stored when its date can't be read. */
	private static final String COL_SORT_TIME = "sort_time";

	/**
	 * The order here must match the indexes read in fromCursor, for example index 10 is is_read.
	 * Reordering one without the other swaps fields.
	 */
	private static final String[] COLUMNS = { COL_MID, COL_ACTION_TYPE, COL_ACTION_DATA, COL_CONTENT, COL_SUBJECT, COL_DATE,
			COL_ACTION_LABEL, COL_RULE_LAT, COL_RULE_LON, COL_EXPIRATION, COL_READ };

	/** Format of the dates shown to the user. */
	public static DateFormat dateFormatOut = new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.getDefault());

	// One helper for the application, so the AsyncTasks and the UI thread share one connection.
	private static DatabaseHelper sHelper;
	/**
	 * Compared by identity, so a new helper is made only when a different application context
	 * arrives.
	 */
	private static Context sContext;

	public NotificationDBA(Context context) {
		synchronized (NotificationDBA.class) {
			// The application context keeps the static helper from holding an Activity. The given
			// context is used when it has none.
			Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
			// The class lock stops two threads constructing at once from creating two helpers.
			if (sContext != appContext) {
				sHelper = new DatabaseHelper(appContext);
				sContext = appContext;
			}
		}
	}

	/**
	 * Stores a message. A message already stored under the same mid gets the new texts but keeps its
	 * read flag and its place in the list.
	 */
	public void insertNotif(RichNotification rn) {
		// The table needs a mid, so a message without one is logged and dropped.
		if (rn == null || rn.getMid() == null) {
			Log.w(TAG, "insertNotif: no mid, not stored: " + rn);
			return;
		}
		ContentValues values = new ContentValues();
		values.put(COL_MID, rn.getMid());
		values.put(COL_SUBJECT, rn.getSubject());
		values.put(COL_CONTENT, rn.getContent());
		values.put(COL_DATE, rn.getDate());
		values.put(COL_EXPIRATION, rn.getExpirationDate());
		values.put(COL_ACTION_TYPE, rn.getActionType());
		values.put(COL_ACTION_LABEL, rn.getActionLabel());
		values.put(COL_ACTION_DATA, rn.getActionData());
		values.put(COL_RULE_LAT, rn.getRuleLat());
		values.put(COL_RULE_LON, rn.getRuleLon());

		SQLiteDatabase db = sHelper.getWritableDatabase();
		// Zero changed rows means the mid is new. Storing mid "42" twice inserts it once with
		// is_read 0, then the second call only replaces its texts.
		if (db.update(TABLE, values, COL_MID + "=?", new String[] { rn.getMid() }) == 0) {
			values.put(COL_READ, rn.isRead() ? 1 : 0);
			// Computed once on insert, so a later date change through update does not move the
			// message in the list.
			values.put(COL_SORT_TIME, sortTime(rn.getDate()));
			db.insert(TABLE, null, values);
		}
	}

	public RichNotification getNotifByMid(String mid) {
		if (mid == null) {
			return null;
		}
		// The mid is bound as an argument, not spliced into the SQL. Because mid is unique, at
		// most one row matches.
		Cursor c = sHelper.getReadableDatabase().query(TABLE, COLUMNS, COL_MID + "=?", new String[] { mid }, null, null, null);
		try {
			return c.moveToFirst() ? fromCursor(c) : null;
		} finally {
			c.close();
		}
	}

	public ArrayList<RichNotification> getAllNotifs() {
		ArrayList<RichNotification> rnList = new ArrayList<RichNotification>();
		Cursor c = sHelper.getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null,
				COL_SORT_TIME + " ASC, " + COL_ID + " ASC");
		try {
			// A fresh cursor sits before the first row, so this loop visits every row. An empty
			// table gives an empty list.
			while (c.moveToNext()) {
				rnList.add(fromCursor(c));
			}
		} finally {
			c.close();
		}
		return rnList;
	}

	public void setRead(String mid) {
		if (mid == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(COL_READ, 1);
		sHelper.getWritableDatabase().update(TABLE, values, COL_MID + "=?", new String[] { mid });
		// The observers are told even when no row had this mid.
		NotificationController.getInstance().setCountChanged();
	}

	public void deleteNotif(String mid) {
		if (mid == null) {
			return;
		}
		sHelper.getWritableDatabase().delete(TABLE, COL_MID + "=?", new String[] { mid });
		NotificationController.getInstance().setCountChanged();
	}

	public int getUnreadNotif() {
		// Counts the rows whose is_read is 0, which is the unread total.
		return (int) DatabaseUtils.queryNumEntries(sHelper.getReadableDatabase(), TABLE, COL_READ + "=0");
	}

	private static RichNotification fromCursor(Cursor c) {
		// The last argument becomes true for any non-zero is_read.
		return new RichNotification(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
				c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getInt(10) != 0);
	}

	private static long sortTime(String date) {
		try {
			// For example "2014-01-31T08:00:00Z" gives 1391155200000.
			return ISO8601.toDate(date).getTime();
		} catch (ParseException e) {
			// A null or unreadable date sorts at the time the message was stored.
			return System.currentTimeMillis();
		}
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file does not exist yet. Both integer columns default to
			// 0.
			db.execSQL("CREATE TABLE " + TABLE + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ COL_MID + " TEXT NOT NULL UNIQUE, " + COL_SUBJECT + " TEXT, " + COL_CONTENT + " TEXT, "
					+ COL_DATE + " TEXT, " + COL_EXPIRATION + " TEXT, " + COL_ACTION_TYPE + " TEXT, "
					+ COL_ACTION_LABEL + " TEXT, " + COL_ACTION_DATA + " TEXT, " + COL_RULE_LAT + " TEXT, "
					+ COL_RULE_LON + " TEXT, " + COL_READ + " INTEGER NOT NULL DEFAULT 0, "
					+ COL_SORT_TIME + " INTEGER NOT NULL DEFAULT 0)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrading discards all messages and read flags instead of migrating them.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}
}
