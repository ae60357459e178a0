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
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelmeno.ecommerce.activity.payment.ProductCardFilePaymentActivity;
import com.pelvivio.rtp.livepasslibrary.R;

import com.pelvivio.rtp.livepasslibrary.AppHost;
import com.pelvivio.rtp.livepasslibrary.WithResortServer;
import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;

import stubs.server.SoapService;

/**
 * The web store from the app's start against the servers' stand-in (products in
 * stubs/server/data/soap/products.txt).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreJobsTest extends WithResortServer {

	@Before
	@After
	public void guestAndUnpaid() {
		// each test starts as a guest, with the billing stand-in declining, as after install
		if (PelmeNoCache.sharedCache().isLoggedIn()) {
			PelmeNoCache.sharedCache().logOut();
		}
		SoapService.paid = false;
		SoapService.payments.clear();
	}

	/** Taps a list row the way a finger does: the row's own click handler takes it. */
	static void tapRow(Activity activity, String text) {
		View row = AppHost.find(activity, text);
		while (!row.isClickable()) {
			row = (View) row.getParent();
		}
		row.performClick();
		AppHost.idle(100);
	}

	private static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	/** The words that the release form shown asks for, read from its agreement box as a person reads it. */
	private static String phraseAsked() {
		TextView box = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.release_of_liability_agree_fld);
		String hint = box.getHint().toString();
		assertTrue(hint, box.isShown() && hint.matches("Type \".+\" to accept"));
		return hint.replaceAll(".*\"(.+)\".*", "$1");
	}

	/** Signs the release of liability shown, with the agreement typed as given. */
	private static AlertDialog sign(String first, String last, String agreement) {
		AlertDialog release = ShadowAlertDialog.getLatestAlertDialog();
		View form = release.findViewById(R.id.layout_root);
		type(form, R.id.release_of_liability_first_name_fld, first);
		type(form, R.id.release_of_liability_last_name_fld, last);
		type(form, R.id.release_of_liability_agree_fld, agreement);
		release.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(50);
		return release;
	}

	/**
	 * From the start as a guest through the store's categories and products to the details of the
	 * adult day ticket, with the cart's tax and total.
	 */
	private static HomeFragmentActivity guestAtTheTicket() throws Exception {
		HomeFragmentActivity home = AppHost.start();
		AppHost.tap(home, "Buy Tickets");
		// the guest bar: one button a tab that the settings turn on
		List<String> texts = AppHost.visibleTexts(home);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Buy Tickets", "Reload Card")));

		// Buy: the date picker and the categories of the products on sale today (GetProducts)
		AppHost.tap(home, "Buy Tickets");
		AppHost.runStartedServices();
		AppHost.idle(50);
		texts = AppHost.visibleTexts(home);
		AppHost.save(home, "store_categories");
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Today", "Day Tickets", "Multi-Day Tickets")));

		// a category: its products with their prices
		AppHost.tap(home, "Day Tickets");
		texts = AppHost.visibleTexts(home);
		AppHost.save(home, "store_products");
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Adult 1-Day Lift Ticket", "$89.00", "Youth 1-Day Lift Ticket")));
		tapRow(home, "Adult 1-Day Lift Ticket");
		texts = AppHost.visibleTexts(home);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Adult 1-Day Lift Ticket", "$89.00", "$4.45", "$93.45")));
		return home;
	}

	static void typeCard(Activity activity, String number) {
		View form = activity.getWindow().getDecorView();
		type(form, R.id.name_on_card, "Gus Guest");
		type(form, R.id.card_number, number);
		type(form, R.id.card_expiration_date, "12/30");
		type(form, R.id.card_cvv, "123");
		type(form, R.id.card_post_code, "80435");
		type(form, R.id.card_email, "gus@example.com");
	}

	@Test
	public void guestPaysByCardAndIsDeclinedUnlessPaid() throws Exception {
		HomeFragmentActivity home = guestAtTheTicket();
		// the terms, read before paying, and closed again
		AppHost.tap(home, "Terms and Conditions");
		Activity terms = AppHost.next(home);
		List<String> texts = AppHost.visibleTexts(terms);
		assertEquals(texts.toString(), "Terms and Conditions", terms.getTitle());
		assertTrue(texts.toString(), texts.get(texts.size() - 2).startsWith("All sales are final."));
		AppHost.tap(terms, "OK");
		assertTrue(terms.isFinishing());
		AppHost.tap(home, "Credit card");
		AlertDialog release = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Release of Liability", shadowOf(release).getTitle().toString());
		assertTrue(AppHost.visibleTexts(release).toString(), AppHost.visibleTexts(release).get(1).startsWith("I understand that skiing"));
		sign("Gus", "Guest", phraseAsked());
		assertTrue(AppHost.visibleTexts(home).containsAll(Arrays.asList("$93.45", "Gus Guest")));

		// the guest purchase (SOAP 1.2, gzip): the billing stand-in declines it
		typeCard(home, "4111111111111111");
		AppHost.tap(home, "Complete Purchase");
		AlertDialog declined = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Purchase failed", shadowOf(declined).getTitle().toString());
		assertEquals(1, SoapService.payments.size());
		assertTrue(SoapService.payments.get(0), SoapService.payments.get(0).startsWith(
				"DECLINED CompleteProductPurchaseWithCustomerReturn (SOAP 1.2) Payment declined: the card ending 1111"));

		// paid: the receipt of the order, made from the cart and the payment
		declined.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SoapService.paid = true;
		AppHost.tap(home, "Complete Purchase");
		String order = SoapService.payments.get(1).replaceAll(".* order ", "");
		List<String> receipt = AppHost.visibleTexts(ShadowAlertDialog.getLatestAlertDialog());
		AppHost.print("receipt", receipt);
		assertTrue(receipt.toString(), receipt.containsAll(Arrays.asList(order, "Adult 1-Day Lift Ticket", "$93.45",
				"gus@example.com", "Order " + order + "\nAdult 1-Day Lift Ticket x1 for " + java.time.LocalDate.now()
						+ "\nTax: $4.45\nPaid: $93.45 by card ending 1111")));
	}

	@Test
	public void releaseAndCardChecksRefuseWrongInputBeforeAnyCall() throws Exception {
		HomeFragmentActivity home = guestAtTheTicket();
		AppHost.tap(home, "Credit card");
		// the agreement must be typed as asked: the release stays open
		AlertDialog release = sign("Gus", "Guest", "ok");
		assertTrue(release.isShowing());
		assertFalse(AppHost.visibleTexts(home).contains("Complete Purchase"));
		sign("Gus", "Guest", phraseAsked());

		// a card number too short for a card: the app refuses it and sends nothing
		typeCard(home, "4111 1111 1111");
		AppHost.tap(home, "Complete Purchase");
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Check your details", shadowOf(refused).getTitle().toString());
		assertEquals("Enter a valid card number.", shadowOf(refused).getMessage().toString());
		assertTrue(SoapService.payments.toString(), SoapService.payments.isEmpty());

		// a month that no year has: the expiry is refused, not read as January of the next year
		refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		typeCard(home, "4111111111111111");
		type(home.getWindow().getDecorView(), R.id.card_expiration_date, "13/30");
		AppHost.tap(home, "Complete Purchase");
		refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Check your details", shadowOf(refused).getTitle().toString());
		assertEquals("Enter the card's expiration date (MM/YY).", shadowOf(refused).getMessage().toString());
		assertTrue(SoapService.payments.toString(), SoapService.payments.isEmpty());
	}

	@Test
	public void guestBackFromAProductListShowsTheDaysAndCategoriesOnce() throws Exception {
		HomeFragmentActivity home = AppHost.start();
		AppHost.tap(home, "Buy Tickets");
		AppHost.tap(home, "Buy Tickets");
		AppHost.runStartedServices();
		AppHost.idle(50);
		AppHost.tap(home, "Day Tickets");
		assertTrue(AppHost.visibleTexts(home).contains("Adult 1-Day Lift Ticket"));

		// Back: the store's days and categories again, each shown once
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.idle(50);
		List<String> texts = AppHost.visibleTexts(home);
		assertFalse(texts.toString(), texts.contains("Adult 1-Day Lift Ticket"));
		assertEquals(texts.toString(), 1, java.util.Collections.frequency(texts, "Today"));
		assertEquals(texts.toString(), 1, java.util.Collections.frequency(texts, "Day Tickets"));
	}

	@Test
	public void signedInUserPaysWithTheCardOnFileAndIsDeclined() throws Exception {
		// signed in as the stand-in's customer, the menu's store bar: its tabs, "Buy" showing the days
		// and the categories
		HomeFragmentActivity home = StoreAccountJobsTest.store();
		List<String> texts = AppHost.visibleTexts(home);
		AppHost.save(home, "store_user");
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Buy", "History", "Today", "Day Tickets")));
		// the category list fills the tab below the days
		View list = AppHost.find(home, "Day Tickets");
		while (!(list instanceof android.widget.ListView)) {
			list = (View) list.getParent();
		}
		View tab = home.findViewById(android.R.id.tabcontent);
		View today = AppHost.find(home, "Today");
		int[] listAt = new int[2], tabAt = new int[2], todayAt = new int[2];
		list.getLocationOnScreen(listAt);
		tab.getLocationOnScreen(tabAt);
		today.getLocationOnScreen(todayAt);
		assertTrue(listAt[1] + " " + todayAt[1], listAt[1] >= todayAt[1] + today.getHeight());
		assertEquals(tabAt[1] + tab.getHeight(), listAt[1] + list.getHeight());
		AppHost.tap(home, "Day Tickets");
		tapRow(home, "Adult 1-Day Lift Ticket");

		// the card on file (cards.txt); the release must carry the customer's own names
		AppHost.tap(home, "Card on file");
		sign("Anna", "Berg", phraseAsked());
		Activity pay = AppHost.next(home);
		assertTrue(String.valueOf(pay), pay instanceof ProductCardFilePaymentActivity);
		texts = AppHost.visibleTexts(pay);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Anna Berg", "XXXXXXXXXXXX1111", "12/30", "$93.45")));
		type(pay.getWindow().getDecorView(), R.id.card_cvv, "123");
		type(pay.getWindow().getDecorView(), R.id.card_post_code, "80435");
		AppHost.tap(pay, "Complete purchase");
		assertEquals("Purchase failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(1, SoapService.payments.size());
		assertTrue(SoapService.payments.get(0), SoapService.payments.get(0).startsWith(
				"DECLINED CompleteProductPurchase (SOAP 1.2) Payment declined: the card ending 1111"));
	}
}
