package com.dalnetix.pelmeno.android.runtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;

import com.google.android.maps.MapView;
import com.pelvivio.rtp.livepasslibrary.R;

import com.dalnetix.pelmeno.android.verttracker.db.DatabaseHandler;
import com.dalnetix.pelmeno.android.verttracker.db.TrackEntity;
import com.dalnetix.pelmeno.android.verttracker.db.TrackInterface;
import com.dalnetix.pelmeno.android.verttracker.util.DateUtil;

import com.pelvivio.rtp.livepasslibrary.AppHost;

import stubs.server.ResortServer;

/**
 * The old run tracker screens (activities, the old live bar and its fragments) open on a recorded day.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OldRunTrackerScreensTest {

	private static ResortServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppHost.startServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void theOldDayRunMapAndSettingsActivitiesOpen() throws Exception {
		RunTrackerJobsTest.recordADay();
		Activity days = Robolectric.buildActivity(DaysActivity.class).setup().get();
		AppHost.idle(10);
		List<String> texts = AppHost.visibleTexts(days);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("My days", " 400 m ", " 1.6 km ", "2")));
		AppHost.tap(days, " 400 m ");
		Activity day = AppHost.next(days);
		texts = AppHost.visibleTexts(day);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Ski vertical: 400 m", "Total distance: 1.6 km")));
		AppHost.tap(day, "Runs");
		texts = AppHost.visibleTexts(day);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList(" 1 ", " 2 ", " 200 m ")));
		AppHost.tap(day, " 2 ");
		Activity run = AppHost.next(day);
		assertTrue(run instanceof RunDetailActivity);
		texts = AppHost.visibleTexts(run);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Run vertical: 200 m", "Start altitude 1,200")));
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("Run 2 - ")));
		// the map tab's activity, with the day its tab hands it
		DatabaseHandler db = new DatabaseHandler(day);
		TrackEntity track = db.getTrackByDate(DateUtil.getToday());
		db.close();
		Intent intent = new Intent(day, RunTrackerMapActivity.class).putExtra(TrackInterface.class.getName(), track);
		Activity map = Robolectric.buildActivity(RunTrackerMapActivity.class, intent).setup().get();
		AppHost.idle(10);
		// the day's way points drawn on the map
		MapView mapView = (MapView) map.findViewById(R.id.mapView);
		assertTrue(mapView.isShown());
		assertEquals(1, mapView.getOverlays().size());
		Activity settings = Robolectric.buildActivity(RunTrackerSettingsActivity.class).setup().get();
		AppHost.idle(10);
		texts = AppHost.visibleTexts(settings);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Battery saver", "Export data")));
	}
}
