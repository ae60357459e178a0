package com.dalnetix.pelmeno.android.runtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.dalnetix.pelmeno.android.verttracker.db.DatabaseHandler;
import com.dalnetix.pelmeno.android.verttracker.db.TrackEntity;
import com.dalnetix.pelmeno.android.verttracker.util.DateUtil;
import com.pelvivio.rtp.livepasslibrary.AppHost;
import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.WithResortServer;

/**
 * The first run tracker bar from the menu: it records a day on the old RunTrackerService, and its
 * my days list opens a day's details, runs and map, and a run's details and map.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OldRunTrackerJobsTest extends WithResortServer {

	@Test
	public void theOldBarRecordsADay() throws Exception {
		Activity home = openOldBar(AppHost.start());
		SystemClock.setCurrentTimeMillis(new java.util.Date().getTime());
		AppHost.tap(home, "Start");
		runStartedService();
		RunTrackerJobsTest.skiADay();
		AppHost.tap(home, "Stop");
		assertEquals("Track saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		DatabaseHandler db = new DatabaseHandler(home);
		TrackEntity day = db.getTrackByDate(DateUtil.getToday());
		assertEquals(2, day.getNumRuns());
		assertEquals(400.0, day.getVertDistanceDown(), 0.01);
		db.close();
	}

	@Test
	public void theOldDaysShowADayItsRunsAndTheirMaps() throws Exception {
		Activity home = RunTrackerJobsTest.recordADay();
		// back from the run tracker to the home screen
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppHost.idle(20);
		openOldBar(home);
		AppHost.tap(home, "My days");
		List<String> texts = AppHost.visibleTexts(home);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList(" 400 m ", " 1.6 km ", "2")));
		AppHost.tap(home, " 400 m ");
		texts = AppHost.visibleTexts(home);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Ski vertical: 400 m", "Total distance: 1.6 km")));
		AppHost.tap(home, "Map");
		assertTrue(home.findViewById(R.id.mapStyleButton).isShown());
		AppHost.tap(home, "Runs");
		texts = RunTrackerJobsTest.waitFor(home, "Vertical: 200.00 (m)");
		AppHost.tap(home, texts.stream().filter(t -> t.contains("Vertical: 200.00 (m)")).findFirst().get());
		texts = AppHost.visibleTexts(home);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Run vertical: 200 m", "Start altitude 1,200")));
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("Run 1 - ")));
		AppHost.tap(home, "Map");
		assertTrue(home.findViewById(R.id.mapStyleButton).isShown());
	}

	// ---- the person and the device ----

	/** The old service, as the device creates it for the bar's bind. */
	private static RunTrackerService service;

	/** Opens the first run tracker bar from the menu; the device can bind its service. */
	private static Activity openOldBar(Activity home) {
		Application app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(RunTrackerService.class).create().get();
		Intent intent = new Intent(app, RunTrackerService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, RunTrackerService.class), service.onBind(intent));
		AppHost.tap(home, "Menu");
		AppHost.scrollToEnd(home, "Home");
		AppHost.tap(home, "Classic Run Tracker");
		return home;
	}

	/** The service the bar started, run as a device would: onStartCommand on the bound instance. */
	private static void runStartedService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent started;
		do {
			started = shadowOf(app).getNextStartedService();
			assertNotNull("the old run tracker service was not started", started);
		} while (!RunTrackerService.class.getName().equals(started.getComponent().getClassName()));
		service.onStartCommand(started, 0, 1);
		AppHost.idle(5);
	}
}
