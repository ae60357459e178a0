package com.dalnetix.pelmeno.android.runtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.dalnetix.pelmeno.android.runtracker.service.DaysSynchronizedService;
import com.dalnetix.pelmeno.android.verttracker.db.DatabaseHandler;
import com.dalnetix.pelmeno.android.verttracker.db.TrackEntity;
import com.dalnetix.pelmeno.android.verttracker.db.WayPointEntity;
import com.dalnetix.pelmeno.android.verttracker.util.DateUtil;
import com.facebook.Session;
import com.pelvivio.rtp.livepasslibrary.AppHost;
import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.WithResortServer;
import com.pelvivio.rtp.livepasslibrary.settings.FacebookController;

/**
 * Syncing my days with the tracker cloud (the stand-in's tracker sync API) under a Facebook identity:
 * a recorded day is pushed, comes back with its runs on a fresh install, and its delete is synced.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackerSyncJobsTest extends WithResortServer {

	private static final String DAY = "Runs: 2; Vertical: 400.00 (m)";

	@Test
	public void aRecordedDaySyncsComesBackOnAFreshInstallAndItsDeleteSyncs() throws Exception {
		Activity home = RunTrackerJobsTest.recordADay();
		AppHost.tap(home, "VIEW ALL DAYS");
		RunTrackerJobsTest.waitFor(home, DAY);
		assertEquals(View.VISIBLE, syncIcon(home)); // not synced yet
		sync(home, "You are about to sync 1 days and approximately");
		waitForSyncIcon(home, View.INVISIBLE);
		assertEquals(1, cloudDays());
		// each pushed lift and run sends its whole distance, up and down
		JSONObject track = cloud("summary/2001").getJSONObject("Data").getJSONArray("TrackData").getJSONObject(0);
		JSONArray segmentIds = track.getJSONArray("SegmentIds");
		for (int i = 0; i < segmentIds.length(); i++) {
			JSONObject run = cloud("segments/2001/" + track.get("TrackId") + "/" + segmentIds.get(i))
					.getJSONObject("Segment").getJSONObject("properties");
			assertEquals(run.toString(), run.getDouble("AscentDistance") + run.getDouble("DescentDistance"),
					run.getDouble("Distance"), 0.01);
		}
		double topSpeed = today(home).getTopSpeedDown();

		// a fresh install with the same Facebook identity
		home = freshInstall();
		// a recording under way: its latest point is not in a run yet (segment -1)
		DatabaseHandler db = new DatabaseHandler(home);
		db.saveWayPoint(new WayPointEntity(-1, -1, 1000, -122.95, 50.11, 5, 0, new Date(), 5, false));
		AppHost.tap(home, "Run Tracker");
		AppHost.tap(home, "VIEW ALL DAYS");
		assertEquals(0, ((ListView) home.findViewById(R.id.listview)).getCount());
		sync(home, "You are about to sync 1 days and approximately");
		RunTrackerJobsTest.waitFor(home, DAY);
		waitForSyncIcon(home, View.INVISIBLE);
		// the pulled day's top speed is the recorded one (sent in whole km/h)
		assertEquals(topSpeed, today(home).getTopSpeedDown(), 0.5 / 3.6);
		// writing the pulled runs' points left the recording's point alone
		Cursor unknown = db.getWayPointsForRunId(-1, false);
		assertEquals(1, unknown.getCount());
		unknown.close();
		db.close();

		// the day deleted here is deleted in the cloud
		deleteDay(home);
		sync(home, "No days were found to sync, but we did find 1 days to delete.");
		for (int i = 0; i < 200 && cloudDays() > 0; i++) {
			AppHost.idle(1);
		}
		assertEquals(0, cloudDays());
	}

	// ---- the person, the device and the cloud ----

	/** Taps Sync, logs in to Facebook when asked, and answers Yes to the summary's question. */
	private static void sync(Activity home, String question) {
		AppHost.tap(home, "Sync");
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		if (login != null && login.isShowing() && "Log in".contentEquals(login.getButton(DialogInterface.BUTTON_POSITIVE).getText())) {
			login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppHost.idle(20);
		}
		runDaysService();
		AlertDialog dialog = null;
		for (int i = 0; i < 200 && dialog == null; i++) {
			AppHost.idle(1);
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			if (latest != null && latest.isShowing() && "Continue with sync?".equals(shadowOf(latest).getTitle())) {
				dialog = latest;
			}
		}
		assertNotNull("no sync question", dialog);
		String message = shadowOf(dialog).getMessage().toString();
		assertTrue(message, message.startsWith(question));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(20);
	}

	/**
	 * The service the app started, run as a device would: onStartCommand on the bound instance,
	 * with the intent that the app sent, less the extras named.
	 */
	static void runDaysService(String... withoutExtras) {
		Application app = RuntimeEnvironment.getApplication();
		Intent started;
		do {
			started = shadowOf(app).getNextStartedService();
			assertNotNull("the sync service was not started", started);
		} while (!DaysSynchronizedService.class.getName().equals(started.getComponent().getClassName())
				|| started.getStringExtra(DaysSynchronizedService.CMD_FLAG) == null);
		for (String extra : withoutExtras) {
			started.removeExtra(extra);
		}
		final DaysSynchronizedService[] service = new DaysSynchronizedService[1];
		app.bindService(new Intent(app, DaysSynchronizedService.class), new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service[0] = ((DaysSynchronizedService.LocalBinder) binder).getService();
			}
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		AppHost.idle(1);
		service[0].onStartCommand(started, 0, 1);
	}

	/** The first day's not-synced icon's visibility. */
	static int syncIcon(Activity home) {
		ListView list = (ListView) home.findViewById(R.id.listview);
		return list.getChildAt(0).findViewById(R.id.iconView).getVisibility();
	}

	private static void waitForSyncIcon(Activity home, int visibility) {
		for (int i = 0; i < 300 && syncIcon(home) != visibility; i++) {
			AppHost.idle(1);
		}
		assertEquals(visibility, syncIcon(home));
	}

	/** Long-presses the day and picks Delete day from its menu. */
	private static void deleteDay(Activity home) {
		View row = ((ListView) home.findViewById(R.id.listview)).getChildAt(0);
		row.performLongClick();
		AppHost.idle(5);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Editing days", shadowOf(menu).getTitle());
		assertEquals("Delete day", menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
		AppHost.idle(20);
		assertEquals(0, ((ListView) home.findViewById(R.id.listview)).getCount());
	}

	private static TrackEntity today(Activity home) {
		DatabaseHandler db = new DatabaseHandler(home);
		TrackEntity day = db.getTrackByDate(DateUtil.getToday());
		db.close();
		return day;
	}

	/** A new install: the app's data is gone and Facebook is logged out; the app starts again. */
	private static Activity freshInstall() {
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		SQLiteDatabase sql = db.getWritableDatabase();
		for (String table : new String[] { "Track", "TrackSegment", "WayPoint", "RawWayPoint", "DeletedTrack" }) {
			sql.delete(table, null, null);
		}
		db.close();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
		Session.getActiveSession().closeAndClearTokenInformation();
		Session.setActiveSession(null);
		FacebookController.sharedInstance().setUser(null);
		return AppHost.start();
	}

	/** The cloud's answer for that path of the Facebook user, asked as the app asks. */
	private static JSONObject cloud(String path) throws Exception {
		URL url = new URL("http://localhost:" + AppHost.PORT + "/SA.Mobile.API/api/tracker/" + path
				+ "?accessToken=local&userToken=test");
		InputStream in = url.openConnection().getInputStream();
		String text = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return new JSONObject(text);
	}

	/** The days that the cloud holds for the Facebook user, asked as the app asks. */
	static int cloudDays() throws Exception {
		return cloud("summary/2001").getJSONObject("Data").getInt("TrackCount");
	}
}
