/*
 * Opens Help and Settings from the home menu and checks what they show and do. Help's page is read
 * from the WebView shadow's last loadDataWithBaseURL, and its WebViewClient is called directly:
 * onPageFinished with a PageScripts to capture the javascript: URLs the fragment sends,
 * shouldOverrideUrlLoading to see which links leave the app. The settings test registers a
 * proximity sensor before the start, then follows the General screen's checkbox through the kept
 * preference and the listeners in the SensorManager shadow.
 */
package com.pelvivio.rtp.livepasslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;

import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;
import com.pelvivio.rtp.livepasslibrary.settings.ApplicationSettings;

/** Help and the settings, from the menu of the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpSettingsJobsTest extends WithResortServer {

	/** Stands in for the device's web engine: records what the page is told to run. */
	static class PageScripts extends WebView {
		/**
		 * Every URL passed to loadUrl, in call order; nothing is loaded, so the javascript: calls
		 * stay readable.
		 */
		final List<String> urls = new ArrayList<String>();

		PageScripts(Context context) {
			super(context);
		}

		@Override
		public void loadUrl(String url) {
			urls.add(url);
		}
	}

	/**
	 * The menu is scrolled to its end because Help and Settings are fixed entries that can sit
	 * below the bars' entries; tap fails if the entry is still not shown.
	 */
	private static void openFromMenu(HomeFragmentActivity home, String entry) {
		AppHost.tap(home, "Menu");
		AppHost.scrollToEnd(home, "Home");
		AppHost.tap(home, entry);
	}

	@Test
	public void helpShowsTheAppNameVersionAndLicencesAndOpensLinksOutside() {
		HomeFragmentActivity home = AppHost.start();
		openFromMenu(home, "Help");
		assertTrue(AppHost.visibleTexts(home).contains("Help"));
		WebView web = (WebView) home.findViewById(R.id.webViewHelp);
		// Robolectric's WebView runs no script, so the HTML handed to loadDataWithBaseURL is
		// checked for the updateSpan function and the appVersion span it fills.
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("function updateSpan") && page.contains("id=\"appVersion\""));

		// the page has loaded: the fragment fills its spans
		WebViewClient client = shadowOf(web).getWebViewClient();
		PageScripts scripts = new PageScripts(home);
		// Called with a fresh PageScripts rather than the fragment's view, so the fill-in calls
		// are recorded instead of run.
		client.onPageFinished(scripts, "about:blank");
		assertTrue(scripts.urls.toString(), scripts.urls.containsAll(Arrays.asList(
				"javascript:updateSpan('appName','ResortX');", "javascript:updateSpan('appVersion','1.0');")));
		// The fourth recorded URL is taken as the licences script, so this depends on the order of
		// the calls onPageFinished makes and on there being at least four.
		String licences = scripts.urls.get(3);
		assertTrue(licences, licences.contains("<a href=\"http://www.apache.org/licenses/LICENSE-2.0\">")
				&& licences.contains("Volley - Apache License 2.0<br/>"));
		// an anchor jump fills nothing again
		PageScripts anchor = new PageScripts(home);
		// A URL with a fragment part stands for a jump within the loaded page; nothing must be run
		// on it.
		client.onPageFinished(anchor, "about:blank#licences");
		assertTrue(anchor.urls.isEmpty());

		// a tapped http link opens outside the app; other links stay in the page
		assertTrue(client.shouldOverrideUrlLoading(web, "http://www.apache.org/licenses/LICENSE-2.0"));
		// Returning true means the WebView does not load the link itself; the ACTION_VIEW intent
		// started instead carries the same URL.
		Intent view = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.apache.org/licenses/LICENSE-2.0", view.getDataString());
		// A non-http link returns false, so the WebView follows it in place.
		assertFalse(client.shouldOverrideUrlLoading(web, "about:blank#top"));
	}

	@Test
	public void generalProximitySensorSettingIsKeptAndApplied() {
		SensorManager sensors = (SensorManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		// Added before the start, so the sensor already exists when the app starts.
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(sensors).addSensor(proximity);
		HomeFragmentActivity home = AppHost.start();
		openFromMenu(home, "Settings");
		// the fixed rows, then the rows of the bars that are on
		List<String> texts = AppHost.visibleTexts(home);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("General", "Social", "Run Tracker", "Messages", "Photos")));

		AppHost.tap(home, "General");
		texts = AppHost.visibleTexts(home);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Units", "Metric", "Proximity sensor")));
		assertFalse(texts.toString(), texts.contains("Test environment"));
		CheckBox box = (CheckBox) home.findViewById(R.id.checkBoxSensor);
		// Off at first: unchecked, and no listener registered for the sensor.
		assertFalse(box.isChecked());
		assertFalse(shadowOf(sensors).getListeners().toString(), hasProximityListener(sensors, proximity));

		AppHost.tap(home, "Proximity sensor");
		assertTrue(box.isChecked());
		// kept, and the home screen now listens to the sensor
		assertTrue(ApplicationSettings.hasProximitySensorPrefrence());
		// A new ApplicationSettings reads the kept value back, not the screen's own instance.
		assertTrue(new ApplicationSettings().isProximitySensorOn());
		assertTrue(hasProximityListener(sensors, proximity));

		// A second tap turns it off again, and the listener must be gone.
		AppHost.tap(home, "Proximity sensor");
		assertFalse(new ApplicationSettings().isProximitySensorOn());
		assertFalse(hasProximityListener(sensors, proximity));
	}

	/**
	 * True as soon as any registered listener listens to that sensor; false when there are no
	 * listeners at all.
	 */
	private static boolean hasProximityListener(SensorManager sensors, Sensor proximity) {
		for (android.hardware.SensorEventListener listener : shadowOf(sensors).getListeners()) {
			if (shadowOf(sensors).hasListener(listener, proximity)) {
				return true;
			}
		}
		return false;
	}
}
