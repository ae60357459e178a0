package com.pelvivio.rtp.livepasslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.dalnetix.pelmeno.android.AdLiveBar;
import com.dalnetix.pelmeno.android.livebar.adbar.HTML5WebView;

/**
 * The ad bar (className AdBarViewController): the page at the bar's adBarURL, served by the
 * stand-in, with back, forward and refresh. Robolectric's WebView renders nothing, so the test
 * plays the device's web engine: it fetches the page the view was told to load and reports the
 * drawn page (onNewPicture) to the bar. (Its history keeps no pages ahead, so forward is only
 * seen unlit.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdBarJobsTest extends WithResortServer {

	private static final String AD_PAGE = "http://localhost:8080/ads/index.html";

	@Test
	public void adBarShowsServedPageWithBackForwardAndRefresh() throws Exception {
		Activity home = AppHost.start();
		AppHost.tap(home, "Deals of the Day");
		HTML5WebView web = AppHost.find(home, HTML5WebView.class);
		assertNotNull("no ad page shown", web);
		AdLiveBar bar = ancestor(web, AdLiveBar.class);
		ImageButton back = (ImageButton) bar.findViewById(R.id.buttonNavigateBack);
		ImageButton forward = (ImageButton) bar.findViewById(R.id.buttonNavigateForward);
		ImageButton refresh = (ImageButton) bar.findViewById(R.id.buttonRefresh);

		// the bar loads its adBarURL; the served page is drawn, nothing to go back to yet
		assertEquals(AD_PAGE, shadowOf(web).getLastLoadedUrl());
		assertTrue(render(bar, web).contains("<h1>Deals of the Day</h1>"));
		assertFalse(web.canGoBack());
		assertTrue(refresh.isEnabled());
		assertEquals(icon(home, R.drawable.adbar_icon_arrow_left_gray), icon(back));
		assertEquals(icon(home, R.drawable.adbar_icon_arrow_right_gray), icon(forward));
		assertEquals(View.GONE, bar.findViewById(R.id.progressBarAdLiveBarWebView).getVisibility());

		// the person follows the page's link: back lights up and goes back to the deals
		web.loadUrl("http://localhost:8080/ads/lift-deal.html");
		assertTrue(render(bar, web).contains("<h1>Lift deal</h1>"));
		assertEquals(icon(home, R.drawable.adbar_icon_arrow_left_white), icon(back));
		back.performClick();
		AppHost.idle(2);
		assertEquals(AD_PAGE, web.getUrl());
		assertTrue(render(bar, web).contains("<h1>Deals of the Day</h1>"));
		assertEquals(icon(home, R.drawable.adbar_icon_arrow_left_gray), icon(back));

		refresh.performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
	}

	/**
	 * As the web engine: loads the page the view shows from the server, keeps it in the view's
	 * history and reports it drawn.
	 */
	private static String render(AdLiveBar bar, WebView web) throws Exception {
		String url = web.getUrl();
		WebBackForwardList history = web.copyBackForwardList();
		if (history.getSize() == 0 || !url.equals(history.getCurrentItem().getUrl())) {
			shadowOf(web).pushEntryToHistory(url);
		}
		InputStream in = new URL(url).openStream();
		try {
			String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			bar.onNewPicture(web, null);
			if (web.copyBackForwardList().getSize() == 0) {
				// a device's clearHistory keeps the page shown
				shadowOf(web).pushEntryToHistory(url);
			}
			return page;
		} finally {
			in.close();
		}
	}

	private static int icon(Activity activity, int drawable) {
		return ((BitmapDrawable) activity.getResources().getDrawable(drawable)).getBitmap().getPixel(4, 4);
	}

	private static int icon(ImageButton button) {
		return ((BitmapDrawable) button.getDrawable()).getBitmap().getPixel(4, 4);
	}

	private static <T> T ancestor(View view, Class<T> type) {
		while (view != null && !type.isInstance(view)) {
			view = view.getParent() instanceof View ? (View) view.getParent() : null;
		}
		assertNotNull(view);
		return type.cast(view);
	}
}
