package com.pelvivio.rtp.livepasslibrary;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;

/**
 * The start, run under Robolectric as a person would: the launcher, then the home screen with its
 * tiles and menu. Prints the visible texts and saves target/screens/home.png; with
 * -Dtitle=&lt;menu entry or tile title&gt; it taps that entry and prints and saves that screen too.
 * With -Dactivity=&lt;class&gt; it then launches that launcher entry instead, prints and saves its screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends WithResortServer {

	@Test
	public void launcherOpensHomeWithTilesAndMenu() throws Exception {
		Activity home = AppHost.start();
		String activity = System.getProperty("activity");
		if (activity != null && activity.length() > 0) {
			// another launcher entry (e.g. the first generation's main screen), once the first start
			// has the settings
			Activity shown = AppHost.launch(activity);
			String name = activity.substring(activity.lastIndexOf('.') + 1);
			AppHost.print(name, AppHost.visibleTexts(shown));
			AppHost.save(shown, name);
			open(shown);
			return;
		}
		List<String> texts = AppHost.visibleTexts(home);
		AppHost.print("home", texts);
		AppHost.save(home, "home");
		// tiles of the bundled settings; the guest sees no account tile
		assertTrue(texts.toString(), texts.contains("Trail Map"));
		assertTrue(texts.toString(), texts.contains("Buy Tickets"));
		assertFalse(texts.toString(), texts.contains("My Account"));

		// the menu slides open with the guest's entries, and closes again
		AppHost.tap(home, "Menu");
		texts = AppHost.visibleTexts(home);
		AppHost.print("menu", texts);
		AppHost.save(home, "menu");
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Home", "Sign in", "Trail Map")));
		// the fixed entries close the list, below the bars
		AppHost.scrollToEnd(home, "Home");
		texts = AppHost.visibleTexts(home);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Store", "Settings", "Help")));
		assertFalse(texts.toString(), texts.contains("My Account"));
		AppHost.scrollTo(home, "Help", 0);
		AppHost.tap(home, "Menu");
		assertFalse(AppHost.visibleTexts(home).contains("Sign in"));

		open(home);
	}

	/** Taps -Dtitle (steps split by " > ", e.g. "Settings > General"), then prints and saves that screen. */
	private static void open(Activity shown) throws Exception {
		String title = System.getProperty("title");
		if (title != null && title.length() > 0) {
			for (String step : title.split(" > ")) {
				if (AppHost.find(shown, step) == null && AppHost.find(shown, "Menu") != null) {
					// not a tile: a menu entry, maybe below the bars
					AppHost.tap(shown, "Menu");
					if (AppHost.find(shown, step) == null) {
						AppHost.scrollToEnd(shown, "Home");
					}
				}
				AppHost.tap(shown, step);
				shown = AppHost.next(shown);
			}
			AppHost.print(title, AppHost.visibleTexts(shown));
			AppHost.save(shown, title.replaceAll("\\W+", "_"));
		}
	}
}
