package com.dalnetix.pelmeno.android.oldgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.dalnetix.pelmeno.android.HelpActivity;
import com.dalnetix.pelmeno.android.PelmeNo;
import com.dalnetix.pelmeno.android.PreferencesTab;
import com.dalnetix.pelmeno.android.QuickHelpActivity;
import com.dalnetix.pelmeno.android.settings.GeneralSettings;
import com.pelvivio.rtp.livepasslibrary.AppHost;
import com.pelvivio.rtp.livepasslibrary.R;

import stubs.server.ResortServer;

/** The first generation's help screens, first-run tour and preferences, each opened on its own. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstGenerationJobsTest {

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
}
