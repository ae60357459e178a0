package com.dalnetix.pelmeno.android.weather.wb;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;

import com.pelvivio.rtp.livepasslibrary.AppHost;
import com.pelvivio.rtp.livepasslibrary.WithResortServer;
import com.pelvivio.rtp.livepasslibrary.fragments.livebars.HomeFragment;

import stubs.server.ResortServer;

/**
 * The WB weather jobs and their feed variants, at the WB resort: the server here serves its
 * settings (the WB feeds under the shared names) over a copy of stubs/server/data; tests change
 * files of that copy to see the app follow them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WBWeatherJobsTest {

	private static ResortServer server;
	private static Path data;

	@BeforeClass
	public static void startServer() throws Exception {
		data = Files.createTempDirectory("wbdata");
		server = new ResortServer(data.toFile(), "wb").start(AppHost.PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Each test starts the app as a new process does (its first home screen updates the tiles),
	 * on a fresh copy of the stand-in's data.
	 */
	@Before
	public void newProcessOnFreshData() throws Exception {
		HomeFragment.isFirst = true;
		try (Stream<Path> old = Files.walk(data)) {
			for (Path file : (Iterable<Path>) old.sorted(Comparator.reverseOrder())::iterator) {
				if (!file.equals(data)) {
					Files.delete(file);
				}
			}
		}
		WithResortServer.copyData(data);
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(data.resolve(path)), StandardCharsets.UTF_8);
	}

	private static void write(String path, String text) throws Exception {
		Files.createDirectories(data.resolve(path).getParent());
		Files.write(data.resolve(path), text.getBytes(StandardCharsets.UTF_8));
	}

	/** What the activity shows once that text is among it, or after about ten seconds. */
	private static List<String> shownWith(Activity activity, String text) {
		for (int i = 0; i < 100 && !AppHost.visibleTexts(activity).contains(text); i++) {
			AppHost.idle(5);
		}
		return AppHost.visibleTexts(activity);
	}

	@Test
	public void wbWeatherBarShowsForecastsAndStationTemperaturesWithinTheTimeWindow() {
		Activity home = AppHost.start();
		AppHost.tap(home, "Menu");
		AppHost.tap(home, "Mountain Weather");
		List<String> texts = shownWith(home, "Synopsis");
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Alpine", "Valley", "Temps", "Today",
				"Saturday", "Synopsis")));

		AppHost.tap(home, "Valley");
		texts = AppHost.visibleTexts(home);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Monday", "Monday night", "Sunday night")));

		AppHost.tap(home, "Temps");
		texts = shownWith(home, "Summit: -11°C");
		assertTrue(texts.toString(), texts.contains("Base: -3°C"));

		AppHost.tap(home, "Base: -3°C");
		texts = AppHost.visibleTexts(home);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Dec 17 2026", "9:00AM",
				"Temperature -3°C\nWind W 8km/h (Max 15km/h)", "8:00AM", "7:00AM")));
		// before the bar's 6:00AM start and the evening before: outside the time window
		assertFalse(texts.toString(), texts.contains("5:00AM"));
		assertFalse(texts.toString(), texts.contains("11:00PM"));
	}

	@Test
	public void wbWeatherTileShowsTheSnowReportTemperatures() throws Exception {
		write("wb/snowreport.xml", read("wb/snowreport.xml").replace("<VALLEY>-2 C (28 F)</VALLEY>",
				"<VALLEY>3 C (37 F)</VALLEY>"));
		List<String> texts = shownWith(AppHost.start(), "  3.0°C");
		// alpine, mid and valley temperatures
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("  -9.0°C", "  -5.0°C", "  3.0°C")));
	}

	@Test
	public void missingTemperatureFeedLeavesItsStationEmpty() throws Exception {
		Files.delete(data.resolve("feeds/temps/002"));
		Activity home = AppHost.start();
		AppHost.tap(home, "Menu");
		AppHost.tap(home, "Mountain Weather");
		AppHost.tap(home, "Temps");
		List<String> texts = shownWith(home, "Base: -3°C");
		// the station without a feed shows its name only, and opens nothing
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Base: -3°C", "Summit")));
		AppHost.tap(home, "Summit");
		assertTrue(AppHost.visibleTexts(home).contains("Temps"));
	}
}
