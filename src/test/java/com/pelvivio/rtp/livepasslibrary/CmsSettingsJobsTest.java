/*
 * Drives the app from the launcher through AppHost and checks what the CMS settings change: the
 * extra tile, the theme's colours read as single pixels, a pull to refresh while the server is
 * stopped and after it restarts, a relaunch with the server down, settings served without their
 * languages block, and connectivity broadcasts reaching MainApp's observers. Each test that stops
 * the server assigns a newly started one back to server, so that field again refers to a running
 * server.
 */
package com.pelvivio.rtp.livepasslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;

import com.pelvivio.rtp.livepasslibrary.application.MainApp;

import stubs.server.ResortServer;

/**
 * The settings from the resort's CMS (the stand-in serves the bundled settings plus a "Deals of
 * the Day" tile and the active theme "Alpine"): downloaded at the start and on a pull on the home
 * screen, the theme zip that follows, and connectivity changes reaching the app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CmsSettingsJobsTest extends WithResortServer {

	private static final String CMS_TILE = "Deals of the Day";

	@Test
	public void startUsesCmsSettingsAndAppliesTheServersTheme() {
		// start follows the splash to home and runs the IntentServices the app started, so the
		// settings download and the theme download have finished before the texts are read.
		Activity home = AppHost.start();
		List<String> texts = AppHost.visibleTexts(home);
		assertTrue(texts.toString(), texts.contains(CMS_TILE));
		assertTrue(texts.toString(), texts.contains("Buy Tickets"));

		// the theme's images: home background (orange), header logo (red), navigation bar (purple)
		assertEquals(0xFFF28C28, pixel(home.findViewById(R.id.homeViewBackground).getBackground()));
		ImageView logo = (ImageView) home.findViewById(R.id.navigation_logo);
		assertEquals(0xFFE53935, pixel(logo.getDrawable()));
		// The logo's colour comes from its own drawable; its window position then gives a point 4
		// px left of its left edge and 4 px below its top, which must show the navigation bar's
		// colour in the drawn window.
		int[] at = new int[2];
		logo.getLocationInWindow(at);
		assertEquals(0xFF5B2A86, shown(home).getPixel(at[0] - 4, at[1] + 4));
	}

	@Test
	public void pullOnHomeLoadsCmsTilesAndKeepsLocalSettingsWhileServerIsDown() throws Exception {
		// Stopped before the start, so the first settings download fails and home shows only the
		// bundled tiles.
		server.stop();
		Activity home = AppHost.start();
		assertFalse(AppHost.visibleTexts(home).contains(CMS_TILE));

		// A 300 dp drag from the centre of the Lifts entry, in 20 move steps, triggers the pull to
		// refresh; with the server still down the tiles stay as they were.
		AppHost.pullDown(home, "Lifts", 300);
		List<String> texts = AppHost.visibleTexts(home);
		assertFalse(texts.toString(), texts.contains(CMS_TILE));
		assertTrue(texts.toString(), texts.contains("Buy Tickets"));

		// A new server is started and stored in server, so the second pull reaches it and brings
		// the CMS tile.
		server = AppHost.startServer();
		AppHost.pullDown(home, "Lifts", 300);
		texts = AppHost.visibleTexts(home);
		assertTrue(texts.toString(), texts.contains(CMS_TILE));
		assertTrue(texts.toString(), texts.contains("Buy Tickets"));
	}

	@Test
	public void relaunchWithServerDownKeepsDownloadedSettingsAndTheme() throws Exception {
		// The first start downloads the settings and theme while the server runs; the second
		// start, with it stopped, must show them from what the app kept.
		AppHost.start();
		server.stop();
		try {
			Activity home = AppHost.start();
			assertTrue(AppHost.visibleTexts(home).contains(CMS_TILE));
			assertEquals(0xFFF28C28, pixel(home.findViewById(R.id.homeViewBackground).getBackground()));
		} finally {
			// Restarted in finally, so server holds a running server even when an assertion above
			// fails.
			server = AppHost.startServer();
		}
	}

	@Test
	public void cmsSettingsWithoutLanguagesStillBringTheirTiles() throws Exception {
		// Cuts the availableLanguages block out of the bundled plist, from the tab-indented
		// availableLanguages key up to, not including, the settingsViewControllers key; both keys
		// must be present in that order, or substring throws.
		String plist = new String(Files.readAllBytes(Paths.get("stubs/server/data/cms/applicationSettings.plist")),
				StandardCharsets.UTF_8);
		String languages = plist.substring(plist.indexOf("\t<key>availableLanguages</key>"),
				plist.indexOf("\t<key>settingsViewControllers</key>"));
		server.stop();
		// serveVariant is handed the plist path, that block and an empty text, and what it returns
		// is stopped in finally.
		ResortServer variant = serveVariant("cms/applicationSettings.plist", languages, "");
		try {
			List<String> texts = AppHost.visibleTexts(AppHost.start());
			assertTrue(texts.toString(), texts.contains(CMS_TILE));
			assertTrue(texts.toString(), texts.contains("Buy Tickets"));
		} finally {
			variant.stop();
			server = AppHost.startServer();
		}
	}

	@Test
	public void connectivityChangeReachesMainAppObservers() {
		// Started first, so the app is up before the observer is registered.
		AppHost.start();
		final List<Object> seen = new ArrayList<Object>();
		MainApp.getUniqueInstance().registerNetworkChanges(new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				seen.add(data);
			}
		});

		// Against a disconnected start: false reports nothing, true reports true, the repeated
		// true nothing, and false reports false, giving [true, false].
		connectivity(false);
		connectivity(true);
		connectivity(true);
		connectivity(false);
		// the first report equals the initial state, a repeated one is no change
		assertEquals("[true, false]", seen.toString());
		assertFalse(MainApp.getUniqueInstance().isNetworkConnected());
	}

	private static void connectivity(boolean connected) {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network becomes a Wi-Fi network with subtype 0, marked available, whose
		// detailed state and state both follow connected; the app learns of it only through the
		// broadcast below.
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Two rounds let the broadcast's receiver run on the main looper before the next change is
		// sent.
		AppHost.idle(2);
	}

	/** The window as drawn on the screen. */
	private static Bitmap shown(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, so the window must already be laid out.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static int pixel(Drawable drawable) {
		assertTrue(String.valueOf(drawable), drawable instanceof BitmapDrawable);
		// The top-left pixel stands for the image's colour; the assertion above puts the drawable
		// itself in the failure message when it is not a bitmap, for example when it is null.
		return ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
	}
}
