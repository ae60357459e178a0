package com.dalnetix.pelmeno.android.snowreport;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;

import com.pelvivio.rtp.livepasslibrary.AppHost;

import stubs.server.ResortServer;

/**
 * The resort bar and the lifts and runs tiles of the WB feed family, from the start, at the WB
 * resort: its CMS settings (served by the stand-in) name the WB sample feeds of
 * stubs/server/data/wb under SnowReportURL, TrailGroomingURL and LiftStatusURL, and turn on the WB
 * lifts and runs tiles, which open the resort bar.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResortBarJobsTest {

	private static ResortServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppHost.startServer("wb");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static List<String> after(List<String> texts, String first) {
		assertTrue(texts.toString(), texts.contains(first));
		return texts.subList(texts.indexOf(first) + 1, texts.size());
	}

	@Test
	public void resortBarShowsEachFeedInItsTabAndOpensWebCams() {
		Activity home = AppHost.start();
		AppHost.tap(home, "Menu");
		AppHost.tap(home, "Resort");
		List<String> texts = AppHost.visibleTexts(home);
		assertTrue(texts.toString(), after(texts, "Base").contains("150cm (59in)"));
		assertTrue(texts.toString(), after(texts, "WHISTLER").contains("Summit Run"));
		assertTrue(texts.toString(), texts.contains("Torch light parade at 6 PM. Live music at the base."));

		// grooming lists the groomed runs by zone, one mountain at a time
		AppHost.tap(home, "Grooming");
		texts = AppHost.visibleTexts(home);
		assertTrue(texts.toString(), after(texts, "Olympic").contains("Upper Olympic"));
		assertFalse(texts.toString(), texts.contains("Ridge Runner"));
		assertFalse(texts.toString(), texts.contains("Cruiser"));
		AppHost.tap(home, "Blackcomb");
		texts = AppHost.visibleTexts(home);
		assertTrue(texts.toString(), after(texts, "Glacier").contains("Cruiser"));
		assertFalse(texts.toString(), texts.contains("Upper Olympic"));

		// lifts by status with their waits; a closed lift shows under closed
		AppHost.tap(home, "Lifts");
		texts = AppHost.visibleTexts(home);
		List<String> standby = after(texts, "standby");
		assertTrue(texts.toString(), after(texts, "open").subList(0, 2).equals(List.of("Peak Express", "5 min")));
		assertTrue(texts.toString(), standby.get(0).equals("Garbanzo Express"));
		assertTrue(texts.toString(), after(standby, "closed").subList(0, 2).equals(List.of("Harmony Chair", "Closed")));

		// web cam albums, and an album's cameras
		AppHost.tap(home, "Web Cams");
		AppHost.tap(home, "Village Cams");
		Activity cams = AppHost.next(home);
		assertTrue(cams instanceof WebCamsActivity);
		texts = AppHost.visibleTexts(cams);
		assertTrue(texts.toString(), texts.containsAll(List.of("Village Cams", "Village Plaza")));
	}

	@Test
	public void wbLiftsAndRunsTilesCountOpenOnesAndOpenTheResortBar() {
		Activity home = AppHost.start();
		List<String> texts = AppHost.visibleTexts(home);
		// lifts open: 1 on Whistler, 2 on Blackcomb; runs open or groomed: 3
		assertTrue(texts.toString(), texts.contains("3 lifts open"));
		assertTrue(texts.toString(), texts.contains("3 runs open"));

		AppHost.tap(home, "3 lifts open");
		texts = AppHost.visibleTexts(home);
		assertTrue(texts.toString(), after(texts, "open").contains("Peak Express"));
	}
}
