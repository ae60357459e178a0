/*
 * Tests start the app through AppHost against the resort server of WithResortServer. They deliver
 * pushes as app broadcasts carrying a title and a rich message id, then read the results the way a
 * user would: the side menu badge, inbox rows, the page loaded into the shown WebView, intents the
 * activity started, and the SDK's stored tag set. The helpers below the tests are shared by all of
 * them. They open the menu or inbox, find a row from its title, click or press Back, pick an entry
 * in the latest dialog, and search the view tree for text or for a shown view of a type.
 */
package com.dalnetix.pelmeno.android.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalnetix.pelmeno.android.notifications.ralnevan.NotificationController;
import com.dalnetix.pelmeno.android.notifications.ralnevan.TagSettingActivity;
import com.ralnevan.rn.NotificationDBA;
import com.ralnevan.rn.RichNotification;
import com.pelvivio.rtp.livepasslibrary.AppHost;
import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.WithResortServer;
import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;
import com.ralnevan.sdk.api.RalnevanBroadcastReceiver;
import com.ralnevan.sdk.api.RalnevanSDK;

/**
 * Push messages from the start: a push delivered through the push SDK stand-in and counted in the
 * badge, the inbox bar (RalnevanLiveBarViewController) with the rich message that the server
 * stand-in serves, a tapped status bar notification, and the message settings.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest extends WithResortServer {

	/**
	 * The badge counts each pushed mid: it is empty before any push and shows 2 after two pushes,
	 * both in the side menu and in navBadgeValueLabel.
	 */
	@Test
	public void pushIsCountedInTheMenuBadge() {
		HomeFragmentActivity home = AppHost.start();
		assertEquals("", menuBadge(home));
		push("101", "Powder day");
		push("102", "Night skiing tonight");
		assertEquals("2", menuBadge(home));
		assertEquals("2", ((TextView) home.findViewById(R.id.navBadgeValueLabel)).getText().toString());
	}

	@Test
	public void inboxOpensAMessageWithItsServedContentAndAction() {
		HomeFragmentActivity home = AppHost.start();
		push("101", "Powder day");
		push("102", "Night skiing tonight");
		openInbox(home);
		List<String> texts = AppHost.visibleTexts(home);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Powder day", "Night skiing tonight")));
		// newest first; the expired one greyed
		assertTrue(texts.indexOf("Powder day") < texts.indexOf("Night skiing tonight"));
		assertFalse(row(home, "Powder day").getBackground() instanceof ColorDrawable);
		// An unexpired row keeps its own background, while the expired row gets a solid
		// ColorDrawable of rgb(182, 182, 182).
		assertEquals(Color.rgb(182, 182, 182), ((ColorDrawable) row(home, "Night skiing tonight").getBackground()).getColor());
		assertEquals("2", menuBadge(home));
		assertTrue(bold(home, "Powder day"));

		press(row(home, "Powder day"));
		// A live message is loaded with loadDataWithBaseURL, but the expired page at the later
		// check goes through loadData, so each check reads the matching last call recorded by the
		// WebView shadow.
		String page = shadowOf(shown(home, WebView.class)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<b>30 cm</b> of fresh snow overnight"));
		press(AppHost.find(home, "Snow report"));
		assertEquals("http://localhost:8080/feeds/wbsnowreport.xml", shadowOf(home).getNextStartedActivity().getDataString());
		press(home.findViewById(3)); // the map button
		assertEquals("geo:46.0207,7.7491", shadowOf(home).getNextStartedActivity().getDataString());

		back(home);
		// Opening "Powder day" marked it read: the badge drops from 2 to 1 and its title is no
		// longer bold, while the unopened message stays bold.
		assertEquals("1", menuBadge(home));
		assertFalse(bold(home, "Powder day"));
		assertTrue(bold(home, "Night skiing tonight"));
		press(row(home, "Night skiing tonight"));
		assertTrue(shadowOf(shown(home, WebView.class)).getLastLoadData().data.contains("Message expired"));
		back(home);
		// Opening the expired message counts as reading it too, so the badge empties.
		assertEquals("", menuBadge(home));
	}

	@Test
	public void topRowSelectedInTheListOpensItsMessage() {
		HomeFragmentActivity home = AppHost.start();
		push("101", "Powder day");
		push("102", "Night skiing tonight");
		openInbox(home);
		// a keyboard or d-pad selection: the list's item click on the top row
		View top = row(home, "Powder day");
		AdapterView<?> list = (AdapterView<?>) top.getParent();
		int position = list.getPositionForView(top);
		assertEquals(0, position);
		// performItemClick goes through the list's item click listener rather than the row's own
		// click listener, which press uses. The check is that both paths open the message.
		list.performItemClick(top, position, list.getItemIdAtPosition(position));
		AppHost.idle(50);
		String page = shadowOf(shown(home, WebView.class)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<b>30 cm</b> of fresh snow overnight"));
	}

	@Test
	public void aClosedInboxNoLongerFollowsNewMessages() {
		HomeFragmentActivity home = AppHost.start();
		openInbox(home);
		// This counts the observers with the inbox open. If closing the inbox left its observer
		// behind, reopening would raise the count by one and the equality would fail.
		int following = NotificationController.getInstance().countObservers();
		back(home);
		openInbox(home);
		assertEquals(following, NotificationController.getInstance().countObservers());
	}

	@Test
	public void deletedMessageLeavesTheInboxAndTheBadge() {
		HomeFragmentActivity home = AppHost.start();
		push("101", "Powder day");
		push("102", "Night skiing tonight");
		openInbox(home);
		// The long click opens a context menu dialog, where "Delete" is picked. Deleting an unread
		// message takes the badge from 2 to 1.
		row(home, "Powder day").performLongClick();
		tapInDialog("Delete");
		assertFalse(AppHost.visibleTexts(home).contains("Powder day"));
		assertTrue(AppHost.visibleTexts(home).contains("Night skiing tonight"));
		assertEquals("1", menuBadge(home));
	}

	@Test
	public void callAndCustomActionsOfAStoredMessage() throws Exception {
		HomeFragmentActivity home = AppHost.start();
		// as a load of the inbox stores them
		NotificationDBA store = new NotificationDBA(home);
		// A PHN action is expected to start ACTION_CALL with "tel:" plus actionData, and a CST
		// action to follow actionData "livebarid:1".
		for (RichNotification rn : RichNotification.getRnFronJsonString("[{\"mid\":\"7\", \"subject\":\"Ski school\", "
				+ "\"content\":\"Book a lesson\", \"date\":\"2025-01-09T08:00:00Z\", \"actionType\":\"PHN\", "
				+ "\"actionLabel\":\"Call the school\", \"actionData\":\"+41279660000\"}, {\"mid\":\"8\", "
				+ "\"subject\":\"Sunny weekend\", \"content\":\"Blue skies\", \"date\":\"2025-01-08T08:00:00Z\", "
				+ "\"actionType\":\"CST\", \"actionLabel\":\"Forecast\", \"actionData\":\"livebarid:1\"}]")) {
			store.insertNotif(rn);
		}
		openInbox(home);
		press(row(home, "Ski school"));
		press(AppHost.find(home, "Call the school"));
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+41279660000", call.getDataString());
		back(home);
		press(row(home, "Sunny weekend"));
		press(AppHost.find(home, "Forecast"));
		// "livebarid:1" opens that bar
		assertEquals("Weather", ((TextView) home.findViewById(R.id.navigation_title)).getText().toString());
	}

	@Test
	public void openUrlActionOfAStoredMessageOpensItsPage() throws Exception {
		HomeFragmentActivity home = AppHost.start();
		NotificationDBA store = new NotificationDBA(home);
		for (RichNotification rn : RichNotification.getRnFronJsonString("[{\"mid\":\"9\", \"subject\":\"Deals\", "
				+ "\"content\":\"Half price today\", \"date\":\"2025-01-09T08:00:00Z\", \"actionType\":\"OPEN_URL\", "
				+ "\"actionLabel\":\"See the deals\", \"actionData\":\"http://localhost:8080/deals\"}]")) {
			store.insertNotif(rn);
		}
		openInbox(home);
		press(row(home, "Deals"));
		press(AppHost.find(home, "See the deals"));
		Intent page = shadowOf(home).getNextStartedActivity();
		assertNotNull("the action opened nothing", page);
		assertEquals("http://localhost:8080/deals", page.getDataString());
	}

	@Test
	public void tappedNotificationOpensThatMessage() {
		HomeFragmentActivity home = AppHost.start();
		push("101", "Powder day");
		push("102", "Night skiing tonight");
		assertEquals("2", menuBadge(home));
		NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = null;
		// Both pushes post a notification, each tagged by its mid in processNotifExtras, so the
		// one for "Powder day" is picked by its content title.
		for (Notification posted : shadowOf(manager).getAllNotifications()) {
			if ("Powder day".equals(shadowOf(posted).getContentTitle().toString())) {
				notification = posted;
			}
		}
		assertNotNull("no notification for the push", notification);

		// the system starts what the notification holds
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		// A fresh HomeFragmentActivity is built from the pending intent's saved intent, which
		// carries the RETRIEVE_LOCATION and RICH_NOTIFICATION_ID extras set by processNotifExtras.
		HomeFragmentActivity opened = Robolectric.buildActivity(HomeFragmentActivity.class, intent).setup().get();
		AppHost.idle(50);
		assertTrue(AppHost.visibleTexts(opened).contains("Snow report"));
		String page = shadowOf(shown(opened, WebView.class)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<b>30 cm</b> of fresh snow overnight"));
		// read now: only the other push is left
		assertEquals("1", ((TextView) opened.findViewById(R.id.navBadgeValueLabel)).getText().toString());
	}

	@Test
	public void messageSettingsReachTheSdk() {
		HomeFragmentActivity home = AppHost.start();
		AppHost.tap(home, "Menu");
		AppHost.scrollToEnd(home, "Home");
		AppHost.tap(home, "Settings");
		AppHost.tap(home, "Messages");
		AppHost.tap(home, "Resort news");
		// The SDK's tag set grows as entries are chosen. "Resort news" adds "news", the Glacier
		// area adds "snow-glacier", and the Snowfall choice "30 cm or more" adds "snow-30cm".
		assertEquals(set("news"), sdkTags());
		AppHost.tap(home, "Snow alerts"); // has groups: opens them
		List<String> texts = AppHost.visibleTexts(home);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Areas", "North face", "Glacier", "Snowfall")));
		AppHost.tap(home, "Glacier");
		AppHost.tap(home, "Snowfall");
		tapInDialog("30 cm or more");
		assertEquals(set("news", "snow-glacier", "snow-30cm"), sdkTags());

		back(home);
		// With notifications off, the stored tag set is empty and a push leaves the badge empty.
		// Switching them back on restores all three earlier tags, so the choices outlive the
		// emptied set.
		AppHost.tap(home, "Notifications"); // off
		assertFalse(RalnevanSDK.isNotificationEnabled(home));
		assertEquals(set(), sdkTags());
		push("101", "Powder day");
		back(home);
		assertEquals("", menuBadge(home));
		AppHost.tap(home, "Messages");
		AppHost.tap(home, "Notifications"); // on again
		assertTrue(RalnevanSDK.isNotificationEnabled(home));
		assertEquals(set("news", "snow-glacier", "snow-30cm"), sdkTags());
	}

	@Test
	public void oldTagSettingsOpenTheirGroups() {
		AppHost.start();
		// nothing in the app starts the old screen: opened as its own activity
		Activity tags = Robolectric.buildActivity(TagSettingActivity.class).setup().get();
		assertTrue(AppHost.visibleTexts(tags).containsAll(Arrays.asList("Enable notifications", "Resort news", "Snow alerts")));
		AppHost.tap(tags, "Resort news");
		assertEquals(set("news"), sdkTags());
		AppHost.tap(tags, "Snow alerts");
		// A tap on a group entry starts a separate activity, which AppHost.next returns.
		Activity groups = AppHost.next(tags);
		List<String> texts = AppHost.visibleTexts(groups);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Snow alerts", "North face", "Glacier")));
		AppHost.tap(groups, "Glacier");
		assertEquals(set("news", "snow-glacier"), sdkTags());
	}

	/** The push service's delivery of a rich push, through the SDK stand-in's receiver action. */
	private static void push(String mid, String title) {
		Application app = RuntimeEnvironment.getApplication();
		// The extra keys are the same strings as RichNotificationManger's NOTIFICATION_TITLE and
		// RICH_NOTIFICATION_ID. No content extra is sent, so the posted notification has no
		// content text.
		app.sendBroadcast(new Intent(RalnevanBroadcastReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
				.putExtra("com.ralnevan.sdk.NOTIFICATION_TITLE", title)
				.putExtra("com.ralnevan.sdk.rn.RICH_NOTIFICATION_ID", mid));
		AppHost.idle(5);
	}

	private static Set<String> sdkTags() {
		// The empty default makes a missing "tags" entry compare equal to set().
		return RuntimeEnvironment.getApplication().getSharedPreferences(RalnevanSDK.PREFS, Context.MODE_PRIVATE)
				.getStringSet("tags", new HashSet<String>());
	}

	private static Set<String> set(String... tags) {
		return new HashSet<String>(Arrays.asList(tags));
	}

	/** The badge of the "Messages" entry in the side menu ("" when it shows none), as a person sees it. */
	private static String menuBadge(HomeFragmentActivity home) {
		AppHost.tap(home, "Menu");
		// The scroll target is "Help" when the menu shows it, and "Home" otherwise.
		AppHost.scrollToEnd(home, AppHost.find(home, "Help") != null ? "Help" : "Home");
		View entry = AppHost.find(home, "Messages");
		// This climbs from the "Messages" text to the first ancestor that holds an
		// unread_message_count view, so the badge read belongs to that entry.
		while (entry.findViewById(R.id.unread_message_count) == null) {
			entry = (View) entry.getParent();
		}
		TextView badge = (TextView) entry.findViewById(R.id.unread_message_count);
		// A hidden badge reads as "", so a zero count shown as hidden compares equal to "".
		String text = badge.isShown() ? badge.getText().toString() : "";
		AppHost.tap(home, "Menu");
		return text;
	}

	/** Opens the inbox from its entry in the side menu. */
	private static void openInbox(HomeFragmentActivity home) {
		AppHost.tap(home, "Menu");
		AppHost.scrollToEnd(home, AppHost.find(home, "Help") != null ? "Help" : "Home");
		AppHost.tap(home, "Messages");
	}

	/** The inbox row that shows that title. */
	private static View row(Activity activity, String title) {
		View view = AppHost.find(activity, title);
		assertNotNull("nothing shown is titled " + title, view);
		// This climbs to the nearest clickable ancestor, which is the row itself rather than its
		// title text.
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		return view;
	}

	private static boolean bold(Activity activity, String title) {
		TextView view = (TextView) AppHost.find(activity, title);
		// Only the BOLD bit of the typeface style is tested, so a bold italic title also counts as
		// bold.
		return (view.getTypeface().getStyle() & Typeface.BOLD) != 0;
	}

	/** A tap on a clickable view (an inbox row takes it itself, not its list). */
	private static void press(View view) {
		// performClick returns false when no click listener handled the tap, which fails the test.
		assertTrue(view.performClick());
		AppHost.idle(50);
	}

	private static void back(Activity activity) {
		// Down and then up make one full Back press; Activity acts on KEYCODE_BACK when the key
		// goes up.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppHost.idle(50);
	}

	/** Taps the entry with that text in the dialog on top (a context menu or a choice). */
	private static void tapInDialog(String text) {
		AppHost.idle(5);
		View item = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		assertNotNull("the dialog shows no " + text, item);
		// This climbs to the child of the AdapterView, so the position and the item click apply to
		// the dialog list's own row.
		while (!(item.getParent() instanceof AdapterView)) {
			item = (View) item.getParent();
		}
		AdapterView<?> list = (AdapterView<?>) item.getParent();
		int position = list.getPositionForView(item);
		list.performItemClick(item, position, list.getItemIdAtPosition(position));
		AppHost.idle(50);
	}

	/**
	 * A depth-first search that returns the first view, in child order, whose whole text equals
	 * the given text.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T shown(Activity activity, Class<T> type) {
		// Views that are not shown are skipped, so a hidden WebView left from an earlier screen is
		// never returned.
		T found = shown(activity.getWindow().getDecorView(), type);
		assertNotNull("no " + type.getSimpleName() + " shown", found);
		return found;
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T shown(View view, Class<T> type) {
		// isShown is false when the view or any ancestor is not visible, so this cuts off the
		// whole hidden subtree.
		if (!view.isShown()) {
			return null;
		}
		if (type.isInstance(view)) {
			return (T) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = shown(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
