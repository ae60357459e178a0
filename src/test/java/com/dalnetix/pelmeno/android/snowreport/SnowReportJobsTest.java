/*
 * These tests drive the app from its start through AppHost: they open the snow report bar from the
 * menu, tap its tabs, and check the feed values in the visible texts, read in screen order. The
 * home tiles and the web cam screen are checked the same way. Several tests stop the shared server
 * and run a variant in its place. Each such test reassigns a newly started shared server to server
 * in a finally block, so later tests get a running one whatever the outcome.
 */
package com.dalnetix.pelmeno.android.snowreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.pelvivio.rtp.livepasslibrary.AppHost;
import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.WithResortServer;

import stubs.server.ResortServer;

/**
 * Snow report bar (generic feeds), its web cams and the home tiles of lifts and runs, from the start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnowReportJobsTest extends WithResortServer {

	/**
	 * The bar opens inside the home activity, so callers go on reading and tapping on the returned
	 * home activity.
	 */
	private static Activity openSnowReport() {
		Activity home = AppHost.start();
		AppHost.tap(home, "Menu");
		AppHost.tap(home, "Snow Report");
		return home;
	}

	/** Texts shown after the one given, in screen order. */
	private static List<String> after(List<String> texts, String first) {
		// Without this check a missing text would give indexOf -1, and subList(0, size) would
		// quietly return the whole list, so later contains checks could pass on the wrong section.
		assertTrue(texts.toString(), texts.contains(first));
		return texts.subList(texts.indexOf(first) + 1, texts.size());
	}

	@Test
	public void snowReportBarShowsEachFeedInItsTab() {
		Activity home = openSnowReport();
		List<String> texts = AppHost.visibleTexts(home);
		// snow: the summary without units, the tab with them, and the English messages only
		assertTrue(texts.toString(), after(texts, "Base").contains("152 "));
		assertTrue(texts.toString(), after(texts, "7 days").contains("42 cm"));
		assertTrue(texts.toString(), texts.contains("Fresh snow overnight on the upper mountain."));
		assertTrue(texts.toString(), texts.contains("Winter tires required on the access road."));
		assertFalse(texts.toString(), texts.contains("Alerte poudreuse"));

		// grooming: a run report lists every run of each area, with its note in English
		AppHost.tap(home, "Grooming");
		texts = AppHost.visibleTexts(home);
		assertTrue(texts.toString(), after(texts, "Upper Mountain").containsAll(
				List.of("Summit Glide", "Groomed overnight", "Ridge Line", "North Chute")));
		assertTrue(texts.toString(), after(texts, "Lower Mountain").contains("Creek Trail"));
		assertFalse(texts.toString(), texts.contains("Damee cette nuit"));

		// lifts: open lifts first, then the closed ones (a lift on hold is not open)
		AppHost.tap(home, "Lifts");
		texts = AppHost.visibleTexts(home);
		List<String> open = after(texts, "Open lifts");
		List<String> closed = after(texts, "Closed lifts");
		assertEquals(List.of("Summit Express", "Village Chair"), open.subList(0, open.indexOf("Closed lifts")));
		assertEquals(List.of("Peak Gondola", "Bunny T-Bar"), closed.subList(0, 2));
		// The lift's name view sits in the row that holds its status icon, so the parent of the
		// found view is searched for liftStatusIcon; Robolectric's shadow records the resource id
		// the drawable was built from, which identifies the closed icon.
		ImageView status = (ImageView) ((View) AppHost.find(home, "Peak Gondola").getParent())
				.findViewById(R.id.liftStatusIcon);
		assertEquals(R.drawable.status_closed,
				org.robolectric.Shadows.shadowOf(status.getDrawable()).getCreatedFromResId());

		AppHost.tap(home, "Web Cams");
		// This tab lists the albums by name; each album opens on its own screen, as the next test
		// shows.
		assertTrue(AppHost.visibleTexts(home).containsAll(List.of("Mountain Cams", "Village Cams")));
	}

	@Test
	public void webCamsFlipThroughTheAlbumsCameras() {
		Activity home = openSnowReport();
		AppHost.tap(home, "Web Cams");
		AppHost.tap(home, "Mountain Cams");
		// Tapping an album starts a new activity, and later checks read from that activity, not
		// from home.
		Activity cams = AppHost.next(home);
		assertTrue(cams instanceof WebCamsActivity);
		AppHost.idle(50);
		List<String> texts = AppHost.visibleTexts(cams);
		assertTrue(texts.toString(), texts.containsAll(List.of("Mountain Cams", "Summit")));

		// the first camera's image came from the stand-in
		ViewFlipper flipper = (ViewFlipper) cams.findViewById(R.id.webcamsFlipper);
		assertEquals(2, flipper.getChildCount());
		ImageView image = (ImageView) flipper.getChildAt(0).findViewById(R.id.webcamImage);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertNotNull(image.getDrawable());

		// a swipe to the left shows the next camera, with its English caption; the last wraps round
		swipeLeft(flipper);
		assertEquals(1, flipper.getDisplayedChild());
		assertTrue(AppHost.visibleTexts(cams).contains("Mid Station"));
		swipeLeft(flipper);
		assertEquals(0, flipper.getDisplayedChild());
	}

	/**
	 * A single gesture: all events share the down time t, and x falls from 280 to 40 over 90 ms
	 * while y drifts by only 5, so the movement is a clear leftward horizontal fling.
	 */
	static void swipeLeft(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 280, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 200, 102, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, 120, 104, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 40, 105, 0));
		// Idling after the up event lets the flip run before the caller reads getDisplayedChild.
		AppHost.idle(20);
	}

	@Test
	public void liftsAndRunsTilesCountOpenOnesAndOpenTheirTab() {
		Activity home = AppHost.start();
		List<String> texts = AppHost.visibleTexts(home);
		// 2 lifts open (on hold is not); runs open or groomed: 4 of 6
		assertTrue(texts.toString(), texts.contains("2 lifts open"));
		assertTrue(texts.toString(), texts.contains("4 runs open"));

		// The lifts tile opens the bar on its Lifts tab, so both lift headings and an open lift
		// appear at once.
		AppHost.tap(home, "2 lifts open");
		texts = AppHost.visibleTexts(home);
		assertTrue(texts.toString(), texts.containsAll(List.of("Open lifts", "Summit Express", "Closed lifts")));
	}

	@Test
	public void thredboBarShowsTheSameReport() throws Exception {
		// The shared server is stopped before the variant starts, and the variant is stopped in
		// the finally block before the shared server is started again.
		server.stop();
		// The settings are served with the generic snow report controller name swapped for the
		// Thredbo one, and the same snow and lift values are expected.
		ResortServer variant = serveVariant("cms/applicationSettings.plist",
				"SnowReportGenericViewController", "SnowReportThredboViewController");
		try {
			Activity home = openSnowReport();
			List<String> texts = AppHost.visibleTexts(home);
			assertTrue(texts.toString(), after(texts, "7 days").contains("42 cm"));
			AppHost.tap(home, "Lifts");
			assertTrue(after(AppHost.visibleTexts(home), "Closed lifts").contains("Peak Gondola"));
		} finally {
			variant.stop();
			server = AppHost.startServer();
		}
	}

	@Test
	public void mountainWithoutSnowMessagesStillShowsTheAmounts() throws Exception {
		server.stop();
		// Each message element is paired with an empty string, so all three snow messages are
		// dropped while the amounts remain.
		ResortServer variant = serveVariant("feeds/snowreport.xml",
				"<snowMessage lang=\"en\" title=\"Powder Alert\" message=\"Fresh snow overnight on the upper mountain.\"/>", "",
				"<snowMessage lang=\"fr\" title=\"Alerte poudreuse\" message=\"Neige fraiche cette nuit en haut de la montagne.\"/>", "",
				"<snowMessage title=\"Road Report\">Winter tires required on the access road.</snowMessage>", "");
		try {
			Activity home = openSnowReport();
			List<String> texts = AppHost.visibleTexts(home);
			assertTrue(texts.toString(), after(texts, "Base").contains("152 "));
			assertTrue(texts.toString(), after(texts, "7 days").contains("42 cm"));
			assertFalse(texts.toString(), texts.contains("Fresh snow overnight on the upper mountain."));
		} finally {
			variant.stop();
			server = AppHost.startServer();
		}
	}

	@Test
	public void liftReportWithAnUnreadableUpdateTimeStillListsTheLiftsWithoutADate() throws Exception {
		server.stop();
		ResortServer variant = serveVariant("feeds/liftstatus.xml",
				"updated=\"2026-12-17T07:15:00-08:00\"", "updated=\"12/17/2026 07:15\"");
		try {
			Activity home = openSnowReport();
			AppHost.tap(home, "Lifts");
			List<String> texts = AppHost.visibleTexts(home);
			assertTrue(texts.toString(), after(texts, "Open lifts").contains("Summit Express"));
			assertTrue(texts.toString(), texts.contains("Last updated "));
		} finally {
			variant.stop();
			server = AppHost.startServer();
		}
	}

	@Test
	public void unreachableFeedsLeaveTheReportEmptyAndSayNoWebCams() throws Exception {
		// The app starts while the server is up, and the server stops before the bar opens, so the
		// bar's feed requests find nothing.
		Activity home = AppHost.start();
		server.stop();
		try {
			AppHost.tap(home, "Menu");
			AppHost.tap(home, "Snow Report");
			AppHost.idle(100);
			List<String> texts = AppHost.visibleTexts(home);
			assertFalse(texts.toString(), texts.contains("42 cm"));
			AppHost.tap(home, "Lifts");
			assertFalse(AppHost.visibleTexts(home).contains("Open lifts"));
			AppHost.tap(home, "Web Cams");
			assertTrue(AppHost.visibleTexts(home).contains("No web cams available"));
		} finally {
			// No variant runs in this test, so only the shared server is started again.
			server = AppHost.startServer();
		}
	}
}
