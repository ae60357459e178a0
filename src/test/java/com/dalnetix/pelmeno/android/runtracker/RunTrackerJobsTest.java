package com.dalnetix.pelmeno.android.runtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dalnetix.pelmeno.android.runtracker.service.RunTrackerService;
import com.dalnetix.pelmeno.android.verttracker.db.DatabaseHandler;
import com.dalnetix.pelmeno.android.verttracker.db.TrackEntity;
import com.dalnetix.pelmeno.android.verttracker.util.DateUtil;
import com.pelvivio.rtp.livepasslibrary.AppHost;
import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.WithResortServer;

/**
 * The run tracker from the start: a day recorded from GPS fixes (a lift up, a run down, a lift up,
 * a run down), listed in my days, its details, charts, runs and map, shared, and the battery saver.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunTrackerJobsTest extends WithResortServer {

	@Test
	public void recordADayFromGpsFixes() throws Exception {
		Activity home = AppHost.start();
		AppHost.tap(home, "Run Tracker");
		startRecording(home);
		assertTrue(AppHost.visibleTexts(home).contains("STOP RECORDING"));
		// the run button in the action bar shows while recording
		assertNotNull(AppHost.find(home, "Go"));
		skiADay();
		// the live bar counts the runs of the day
		assertTrue(AppHost.visibleTexts(home).toString(), AppHost.visibleTexts(home).contains("2"));
		AppHost.tap(home, "STOP RECORDING");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Track saved", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.visibleTexts(home).contains("START RECORDING"));
		assertTrue(AppHost.find(home, "Go") == null);
		// stored in verttracker.db by the tracker's own rules
		DatabaseHandler db = new DatabaseHandler(home);
		TrackEntity day = db.getTrackByDate(DateUtil.getToday());
		assertEquals(2, day.getNumRuns());
		assertEquals(400.0, day.getVertDistanceDown(), 0.01);
		assertEquals(21.0, day.getTopSpeedDown(), 0.01);
		db.close();
	}

	@Test
	public void aLiftTopThatOvershootsAddsNoVerticalToTheDay() throws Exception {
		Activity home = AppHost.start();
		AppHost.tap(home, "Run Tracker");
		startRecording(home);
		lat = 50.1100;
		double alt = 1000;
		for (int i = 0; i < 16; i++) {
			fix(alt, 5, 1f);
		}
		for (int i = 0; i < 10; i++) {
			fix(alt += 20, 40, 4f);
		}
		fix(alt + 4, 5, 2f); // the lift tops out 4 m above its last climbing fix
		for (int i = 0; i < 10; i++) {
			fix(alt -= 20, -40, 12f + i);
		}
		AppHost.tap(home, "STOP RECORDING");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the 4 m belong to the climb: the day's vertical is the run's 200 m
		AppHost.tap(home, "VIEW ALL DAYS");
		waitFor(home, "Runs: 1; Vertical: 200.00 (m)");
	}

	@Test
	public void aTrackerBarClosedBeforeItsServiceConnectsLeavesNoBinding() throws Exception {
		Activity home = AppHost.start();
		Application app = RuntimeEnvironment.getApplication();
		int bindings = shadowOf(app).getBoundServiceConnections().size();
		RunTrackerLiveBar bar = new RunTrackerLiveBar(home, null, R.layout.layout_vt_main, null);
		bar.onDestroy();
		AppHost.idle(5);
		assertEquals(bindings, shadowOf(app).getBoundServiceConnections().size());
	}

	@Test
	public void myDaysListsTheRecordedDay() throws Exception {
		Activity home = recordADay();
		AppHost.tap(home, "VIEW ALL DAYS");
		List<String> texts = waitFor(home, "Runs: 2; Vertical: 400.00 (m)");
		assertTrue(texts.toString(), texts.contains("My Days"));
	}

	@Test
	public void dayDetailsShowRunsVerticalTopSpeedAndOpenTheMap() throws Exception {
		Activity home = openDayDetails(recordADay());
		List<String> texts = AppHost.visibleTexts(home);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Runs", "2", "Vertical (m)", "400",
				"Max Speed (km/h)", "76", "Max Altitude (m)", "1200.00")));
		touch(home, home.findViewById(R.id.mapThumbnailFragment));
		texts = AppHost.visibleTexts(home);
		assertTrue(texts.toString(), texts.contains("Map"));
		assertFalse(texts.toString(), texts.contains("Runs"));
		show(home, "vt_day_map");
	}

	@Test
	public void dayVerticalFeetOpenFromTheCurveThumbnail() throws Exception {
		Activity home = openDayDetails(recordADay());
		touch(home, home.findViewById(R.id.curveGraphThumbnailFragment));
		List<String> texts = AppHost.visibleTexts(home);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Longest Run (m): ", "200",
				"Avg Run Vertical (m): ", "Altitude (m)")));
		show(home, "vt_day_vertical");
	}

	@Test
	public void runsOfTheDayLeadToRunSummaryAndRunVerticalFeet() throws Exception {
		Activity home = openDayDetails(recordADay());
		touch(home, home.findViewById(R.id.barGraphThumbnailFragment));
		List<String> texts = waitFor(home, "Vertical: 200.00 (m)");
		assertEquals(texts.toString(), 2, count(texts, "Vertical: 200.00 (m); Distance: 0.40 (km)"));
		AppHost.tap(home, texts.get(0));
		texts = waitFor(home, "Run #1");
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Start Altitude (m)", "1,200",
				"End Altitude (m)", "1,000", "75.6")));
		show(home, "vt_run_summary");
		touch(home, home.findViewById(R.id.curveGraphThumbnailFragment));
		texts = AppHost.visibleTexts(home);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Start Altitude (m): ", "End Altitude (m): ",
				"Altitude (m)")));
		show(home, "vt_run_vertical");
	}

	@Test
	public void shareADayByMessage() throws Exception {
		Activity home = openDayDetails(recordADay());
		AppHost.tap(home, "Share");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(2); // Email
		AppHost.idle(5);
		Intent send = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains(": 2 runs, 400 m vertical, 1.6 km in all."));
	}

	@Test
	public void batterySaverStopsRecordingAtTwentyPercent() throws Exception {
		Activity home = AppHost.start();
		AppHost.tap(home, "Menu");
		AppHost.scrollToEnd(home, "Home");
		AppHost.tap(home, "Settings");
		AppHost.tap(home, "Run Tracker");
		AppHost.tap(home, "Battery saver: stop recording when the battery is low");
		// back to the settings, then through the menu to the run tracker
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.idle(20);
		AppHost.tap(home, "Menu");
		AppHost.scrollTo(home, "Settings", 0);
		AppHost.tap(home, "Run Tracker");
		startRecording(home);
		skiADay();
		battery(21);
		assertTrue(AppHost.visibleTexts(home).contains("STOP RECORDING"));
		battery(20);
		assertTrue(AppHost.visibleTexts(home).contains("START RECORDING"));
		assertEquals("Track saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	// ---- the device and the person ----

	private static double lat;

	/** Starts recording on the run tracker bar; the device runs the started service. */
	private static void startRecording(Activity home) {
		// the device's clock reads the day being recorded
		SystemClock.setCurrentTimeMillis(new java.util.Date().getTime());
		AppHost.tap(home, "START RECORDING");
		runStartedService();
	}

	/** A lift up 200 m, a run down, the lift again and a second run, one fix a second. */
	static void skiADay() {
		lat = 50.1100;
		double alt = 1000;
		for (int i = 0; i < 16; i++) { // the fixes the tracker drops while the GPS locks
			fix(alt, 5, 1f);
		}
		for (int lap = 0; lap < 2; lap++) {
			for (int i = 0; i < 10; i++) {
				fix(alt += 20, 40, 4f);
			}
			for (int i = 0; i < 10; i++) {
				fix(alt -= 20, -40, 12f + i);
			}
		}
	}

	static Activity recordADay() {
		Activity home = AppHost.start();
		AppHost.tap(home, "Run Tracker");
		startRecording(home);
		skiADay();
		AppHost.tap(home, "STOP RECORDING");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(5);
		return home;
	}

	private static Activity openDayDetails(Activity home) {
		AppHost.tap(home, "VIEW ALL DAYS");
		List<String> texts = waitFor(home, "Runs: 2");
		AppHost.tap(home, texts.get(0));
		waitFor(home, "Max Speed");
		return home;
	}

	/** The service the app started, run as a device would: onStartCommand on the bound instance. */
	private static void runStartedService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent started;
		do {
			started = shadowOf(app).getNextStartedService();
			assertNotNull("the run tracker service was not started", started);
		} while (!RunTrackerService.class.getName().equals(started.getComponent().getClassName()));
		final RunTrackerService[] service = new RunTrackerService[1];
		app.bindService(started, new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service[0] = ((RunTrackerService.LocalBinder) binder).getService();
			}
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		AppHost.idle(1);
		service[0].onStartCommand(started, 0, 1);
		AppHost.idle(5);
	}

	/** One GPS fix a second later, dNorth metres north, at that altitude and speed (m/s). */
	private static void fix(double altitude, double dNorth, float speed) {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		lat += dNorth / 111320.0;
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(-122.95);
		location.setAltitude(altitude);
		location.setAccuracy(5f);
		location.setSpeed(speed);
		location.setTime(ShadowSystem.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(location);
		AppHost.idle(1);
	}

	/** The device reports its battery level (sticky, as a device does). */
	private static void battery(int percent) {
		Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
		intent.putExtra("level", percent);
		intent.putExtra("scale", 100);
		RuntimeEnvironment.getApplication().sendStickyBroadcast(intent);
		AppHost.idle(5);
	}

	/** Taps the middle of the view on the screen, as a finger would. */
	private static void touch(Activity activity, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		View decor = activity.getWindow().getDecorView();
		decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		AppHost.idle(50);
	}

	/** Idles until a shown text contains the part; returns the shown texts. */
	static List<String> waitFor(Activity activity, String part) {
		for (int i = 0; i < 1000; i++) {
			List<String> texts = AppHost.visibleTexts(activity);
			if (count(texts, part) > 0) {
				return texts;
			}
			AppHost.idle(1);
		}
		throw new AssertionError("never shown: " + part + " in " + AppHost.visibleTexts(activity));
	}

	private static int count(List<String> texts, String part) {
		int n = 0;
		for (String text : texts) {
			if (text.contains(part)) {
				n++;
			}
		}
		return n;
	}

	/** Saves the screen once the fragment transitions are over (they advance only as a window draws). */
	private static void show(Activity activity, String name) throws Exception {
		clearDisappearing(activity.getWindow().getDecorView());
		AppHost.save(activity, name);
	}

	private static void clearDisappearing(View view) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			group.clearDisappearingChildren();
			for (int i = 0; i < group.getChildCount(); i++) {
				clearDisappearing(group.getChildAt(i));
			}
		}
	}

}
