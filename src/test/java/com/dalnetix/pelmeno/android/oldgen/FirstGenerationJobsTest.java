package com.dalnetix.pelmeno.android.oldgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalnetix.pelmeno.android.HelpActivity;
import com.dalnetix.pelmeno.android.LiveBar;
import com.dalnetix.pelmeno.android.LiveBarMainActivity;
import com.dalnetix.pelmeno.android.LiveBarsTab;
import com.dalnetix.pelmeno.android.LiveFeedsTab;
import com.dalnetix.pelmeno.android.PelmeNo;
import com.dalnetix.pelmeno.android.PreferencesTab;
import com.dalnetix.pelmeno.android.QuickHelpActivity;
import com.dalnetix.pelmeno.android.ThemeBinder;
import com.dalnetix.pelmeno.android.settings.GeneralSettings;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;
import com.pelvivio.rtp.livepasslibrary.AppHost;
import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.WithResortServer;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;

/**
 * The first generation's main screen (from its own launcher entry), help screens, first-run tour, settings
 * tabs and theme download, each opened on its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstGenerationJobsTest extends WithResortServer {

	@Test
	public void helpPageAndFirstRunTourOpenAndRunToTheirEnd() {
		Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		WebView page = (WebView) help.findViewById(R.id.webViewHelp);
		assertEquals("file:///android_res/raw/help_en.html", shadowOf(page).getLastLoadedUrl());

		Activity screen = Robolectric.buildActivity(QuickHelpActivity.class).setup().get();
		// opening the tour counts as having seen it
		assertTrue(screen.getSharedPreferences("initial-help", Context.MODE_PRIVATE).getBoolean("initial-help", false));
		String[] pages = { "Swipe left or right", "Swipe a bar up", "Tap Bars at the top", "Help and the settings" };
		for (int i = 0; i < pages.length; i++) {
			List<String> texts = AppHost.visibleTexts(screen);
			assertTrue(texts.toString(), texts.get(0).startsWith(pages[i]));
			AppHost.tap(screen, i < pages.length - 1 ? "Next" : "Done");
			assertTrue(screen.isFinishing());
			screen = AppHost.next(screen);
		}
	}

	@Test
	public void preferencesTabShowsTheSettingsAndKeepsAChange() {
		AppHost.start();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		host.setContentView(new PreferencesTab(host));
		AppHost.idle(5);
		List<String> texts = AppHost.visibleTexts(host);
		assertTrue(texts.toString(), texts.contains("Proximity sensor") && texts.contains("ResortX 1.0"));
		// the settings list languages: the language button shows; a guest sees no sign-out
		assertTrue(texts.toString(), texts.contains("Change language"));
		assertFalse(texts.toString(), texts.contains("Sign out"));
		assertTrue(((android.widget.CompoundButton) host.findViewById(R.id.metric)).isChecked());

		AppHost.tap(host, "Proximity sensor");
		assertTrue(PelmeNo.getInstance().getGeneralSettings().isProximitySensorOn());
		// saved: the next load from storage has it
		assertTrue(GeneralSettings.loadFromStorage().isProximitySensorOn());
	}

	@Test
	public void mainScreenOpensWithTheBarsOfTheSettings() {
		AppHost.start();
		// its own launcher entry, once the first start has the settings
		Activity main = AppHost.launch(LiveBarMainActivity.class.getName());
		// the first run shows the tour over the bars
		AppHost.tap(main, "Next");
		AppHost.tap(main, "Next");
		AppHost.tap(main, "Done");
		// the first bar of the settings at the bottom: the weather forecast
		assertTrue(AppHost.visibleTexts(main).contains("Sunny with light winds"));

		// the bars menu: an icon a bar on for a guest; the snow report bar starts as the activity did:
		// its tabs and its feed's values
		AppHost.tap(main, "Bars");
		assertNull(barIcon(main, "UserAccountGenericViewController"));
		barIcon(main, "SnowReportGenericViewController").performClick();
		AppHost.idle(50);
		AppHost.tap(main, "Close");
		List<String> texts = AppHost.visibleTexts(main);
		assertTrue(texts.toString(), texts.contains("Grooming") && texts.contains("388 cm"));

		// Back minimizes it; the Twitter bar shows its tabs and the resort's tweets in its own tab content
		main.onBackPressed();
		AppHost.idle(50);
		AppHost.tap(main, "Bars");
		barIcon(main, "TwitterRSSViewController").performClick();
		AppHost.idle(50);
		texts = AppHost.visibleTexts(main);
		assertTrue(texts.toString(), texts.contains("Tweet") && texts.contains("My Feed"));
		assertTrue(texts.toString(), texts.contains("25 cm of fresh snow overnight, all lifts spinning today!"));

		// with the menu closed, the maximized bar lies over the Bars button and shows there; once the
		// bar is minimized, a tap on the Bars button opens the menu
		AppHost.tap(main, "Close");
		View bars = main.findViewById(R.id.buttonSlideMenuOverlayDown);
		int[] at = new int[2];
		bars.getLocationInWindow(at);
		int x = at[0] + 4, y = at[1] + bars.getHeight() - 4;
		Bitmap screen = Bitmap.createBitmap(bars.getRootView().getWidth(), bars.getRootView().getHeight(), Bitmap.Config.ARGB_8888);
		bars.getRootView().draw(new Canvas(screen));
		assertEquals(((BitmapDrawable) main.findViewById(R.id.layout_main).getBackground()).getBitmap().getPixel(0, 0),
				screen.getPixel(x, y));
		main.onBackPressed();
		AppHost.idle(50);
		tapAt(main, x, y);
		assertEquals(View.VISIBLE, main.findViewById(R.id.toplayoutMenuOverlay).getVisibility());
	}

	/** A finger's tap at that point of the window. */
	private static void tapAt(Activity activity, int x, int y) {
		long now = SystemClock.uptimeMillis();
		View window = activity.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		AppHost.idle(5);
	}

	/** The shown icon of the main screen's bars menu that brings up the bar of that class, or null. */
	private static View barIcon(Activity main, String className) {
		ViewGroup table = (ViewGroup) ((ViewGroup) main.findViewById(R.id.linearTable)).getChildAt(0);
		for (int row = 0; row < table.getChildCount(); row++) {
			ViewGroup cells = (ViewGroup) table.getChildAt(row);
			for (int i = 0; i < cells.getChildCount(); i++) {
				Object bar = cells.getChildAt(i).getTag();
				if (bar instanceof LiveBar && className.equals(((LiveBar) bar).getLiveBarSetting().getClassName())) {
					return cells.getChildAt(i);
				}
			}
		}
		return null;
	}

	@Test
	public void barsTabListsTheBarsAndChangesAFavourite() {
		AppHost.start();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		host.setContentView(new LiveBarsTab(host));
		AppHost.idle(5);
		List<String> texts = AppHost.visibleTexts(host);
		LiveBarSetting first = PelmeNoCache.sharedCache().getAppSettings().getLiveBarSettings().getSettings().get(0);
		assertTrue(texts.toString(), texts.get(0).equals(first.getDisplayName()) && first.isFavorite());

		AppHost.tap(host, host.getString(R.string.livebars_favorite));
		assertFalse(first.isFavorite());
	}

	@Test
	public void feedsTabChangesAFeedsRefreshInterval() {
		AppHost.start();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		host.setContentView(new LiveFeedsTab(host));
		AppHost.idle(5);
		// only the feeds that offer intervals
		List<String> texts = AppHost.visibleTexts(host);
		assertEquals(Arrays.asList("MountainWeatherURL", "Refresh every: 15 min"), texts.subList(0, 2));

		AppHost.tap(host, "MountainWeatherURL");
		android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getListView().performItemClick(null, 2, 2);
		AppHost.idle(5);
		assertEquals(30, PelmeNoCache.sharedCache().getAppSettings().getFeedSettings().findSetting("MountainWeatherURL")
				.getRefreshDefaultMinutesOrNegative());
		assertTrue(AppHost.visibleTexts(host).contains("Refresh every: 30 min"));
	}

	@Test
	public void themeBinderFetchesTheActiveThemeOnce() {
		AppHost.start();
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		File themes = screen.getDir("Themes", Context.MODE_PRIVATE);
		File other = new File(themes, "Classic");
		other.mkdirs();
		// no folder for the active theme yet: the binder has the theme service fetch it
		new ThemeBinder(screen);
		AppHost.runStartedServices();
		assertTrue(new File(themes, "Alpine/en.lproj/headerlogo@2x.png").isFile());
		// the other themes are removed; with the active one there, a new binder fetches nothing
		assertFalse(other.exists());
		new ThemeBinder(screen);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}
}
