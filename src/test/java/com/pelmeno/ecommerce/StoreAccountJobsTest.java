package com.pelmeno.ecommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.pelmeno.ecommerce.activity.AccessHistoryActivity;
import com.pelmeno.ecommerce.activity.TransactionHistoryActivity;
import com.pelmeno.ecommerce.activity.payment.StoredValueCreditCardPaymentActivity;
import com.pelvivio.rtp.livepasslibrary.AppHost;
import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.WithResortServer;
import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;

import stubs.server.ResortServer;
import stubs.server.SoapService;

/**
 * RFID reload, stored value and purchase history from the app's start against the servers'
 * stand-in (cards, reload products, passes, scans and resort charges in stubs/server/data/soap).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreAccountJobsTest extends WithResortServer {

	@Before
	@After
	public void guestAndUnpaid() {
		// the app's state outlives one test in this host: each test starts as a guest, as after
		// install, and billing as the stand-in starts it
		if (PelmeNoCache.sharedCache().isLoggedIn()) {
			PelmeNoCache.sharedCache().logOut();
		}
		SoapService.paid = false;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** From the start, signed in as the demo customer, to the user's store bar. */
	static HomeFragmentActivity store() {
		HomeFragmentActivity home = AppHost.start();
		AppHost.signIn(home, "anna", "powder1");
		// from the account bar back home (the action bar's up button), then the menu's store
		AppHost.up(home);
		AppHost.tap(home, "Menu");
		AppHost.scrollToEnd(home, "Home");
		AppHost.tap(home, "Store");
		AppHost.runStartedServices();
		AppHost.idle(50);
		return home;
	}

	private static AlertDialog dialog(String title) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("no dialog", dialog != null && dialog.isShowing());
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	@Test
	public void guestReloadsACardWithOneOfItsProductsAndIsDeclined() throws Exception {
		HomeFragmentActivity home = AppHost.start();
		AppHost.tap(home, "Buy Tickets");
		AppHost.tap(home, "Reload Card");

		// a card nobody holds: the app's error with the service's word
		type(home, R.id.rfid_txt, "E2009999");
		AppHost.tap(home, "Look Up");
		AlertDialog refused = dialog("Card lookup failed for E2009999");
		assertEquals("No card with RFID E2009999 is known.", shadowOf(refused).getMessage().toString());
		refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// the demo customer's card (RetrieveIpCode), then its reload products (GetRfidProducts)
		type(home, R.id.rfid_txt, "E2001001");
		AppHost.tap(home, "Look Up");
		AlertDialog found = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Card E2001001 found. Reload it?", shadowOf(found).getMessage().toString());
		found.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(20);
		AppHost.runStartedServices();
		AppHost.idle(50);
		List<String> texts = AppHost.visibleTexts(home);
		AppHost.print("reload products", texts);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Today", "Reload: Adult 1-Day Lift Ticket", "$79.00",
				"Reload: Adult 4 of 7 Days", "$299.00")));
		assertFalse(texts.toString(), texts.contains("Adult 1-Day Lift Ticket"));

		// a reload product of the card's kind into the cart (AddProduct), then payment: declined
		StoreJobsTest.tapRow(home, "Reload: Adult 1-Day Lift Ticket");
		texts = AppHost.visibleTexts(home);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Purchase Summary", "$79.00", "$0.00")));
		AppHost.tap(home, "Credit card");
		// no release for a reload: the guest's own names on the form
		type(home, R.id.guest_first_name, "Gus");
		type(home, R.id.guest_last_name, "Guest");
		StoreJobsTest.typeCard(home, "4111111111111111");
		AppHost.tap(home, "Complete Purchase");
		assertEquals("Purchase failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		String payment = SoapService.payments.get(SoapService.payments.size() - 1);
		assertTrue(payment, payment.startsWith("DECLINED CompleteProductPurchaseWithCustomerReturn")
				&& payment.endsWith("not authorized for $79.00."));
	}

	@Test
	public void storedValueReachesPaymentAndIsDeclinedUnlessPaid() throws Exception {
		HomeFragmentActivity home = store();
		AppHost.tap(home, "Stored Value");
		assertTrue(AppHost.visibleTexts(home).toString(), AppHost.visibleTexts(home).contains("Resort Charge"));
		// the tab's activity has a window of its own, so its form is found from its label
		View form = (View) AppHost.find(home, "Amount to add").getParent();
		((EditText) form.findViewById(R.id.stored_value_amount)).setText("50");
		AppHost.tap(home, "Credit card");
		Activity payment = AppHost.next(home);
		assertTrue(payment instanceof StoredValueCreditCardPaymentActivity);
		List<String> shown = AppHost.visibleTexts(payment);
		AppHost.print("stored value payment", shown);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Resort Charge", "$50.00", "Anna Berg")));

		type(payment, R.id.card_number, "4111111111111111");
		type(payment, R.id.card_expiration_date, "12/30");
		type(payment, R.id.card_cvv, "123");
		type(payment, R.id.card_post_code, "V0N1B4");
		AppHost.tap(payment, "Complete Purchase");
		AppHost.idle(50);
		AlertDialog declined = dialog("Purchase failed");
		assertEquals(payment.getString(R.string.err_purchase_failed_msg), shadowOf(declined).getMessage().toString());
		declined.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// billing switched to paid by the test: the receipt of what was sent
		SoapService.paid = true;
		AppHost.tap(payment, "Complete Purchase");
		AppHost.idle(50);
		AlertDialog receipt = dialog("Receipt");
		List<String> texts = AppHost.visibleTexts(receipt);
		AppHost.print("receipt", texts);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("$50.00",
				"Resort Charge $50.00 charged to card ending 1111, receipt to anna.berg@example.com")));
	}

	@Test
	public void historyShowsPassesChargesAndScans() throws Exception {
		HomeFragmentActivity home = store();
		AppHost.tap(home, "History");
		List<String> texts = AppHost.visibleTexts(home);
		AppHost.print("purchases", texts);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Adult Unlimited", "Currently active",
				"Adult 5 of 7 days", "Resort Charge Account")));

		// the resort charge account: its charges (RetrieveResortChargeTransactionHistory)
		AppHost.tap(home, "Resort Charge Account");
		Activity charges = AppHost.next(home);
		assertTrue(charges instanceof TransactionHistoryActivity);
		AppHost.idle(50);
		texts = AppHost.visibleTexts(charges);
		AppHost.print("charges", texts);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Transaction History", "Summit Lodge Cafe",
				"12/06/2025", "$14.50", "Base Rental Shop", "$45.00")));

		// an active pass: its scans (the access history services)
		AppHost.tap(home, "Adult Unlimited");
		Activity scans = AppHost.next(home);
		assertTrue(scans instanceof AccessHistoryActivity);
		AppHost.idle(50);
		texts = AppHost.visibleTexts(scans);
		AppHost.print("scans", texts);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Access History", "12/6/25 8:45 AM Gondola",
				"12/13/25 9:20 AM Summit Express")));
		AppHost.tap(scans, "Summary");
		texts = AppHost.visibleTexts(scans);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Access Summary", "Scans: 4", "Days Skied: 2")));
	}

	@Test
	public void aScanHistoryThatCannotBeLoadedSaysSoWhileTheOthersShow() throws Exception {
		server.stop();
		// the scan list's service fails on a scan time it can't read; the daily one answers
		ResortServer variant = serveVariant("soap/scans.txt", "RX5003SEA|2025-12-13|09:20", "RX5003SEA|2025-12-13|9:20");
		try {
			HomeFragmentActivity home = store();
			AppHost.tap(home, "History");
			AppHost.tap(home, "Adult Unlimited");
			Activity scans = AppHost.next(home);
			AppHost.idle(50);
			List<String> texts = AppHost.visibleTexts(scans);
			assertTrue(texts.toString(), texts.contains("Unable to retrieve the history of scan, please try again."));
			AppHost.tap(scans, "Daily");
			texts = AppHost.visibleTexts(scans);
			assertTrue(texts.toString(), texts.containsAll(Arrays.asList("12/6/25 Gondola", "12/13/25 Summit Express")));
		} finally {
			variant.stop();
			server = AppHost.startServer();
		}
	}
}
