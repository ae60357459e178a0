package com.dalnetix.pelmeno.android.weather;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ListView;

import com.pelvivio.rtp.livepasslibrary.AppHost;
import com.pelvivio.rtp.livepasslibrary.WithResortServer;
import com.pelvivio.rtp.livepasslibrary.fragments.livebars.HomeFragment;

import stubs.server.ResortServer;

/**
 * The weather jobs on the stand-in's own data: the forecast bar from the menu, the weather tile on
 * the home screen, and the units that the General settings choose; then the Thredbo variant of the
 * bar and a broken feed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherJobsTest extends WithResortServer {

	/** Each test starts the app as a new process does: its first home screen updates the tiles. */
	@Before
	public void newProcess() {
		HomeFragment.isFirst = true;
	}

	/** What the activity shows once that text is among it, or after about ten seconds. */
	private static List<String> shownWith(Activity activity, String text) {
		for (int i = 0; i < 100 && !AppHost.visibleTexts(activity).contains(text); i++) {
			AppHost.idle(5);
		}
		return AppHost.visibleTexts(activity);
	}

	@Test
	public void weatherBarShowsForecastPeriodsFromFeed() {
		Activity home = AppHost.start();
		AppHost.tap(home, "Menu");
		AppHost.tap(home, "Weather");
		List<String> texts = shownWith(home, "Today");
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Today", "Sunny with light winds",
				"Tonight", "Clouds building overnight", "Snow, 10 cm expected", "Rain at the base")));
	}

	@Test
	public void weatherTileShowsCurrentValuesFromFeed() {
		List<String> texts = shownWith(AppHost.start(), "-4.0˚C");
		// now, highs and lows of today in the feed's metric units
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("-4.0˚C", "-2.0˚", "-9.0˚")));
	}

	@Test
	public void generalSettingsSwitchTheWeatherTileToImperial() {
		Activity home = AppHost.start();
		AppHost.tap(home, "Menu");
		AppHost.scrollToEnd(home, "Home");
		AppHost.tap(home, "Settings");
		AppHost.tap(home, "General");
		AppHost.tap(home, "Metric");
		ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
		choices.performItemClick(choices.getChildAt(0), 0, 0);
		AppHost.idle(10);
		assertTrue(AppHost.visibleTexts(home).contains("Imperial"));

		// the back key leads to the settings list, whose menu goes home
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.idle(10);
		AppHost.tap(home, "Menu");
		AppHost.scrollTo(home, "Settings", 0);
		AppHost.tap(home, "Home");
		List<String> texts = shownWith(home, "24.8˚F");
		// -4 C now, -2 C high, -9 C low
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("24.8˚F", "28.4˚", "15.8˚")));
		assertFalse(texts.toString(), texts.contains("-4.0˚C"));
	}

	@Test
	public void thredboWeatherBarShowsForecastPeriodsFromFeed() throws Exception {
		server.stop();
		ResortServer variant = serveVariant("cms/applicationSettings.plist",
				"WeatherGenericViewController", "WeatherThredboViewController");
		try {
			Activity home = AppHost.start();
			AppHost.tap(home, "Menu");
			AppHost.tap(home, "Weather");
			List<String> texts = shownWith(home, "Today");
			assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Today", "Sunny with light winds",
					"Rain at the base")));
		} finally {
			variant.stop();
			server = AppHost.startServer();
		}
	}

	@Test
	public void todayWithoutDescriptionStillShowsTheForecast() throws Exception {
		server.stop();
		ResortServer variant = serveVariant("feeds/weather.xml",
				"<description lang=\"en\">Sunny with light winds</description>", "");
		try {
			Activity home = AppHost.start();
			List<String> texts = shownWith(home, "-4.0˚C");
			assertTrue(texts.toString(), texts.contains("-4.0˚C"));
			AppHost.tap(home, "Menu");
			AppHost.tap(home, "Weather");
			texts = shownWith(home, "Today");
			assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Today", "Tonight",
					"Clouds building overnight", "Snow, 10 cm expected")));
			assertFalse(texts.toString(), texts.contains("Sunny with light winds"));
		} finally {
			variant.stop();
			server = AppHost.startServer();
		}
	}

	@Test
	public void brokenFeedLeavesTheWeatherTileAndBarEmpty() throws Exception {
		server.stop();
		ResortServer variant = serveVariant("feeds/weather.xml", "units=\"metric\"", "");
		try {
			Activity home = AppHost.start();
			// the lifts tile shows its feed, the weather tile nothing
			List<String> texts = shownWith(home, "2 lifts open");
			assertFalse(texts.toString(), texts.contains("-4.0˚C"));

			AppHost.tap(home, "Menu");
			AppHost.tap(home, "Weather");
			texts = AppHost.visibleTexts(home);
			assertFalse(texts.toString(), texts.contains("Today"));
		} finally {
			variant.stop();
			server = AppHost.startServer();
		}
	}
}
