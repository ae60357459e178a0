package com.pelvivio.rtp.livepasslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalnetix.pelmeno.android.LoginInfoActivity;
import com.dalnetix.pelmeno.android.PelmeNo;
import com.dalnetix.pelmeno.android.RegisterAccountActivity;
import com.dalnetix.pelmeno.android.settings.RTPConfigSettings;
import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;
import com.pelvivio.rtp.livepasslibrary.fragments.livebars.SignInFragmentActivity;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;

/**
 * Sign in, create account, my account with its passes, and sign out, from the app's start against
 * the servers' stand-in (accounts and passes in stubs/server/data/soap).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest extends WithResortServer {

	@Before
	@After
	public void guest() {
		// the app's state outlives one test in this host: each test, and the next class, starts as
		// a guest, as after install
		if (PelmeNoCache.sharedCache().isLoggedIn()) {
			PelmeNoCache.sharedCache().logOut();
		}
	}

	/** Opens the sign-in screen from the menu; home stops behind it, as on a device. */
	private static Activity openSignIn(HomeFragmentActivity home) {
		AppHost.tap(home, "Menu");
		AppHost.tap(home, "Sign in");
		Activity signIn = AppHost.next(home);
		assertTrue(signIn instanceof SignInFragmentActivity);
		Instrumentation in = new Instrumentation();
		in.callActivityOnPause(home);
		in.callActivityOnStop(home);
		return signIn;
	}

	/** The finished sign-in screen hands its result back to home, which comes to the front again. */
	private static void backTo(HomeFragmentActivity home, Activity child) {
		assertTrue("still on " + child, child.isFinishing());
		Instrumentation in = new Instrumentation();
		in.callActivityOnRestart(home);
		in.callActivityOnStart(home);
		shadowOf(home).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		in.callActivityOnResume(home);
		AppHost.idle(100);
	}

	private static void type(Activity signIn, String user, String password) {
		((EditText) signIn.findViewById(R.id.loginusername)).setText(user);
		((EditText) signIn.findViewById(R.id.loginpassword)).setText(password);
		AppHost.tap(signIn, "Sign In");
		AppHost.idle(100);
	}

	/** From the start to the account bar of the signed-in demo customer. */
	private static HomeFragmentActivity signedIn() {
		HomeFragmentActivity home = AppHost.start();
		AppHost.signIn(home, "anna", "powder1");
		return home;
	}

	private static void save(Activity activity, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		AppHost.save(activity, name);
	}

	@Test
	public void signInSwitchesToTheSignedInSetAndOpensTheAccount() throws Exception {
		HomeFragmentActivity home = AppHost.start();
		Activity signIn = openSignIn(home);
		type(signIn, "anna", "powder1");
		assertEquals(SignInFragmentActivity.RESULT_CODE_LOGIN_SUCCESS, shadowOf(signIn).getResultCode());
		backTo(home, signIn);

		// result 101 opens the account bar with the customer the stand-in knows for this account
		List<String> texts = AppHost.visibleTexts(home);
		AppHost.print("account", texts);
		save(home, "account");
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Anna", "Berg", "Total Days: 4", "Sign Out")));
		// one sign-in for both generations: the old shop code sees the same signed-in user
		assertTrue(PelmeNo.getInstance().isLoggedIn());
		assertEquals(Integer.valueOf(1001), PelmeNo.getInstance().getCurrentUser().getCustomerId());

		// the menu and the tiles are the signed-in set
		AppHost.up(home);
		texts = AppHost.visibleTexts(home);
		assertTrue(texts.toString(), texts.contains("My Account"));
		assertFalse(texts.toString(), texts.contains("Buy Tickets"));
		AppHost.tap(home, "Menu");
		texts = AppHost.visibleTexts(home);
		assertFalse(texts.toString(), texts.contains("Sign in"));
		AppHost.scrollToEnd(home, "Home");
		assertTrue(AppHost.visibleTexts(home).toString(), AppHost.visibleTexts(home).contains("My Account"));
	}

	@Test
	public void refusedSignInShowsTheAppsMessages() {
		HomeFragmentActivity home = AppHost.start();
		Activity signIn = openSignIn(home);

		// an empty field: nothing is sent and the screen stays
		type(signIn, "anna", "");
		assertFalse(signIn.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// a wrong password: the stand-in refuses it and the app says so
		type(signIn, "anna", "wrong");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(alert);
		assertEquals("Username or Password incorrect. Please try again.", shadowOf(alert).getMessage().toString());
		assertEquals("Sign In Fail", shadowOf(alert).getTitle().toString());
		assertFalse(signIn.isFinishing());
		assertFalse(PelmeNoCache.sharedCache().isLoggedIn());

		// an account the stand-in does not list is refused the same way
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		type(signIn, "nobody", "powder1");
		assertEquals("Username or Password incorrect. Please try again.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(PelmeNo.getInstance().isLoggedIn());
	}

	@Test
	public void infoAndCreateAccountOpenTheAccountPage() throws Exception {
		HomeFragmentActivity home = AppHost.start();
		Activity signIn = openSignIn(home);

		// the info button: the sign-in info, whose link opens the account page in a web view
		signIn.findViewById(R.id.buttonInfo).performClick();
		AppHost.idle(20);
		Activity info = AppHost.next(signIn);
		assertTrue(info instanceof LoginInfoActivity);
		AppHost.print("info", AppHost.visibleTexts(info));
		AppHost.tap(info, "No account yet? Create one");
		Activity register = AppHost.next(info);
		assertTrue(register instanceof RegisterAccountActivity);
		WebView page = (WebView) register.findViewById(R.id.webview);
		assertEquals("http://localhost:8080/account/create.html", shadowOf(page).getLastLoadedUrl());

		// the create-account button: the same page inside the sign-in screen; a new account
		// coming back from it is signed in at once
		AppHost.tap(signIn, "Create Account");
		WebView inline = (WebView) signIn.findViewById(R.id.webview);
		assertEquals("http://localhost:8080/account/create.html", shadowOf(inline).getLastLoadedUrl());
		String result = "{\"Username\":\"anna\",\"Password\":\"powder1\",\"Result\":\"Success\",\"IpCode\":\"\",\"Message\":\"\"}";
		shadowOf(inline).getWebViewClient().shouldOverrideUrlLoading(inline,
				"http://localhost:8080/account/done.html?result=" + android.net.Uri.encode(result));
		AppHost.idle(150);
		assertEquals(SignInFragmentActivity.RESULT_CODE_LOGIN_SUCCESS, shadowOf(signIn).getResultCode());
		assertTrue(PelmeNoCache.sharedCache().isLoggedIn());
	}

	@Test
	public void myAccountSplitsPassesAndShowsADetailWithScans() throws Exception {
		HomeFragmentActivity home = signedIn();

		// the photo and the card's barcode come from the image service
		AppHost.idle(50);
		ImageView photo = (ImageView) home.findViewById(R.id.userPhotoView);
		assertEquals(60, photo.getDrawable().getIntrinsicWidth());
		ImageView barcode = (ImageView) home.findViewById(R.id.barcode);
		assertNotNull(barcode.getDrawable());
		assertTrue(AppHost.visibleTexts(home).contains("RX1001PM"));

		// active: the season pass; expired: the pass past its day and the refunded one
		List<String> texts = AppHost.visibleTexts(home);
		assertTrue(texts.toString(), texts.contains("Adult Unlimited"));
		assertFalse(texts.toString(), texts.contains("5-Day Pass"));
		assertFalse(texts.toString(), texts.contains("Spring Pass"));
		AppHost.tap(home, "Expired");
		texts = AppHost.visibleTexts(home);
		AppHost.print("expired", texts);
		save(home, "account_expired");
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("5-Day Pass", "Spring Pass")));
		assertFalse(texts.toString(), texts.contains("Adult Unlimited"));

		// the pass detail: dates, barcode and what the scans add up to
		AppHost.tap(home, "5-Day Pass");
		AppHost.idle(100);
		texts = AppHost.visibleTexts(home);
		AppHost.print("pass", texts);
		save(home, "pass");
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Start Date: 01/10/2014", "Expires: 04/30/2014",
				"RX1001PM", "Days Skied: 2", "Days Allowed: 5", "Days Left: 3", "First Day: 01/11/2014",
				"Last Day: 01/12/2014")));

		// its scan history, a day a row and every scan
		AppHost.tap(home, "Daily Scan History");
		AppHost.idle(100);
		texts = AppHost.visibleTexts(home);
		AppHost.print("daily scans", texts);
		save(home, "daily_scans");
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("1/11/14 Gondola", "1/12/14 Gondola")));
		AppHost.up(home);
		AppHost.tap(home, "All Scans");
		AppHost.idle(100);
		texts = AppHost.visibleTexts(home);
		AppHost.print("all scans", texts);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("1/11/14 9:05 AM Gondola",
				"1/11/14 11:40 AM Summit Express", "1/12/14 10:15 AM Gondola")));
	}

	@Test
	public void signOutGoesBackToTheGuestSet() {
		HomeFragmentActivity home = signedIn();
		AppHost.tap(home, "Sign Out");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to sign out?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(50);

		List<String> texts = AppHost.visibleTexts(home);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("GUEST", "PASS", "Sign In")));
		assertFalse(PelmeNo.getInstance().isLoggedIn());
		AppHost.up(home);
		texts = AppHost.visibleTexts(home);
		assertTrue(texts.toString(), texts.contains("Buy Tickets"));
		assertFalse(texts.toString(), texts.contains("My Account"));
		AppHost.tap(home, "Menu");
		texts = AppHost.visibleTexts(home);
		assertTrue(texts.toString(), texts.contains("Sign in"));
		assertFalse(texts.toString(), texts.contains("My Account"));
	}

	@Test
	public void settingsServiceAnswersTheConfigurationAfterTheSettingsLoad() {
		AppHost.start();
		AppHost.idle(50);
		// the stand-in's value, not the app's built-in default
		assertEquals("Resort Charge", RTPConfigSettings.getInstance().getStoredValueConsumerDescription());
		assertEquals("CAD", RTPConfigSettings.getInstance().getHomeCurrencyText());
	}
}
