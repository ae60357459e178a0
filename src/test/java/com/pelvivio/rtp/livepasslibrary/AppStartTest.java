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
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends WithResortServer {

	@Test
	public void launcherOpensHomeWithTilesAndMenu() throws Exception {
		Activity home = AppHost.start();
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

		String title = System.getProperty("title");
		if (title != null && title.length() > 0) {
			if (AppHost.find(home, title) == null) {
				// not a tile: a menu entry
				AppHost.tap(home, "Menu");
			}
			AppHost.tap(home, title);
			Activity shown = AppHost.next(home);
			AppHost.print(title, AppHost.visibleTexts(shown));
			AppHost.save(shown, title.replaceAll("\\W+", "_"));
		}
	}
}
