/*
 * End-to-end Robolectric tests that drive the app from its home screen through AppHost against the
 * local resort server from WithResortServer, checking the Facebook and Twitter screens by the
 * texts they show. Each test starts from the static state that freshProcess resets. The helpers
 * poll in bounded loops, calling AppHost.idle between checks, rather than waiting a fixed time.
 * signInOnTwitterPage does the WebView's work: it fetches the sign-in page and posts its form over
 * HTTP, then hands the redirect to the screen's WebViewClient. Dialog checks read the latest
 * AlertDialog that Robolectric recorded.
 */
package com.pelvivio.rtp.livepasslibrary.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TabHost;
import android.widget.EditText;

import com.facebook.Session;
import com.pelvivio.rtp.livepasslibrary.AppHost;
import com.dalnetix.pelmeno.android.social.FacebookMyFeedActivity;
import com.dalnetix.pelmeno.android.social.FacebookPostActivity;
import com.dalnetix.pelmeno.android.social.SocialDetailViewActivity;
import com.dalnetix.pelmeno.android.social.SocialPost;
import com.dalnetix.pelmeno.android.social.SocialTab;
import com.dalnetix.pelmeno.android.social.TwitterMyFeedActivity;
import com.dalnetix.pelmeno.android.social.TwitterParser;
import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.WithResortServer;
import com.pelvivio.rtp.livepasslibrary.settings.FacebookController;

/**
 * The Facebook and Twitter jobs, run from the start as a person would: the home tiles, the
 * resort's feeds, a post's detail, signing in, my feed, posting a status and a tweet, following
 * the resort, and the Social settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest extends WithResortServer {

	/** A new app process: no Facebook session or user, no Twitter controller yet. */
	@Before
	public void freshProcess() throws Exception {
		// The active session is held in a static field, so a session opened by one test would
		// otherwise still be open in the next.
		Session.setActiveSession(null);
		FacebookController.sharedInstance().setUser(null);
		// Clears the static mInstance field by reflection; Field.set accepts a null target here
		// only because the field is static.
		java.lang.reflect.Field controller = com.dalnetix.pelmeno.android.twitter.TwitterController.class.getDeclaredField("mInstance");
		controller.setAccessible(true);
		controller.set(null, null);
		// Puts HomeFragment's static isFirst flag back to true, as a new process would have it.
		java.lang.reflect.Field first = com.pelvivio.rtp.livepasslibrary.fragments.livebars.HomeFragment.class.getDeclaredField("isFirst");
		first.setAccessible(true);
		first.set(null, true);
	}

	@Test
	public void facebookTileAndBarShowTheResortPagePostsAndAPostsDetail() {
		Activity home = AppHost.start();
		// The tile text appears only after loading, so the test waits first; assertOnTile would
		// otherwise get a null view and fail on it.
		waitFor(home, "Fresh snow overnight: 25 cm on the upper mountain and all lifts open.");
		assertOnTile(home, "Fresh snow overnight: 25 cm on the upper mountain and all lifts open.");

		AppHost.tap(home, "Facebook");
		waitFor(home, "Night skiing on the Lower Bowl this Friday from 5 to 9 pm.");
		List<String> texts = AppHost.visibleTexts(home);
		AppHost.print("Facebook", texts);
		assertTrue(texts.toString(), texts.contains("Fresh snow overnight: 25 cm on the upper mountain and all lifts open."));
		assertTrue(texts.toString(), texts.contains("Likes: 87"));
		// the page's header: its name and likes; the Post button has room to be tapped
		int likes = texts.indexOf("98,765");
		// indexOf gives -1 when the count is missing and 0 when it comes first, so requiring more
		// than 0 keeps get(likes - 1) in range.
		assertTrue(texts.toString(), likes > 0);
		assertEquals("ResortX", texts.get(likes - 1));
		assertEquals("Likes", texts.get(likes + 1));
		// A height above zero means the button was laid out with room.
		assertTrue(home.findViewById(R.id.postButton).getHeight() > 0);
		// the page's own posts only, not a visitor's
		assertFalse(texts.toString(), texts.contains("Best powder day of the season, see you at the Summit Express!"));

		// Tapping the post's text opens its detail on the same activity.
		AppHost.tap(home, "Night skiing on the Lower Bowl this Friday from 5 to 9 pm.");
		texts = AppHost.visibleTexts(home);
		AppHost.print("Facebook post", texts);
		// the detail of that post alone, titled with the page's display name
		assertTrue(texts.toString(), texts.contains("ResortX"));
		assertFalse(texts.toString(), texts.contains("Fresh snow overnight: 25 cm on the upper mountain and all lifts open."));
		assertTrue(texts.toString(), texts.contains("Night skiing on the Lower Bowl this Friday from 5 to 9 pm."));
		assertTrue(texts.toString(), texts.contains("Night skiing"));
		assertTrue(texts.toString(), texts.contains("Friday evenings all season"));
		assertTrue(texts.toString(), texts.contains("Likes: 87"));
	}

	/** The tile's text has room and lies on the tile's background, inside its border. */
	private static void assertOnTile(Activity home, String text) {
		View view = AppHost.find(home, text);
		View tile = view;
		// findViewById also matches the view itself, so the loop stops at the first ancestor whose
		// subtree holds the background; with no such ancestor it climbs past the root and ends in
		// an exception.
		while (tile.findViewById(R.id.contentBackground) == null) {
			tile = (View) tile.getParent();
		}
		View background = tile.findViewById(R.id.contentBackground);
		int[] at = new int[2];
		int[] behind = new int[2];
		view.getLocationOnScreen(at);
		background.getLocationOnScreen(behind);
		// Only the vertical bounds are checked: with the background at y=100 and 200 tall, a
		// 40-tall text at y=150 passes (190 ≤ 300), while at y=280 it fails (320 > 300).
		assertTrue(text, view.getHeight() > 0 && at[1] >= behind[1]
				&& at[1] + view.getHeight() <= behind[1] + background.getHeight());
	}

	@Test
	public void facebookSignInShowsMyFeedAndAStatusPostReachesIt() {
		Activity home = AppHost.start();
		AppHost.tap(home, "Facebook");
		// posting needs a signed-in user
		AppHost.tap(home, "Post");
		// The message must match the string resource exactly, so a change to that text breaks this
		// check.
		assertEquals(home.getString(R.string.social_signin_message), dialogMessage());

		selectTab(home, "My Feed");
		List<String> texts = AppHost.visibleTexts(home);
		assertTrue(texts.toString(), texts.contains("Please sign in to Facebook first."));
		AppHost.tap(home, "Log in with Facebook");
		// Signing in loads the user's feed later, so the test waits for one of its posts.
		waitFor(home, "First chair of the day with Sam!");

		AppHost.tap(home, "Post");
		AppHost.tap(home, "Share");
		// Sharing empty text is refused with a validation dialog, and no post is sent.
		assertEquals("Content should not empty", dialogMessage());
		((EditText) home.findViewById(R.id.statusMessage)).setText("Lunch at the summit hut");
		AppHost.tap(home, "Share");
		// The success dialog appears only after the post is answered, so the test polls for it.
		waitForDialog("Your status has published successful");
		clickDialog(DialogInterface.BUTTON_POSITIVE);

		// The test leaves My Feed and comes back so that the feed is shown again and must now hold
		// the new status.
		selectTab(home, "Resort");
		selectTab(home, "My Feed");
		waitFor(home, "Lunch at the summit hut");
		AppHost.print("My Feed", AppHost.visibleTexts(home));
	}

	@Test
	public void twitterTileFeedSignInTimelineFollowAndTweet() throws Exception {
		Activity home = AppHost.start();
		waitFor(home, "25 cm of fresh snow overnight, all lifts spinning today!");
		assertOnTile(home, "25 cm of fresh snow overnight, all lifts spinning today!");
		assertOnTile(home, "Twitter");

		AppHost.tap(home, "Twitter");
		waitFor(home, "Night skiing on the Lower Bowl this Friday, 5 to 9 pm.");
		// The Follow offer is absent while no one is signed in to Twitter.
		assertFalse(AppHost.visibleTexts(home).contains("Follow"));
		AppHost.tap(home, "Tweet");
		assertEquals("Please sign in to Twitter first.", dialogMessage());

		selectTab(home, "My Feed");
		AppHost.tap(home, "Sign in with Twitter");
		signInOnTwitterPage(home, "samskier", "powder");
		// the timeline of the account and those it follows, newest first
		waitFor(home, "Meeting @samskier at the Summit Express at 9.");
		assertTrue(AppHost.visibleTexts(home).contains("Pat Pal"));

		// opened again signed in, the bar offers to follow the resort; following hides the offer
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppHost.idle(50);
		AppHost.tap(home, "Twitter");
		waitFor(home, "Follow");
		AppHost.tap(home, "Follow");
		// Following is answered asynchronously; the loop polls up to 100 times for the button to
		// go before the assertion.
		for (int i = 0; i < 100 && AppHost.find(home, "Follow") != null; i++) {
			AppHost.idle(5);
		}
		assertFalse(AppHost.visibleTexts(home).contains("Follow"));

		AppHost.tap(home, "Tweet");
		AppHost.tap(home, "Share");
		assertEquals("Content should not empty", dialogMessage());
		((EditText) home.findViewById(R.id.statusMessage)).setText("Riding the Summit Express");
		AppHost.tap(home, "Share");
		waitForDialog("Your tweet has published successful");
		clickDialog(DialogInterface.BUTTON_POSITIVE);

		// the timeline, pulled again, shows the tweet and the followed resort's tweets
		selectTab(home, "My Feed");
		// The timeline is fetched again, so it includes the new tweet and the tweets of the
		// followed resort.
		pullToRefresh(home);
		waitFor(home, "Riding the Summit Express");
		AppHost.scrollTo(home, "Riding the Summit Express", 1);
		assertTrue(AppHost.visibleTexts(home).toString(), AppHost.visibleTexts(home).contains("25 cm of fresh snow overnight, all lifts spinning today!"));
	}

	@Test
	public void socialSettingsSignInAndOutOfEach() throws Exception {
		Activity home = AppHost.start();
		AppHost.tap(home, "Menu");
		// Settings is at the end of the menu, so the menu is scrolled until it is visible.
		AppHost.scrollToEnd(home, "Home");
		AppHost.tap(home, "Settings");
		AppHost.tap(home, "Social");
		List<String> texts = AppHost.visibleTexts(home);
		AppHost.print("Social settings", texts);
		assertTrue(texts.toString(), texts.contains("Please sign in twitter first."));

		AppHost.tap(home, "Log in with Facebook");
		waitFor(home, "Signed in as Sam Skier");
		AppHost.tap(home, "Log out");
		// The log-out takes effect only after the main looper runs, hence the idle before the
		// checks.
		AppHost.idle(20);
		assertFalse(AppHost.visibleTexts(home).contains("Signed in as Sam Skier"));
		assertTrue(AppHost.visibleTexts(home).contains("Log in with Facebook"));

		// a wrong password leaves the person on the sign-in page, signed out
		AppHost.tap(home, "Log In");
		// A wrong password gives no redirect, so the helper returns false and the screen stays
		// signed out.
		assertFalse(signInOnTwitterPage(home, "samskier", "wrong"));
		assertTrue(AppHost.visibleTexts(home).contains("Please sign in twitter first."));
		assertTrue(signInOnTwitterPage(home, "samskier", "powder"));
		waitFor(home, "Signed in as Sam Skier");
		AppHost.tap(home, "Log Out");
		waitFor(home, "Please sign in twitter first.");
		assertTrue(AppHost.visibleTexts(home).contains("Log In"));
	}

	@Test
	public void oldSocialScreensOpen() {
		AppHost.start();
		// setup() takes the activity through create, start and resume, so its layout is in place
		// for findViewById.
		Activity myFeed = Robolectric.buildActivity(FacebookMyFeedActivity.class).setup().get();
		assertNotNull(myFeed.findViewById(R.id.social_posts_listview));
		assertNotNull(Robolectric.buildActivity(TwitterMyFeedActivity.class).setup().get().findViewById(R.id.social_posts_listview));

		Intent post = new Intent().putExtra(FacebookPostActivity.EXTRA_TEXT, "My day at ResortX");
		Activity postScreen = Robolectric.buildActivity(FacebookPostActivity.class, post).setup().get();
		assertTrue(AppHost.visibleTexts(postScreen).toString(), AppHost.visibleTexts(postScreen).contains("My day at ResortX"));

		// The parser gets an RSS string with one item, and get(0) takes its post, whose title
		// "Lifts open" the detail screen must show.
		SocialPost tweet = new TwitterParser(myFeed, null).getPosts("<rss><channel><item><title>Lifts open</title>"
				+ "<pubDate>Fri Jan 31 07:30:00 +0000 2014</pubDate><guid>http://x/statuses/7</guid></item></channel></rss>").get(0);
		Intent detail = new Intent().putExtra(SocialDetailViewActivity.SOCIAL_POST, tweet);
		Activity detailScreen = Robolectric.buildActivity(SocialDetailViewActivity.class, detail).setup().get();
		assertTrue(AppHost.visibleTexts(detailScreen).toString(), AppHost.visibleTexts(detailScreen).contains("Lifts open"));

		SocialTab tab = new SocialTab(myFeed);
		assertNotNull(tab.findViewById(R.id.settingsFbButton));
		assertNotNull(com.dalnetix.pelmeno.android.facebook.FacebookController.getInstance().getFacebook());
	}

	@Test
	public void aDayPostedToFacebookReachesTheFeedAndAFailedPostKeepsItsComment() throws Exception {
		AppHost.start();
		Intent post = new Intent().putExtra(FacebookPostActivity.EXTRA_TEXT, "My day at ResortX");
		Activity screen = Robolectric.buildActivity(FacebookPostActivity.class, post).setup().get();
		AppHost.tap(screen, "Log in to Facebook");
		AppHost.idle(5);
		// Toasts from the sign-in are cleared, so only a toast raised by the failed Send is
		// counted below.
		ShadowToast.reset();
		EditText comment = (EditText) screen.findViewById(R.id.editText1);
		comment.setText("Great snow");

		// With the server stopped, Send must fail, show a toast, and leave both the screen and its
		// comment as they were.
		server.stop();
		AppHost.tap(screen, "Send");
		// Polls up to 200 times for the error toast.
		for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
			AppHost.idle(1);
		}
		assertNotNull("no error shown", ShadowToast.getLatestToast());
		assertFalse(screen.isFinishing());
		assertEquals("Great snow", comment.getText().toString());

		// The restarted server is stored back in the inherited field, so later code uses the
		// server that is running.
		server = AppHost.startServer();
		AppHost.tap(screen, "Send");
		// The screen finishes itself once the post succeeds; the loop polls up to 200 times for
		// that.
		for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
			AppHost.idle(1);
		}
		assertTrue(screen.isFinishing());
		// The home feed is read straight from the server with the session's access token, to prove
		// the comment reached it.
		String feed = read((HttpURLConnection) new URL("http://localhost:" + AppHost.PORT + "/graph/me/home?access_token="
				+ com.dalnetix.pelmeno.android.facebook.FacebookController.getInstance().getFacebook().getAccessToken()).openConnection());
		assertTrue(feed, feed.contains("Great snow"));
	}

	// --- helpers ---

	/**
	 * Plays the WebView's part on the Twitter sign-in page that the screen loaded: shows the page,
	 * then submits its form with the account typed in and hands the page's redirect to the
	 * screen's WebViewClient. True when the page redirected (signed in).
	 */
	public static boolean signInOnTwitterPage(Activity activity, String account, String password) throws Exception {
		WebView webView = (WebView) activity.findViewById(R.id.oauthWebview);
		String url = null;
		// The screen loads the sign-in page asynchronously. Robolectric's WebView only records the
		// URL it was told to load, so the helper polls for that.
		for (int i = 0; i < 100 && url == null; i++) {
			AppHost.idle(5);
			url = shadowOf(webView).getLastLoadedUrl();
		}
		assertNotNull("no sign-in page loaded", url);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// Robolectric's WebView loads nothing, so the page is fetched over HTTP to check that it
		// is the password form.
		String page = read((HttpURLConnection) new URL(url).openConnection());
		// The client is told the page finished, as a real WebView would tell it.
		client.onPageFinished(webView, url);
		assertTrue(page, page.contains("session[password]"));
		// Takes everything after the first "oauth_token=" to the end of the URL;
		// "...authenticate?oauth_token=abc" gives "abc".
		String token = url.substring(url.indexOf("oauth_token=") + "oauth_token=".length());

		// Resolving the absolute path against the page URL keeps the same host and port.
		HttpURLConnection submit = (HttpURLConnection) new URL(new URL(url), "/twitter/oauth/authenticate").openConnection();
		// Redirects are not followed, so the Location header that marks a successful sign-in can
		// be read.
		submit.setInstanceFollowRedirects(false);
		submit.setDoOutput(true);
		// The brackets in the field names are sent percent-encoded (%5B, %5D); the account and
		// password are sent as given.
		submit.getOutputStream().write(("oauth_token=" + token + "&session%5Busername_or_email%5D=" + account
				+ "&session%5Bpassword%5D=" + password).getBytes("UTF-8"));
		// Reading a header sends the request and waits for the answer.
		String location = submit.getHeaderField("Location");
		read(submit);
		// With no redirect the sign-in failed; the form page is reported finished again, as the
		// WebView would show it, and false is returned.
		if (location == null) {
			client.onPageFinished(webView, submit.getURL().toString());
			AppHost.idle(20);
			return false;
		}
		// When the client does not take over the redirect, the helper loads it into the WebView,
		// as a WebView would.
		if (!client.shouldOverrideUrlLoading(webView, location)) {
			webView.loadUrl(location);
		}
		AppHost.idle(50);
		return true;
	}

	private static String read(HttpURLConnection connection) throws Exception {
		// For a status of 400 or more, getInputStream throws, so the body is read from the error
		// stream instead.
		java.io.InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
		return new String(in.readAllBytes(), "UTF-8");
	}

	/** Pulls the shown posts list down, as a person does to refresh it. */
	private static void pullToRefresh(Activity activity) {
		View list = activity.findViewById(R.id.social_posts_listview);
		long time = android.os.SystemClock.uptimeMillis();
		// The touch goes down at y=10 and moves to 60, 110, then 1500, a drag of 1490 px downward.
		float[] ys = { 10, 60, 110, 1500 };
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			// Moves are stamped 10, 20 and 30 ms after the down event, and the up comes at 50 ms.
			list.dispatchTouchEvent(MotionEvent.obtain(time, time + 10 * i, MotionEvent.ACTION_MOVE, 50, ys[i], 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 50, ys[ys.length - 1], 0));
		AppHost.idle(50);
	}

	/** Selects the tab shown with that title, as a tap on it does. */
	private static void selectTab(Activity activity, String title) {
		AppHost.tap(activity, title);
	}

	private static void waitFor(Activity activity, String text) {
		// Polls up to 100 times; the failure message lists every visible text, to show what was on
		// screen instead.
		for (int i = 0; i < 100 && AppHost.find(activity, text) == null; i++) {
			AppHost.idle(5);
		}
		assertNotNull(text + " not shown in " + AppHost.visibleTexts(activity), AppHost.find(activity, text));
	}

	private static String dialogMessage() {
		// The latest AlertDialog is returned even after it was dismissed, so callers check the
		// dialog that just appeared.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog shown", dialog);
		return shadowOf(dialog).getMessage().toString();
	}

	public static void waitForDialog(String message) {
		for (int i = 0; i < 100; i++) {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// String.valueOf turns a null message into "null", so the comparison never throws.
			if (dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()))) {
				return;
			}
			AppHost.idle(5);
		}
		// On timeout this fails with the expected and actual messages, or with "no dialog shown".
		assertEquals(message, dialogMessage());
	}

	private static void clickDialog(int which) {
		// The idle lets the button's click handler and any dismissal run before the test goes on.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		AppHost.idle(20);
	}
}
