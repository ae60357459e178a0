package com.dalnetix.pelmeno.android.runtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.app.TabActivity;

import com.google.android.maps.MapView;
import com.pelvivio.rtp.livepasslibrary.R;

import com.pelvivio.rtp.livepasslibrary.AppHost;
import com.pelvivio.rtp.livepasslibrary.WithResortServer;

/**
 * The old run tracker activities open on a recorded day: my days, the day's details and runs, a run's
 * details and its map tab (the map activity run in the tab), and the settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OldRunTrackerScreensTest extends WithResortServer {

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
		// the map tab runs the map activity in the tab, with the run its tab hands it
		AppHost.tap(run, "Map");
		Activity map = ((TabActivity) run).getLocalActivityManager().getActivity(RunDetailActivity.MAP_TAB);
		MapView mapView = (MapView) map.findViewById(R.id.mapView);
		assertTrue(mapView.isShown());
		assertEquals(1, mapView.getOverlays().size());
		Activity settings = Robolectric.buildActivity(RunTrackerSettingsActivity.class).setup().get();
		AppHost.idle(10);
		texts = AppHost.visibleTexts(settings);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Battery saver", "Export data")));
	}
}
