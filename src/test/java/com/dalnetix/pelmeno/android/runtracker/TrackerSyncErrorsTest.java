package com.dalnetix.pelmeno.android.runtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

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
import android.widget.ListView;

import com.dalnetix.pelmeno.android.runtracker.service.DaysSynchronizedService;
import com.pelvivio.rtp.livepasslibrary.AppHost;
import com.pelvivio.rtp.livepasslibrary.R;

import stubs.server.ResortServer;

/**
 * Syncing my days when the tracker cloud can't be reached: the day stays on the device, unsynced,
 * and the error offers a retry, which syncs it once the cloud is back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackerSyncErrorsTest {

	private static final String DAY = "Runs: 2; Vertical: 400.00 (m)";
	private static final String NO_NETWORK = "There was an error connecting to the internet.  We were unable to start your sync.";

	private ResortServer server;

	@Before
	public void startServer() throws Exception {
		server = AppHost.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void aSummaryThatCannotReachTheCloudLeavesTheDayUnsynced() throws Exception {
		Activity home = myDays();
		tapSyncAndLogIn(home);
		server.stop();
		TrackerSyncJobsTest.runDaysService();
		AlertDialog error = waitForDialog("Error");
		assertEquals(NO_NETWORK, shadowOf(error).getMessage().toString());
		assertEquals("Retry", error.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// the list is read again from the device: the day is there, not synced
		waitForSyncIcon(home, View.VISIBLE);
		server = AppHost.startServer();
	}

	@Test
	public void aPushThatCannotReachTheCloudLeavesTheDayUnsyncedAndRetrySyncsIt() throws Exception {
		Activity home = myDays();
		tapSyncAndLogIn(home);
		TrackerSyncJobsTest.runDaysService();
		AlertDialog question = waitForDialog("Continue with sync?");
		server.stop();
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog error = waitForDialog("Sync Error");
		assertEquals(NO_NETWORK, shadowOf(error).getMessage().toString());
		// the list is read again from the device: the day is there, not synced
		waitForSyncIcon(home, View.VISIBLE);

		server = AppHost.startServer();
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Retry
		waitForDialog("Sync stopped.");
		assertEquals(1, TrackerSyncJobsTest.cloudDays());
		waitForSyncIcon(home, View.INVISIBLE);
	}

	@Test
	public void aSummaryAskedWithoutTheUserIdEndsWithAnErrorAndSyncCanBeAskedAgain() throws Exception {
		Activity home = myDays();
		tapSyncAndLogIn(home);
		TrackerSyncJobsTest.runDaysService(DaysSynchronizedService.FB_USER_ID_FLAG);
		AlertDialog error = waitForDialog("Sync Error");
		error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // OK
		AppHost.idle(5);
		tapSyncAndLogIn(home);
		TrackerSyncJobsTest.runDaysService();
		waitForDialog("Continue with sync?");
	}

	// ---- the person and the device ----

	private static Activity myDays() {
		Activity home = RunTrackerJobsTest.recordADay();
		AppHost.tap(home, "VIEW ALL DAYS");
		RunTrackerJobsTest.waitFor(home, DAY);
		return home;
	}

	/** Taps Sync and logs in to Facebook when asked. */
	private static void tapSyncAndLogIn(Activity home) {
		AppHost.tap(home, "Sync");
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		if (login != null && login.isShowing() && "Log in".contentEquals(login.getButton(DialogInterface.BUTTON_POSITIVE).getText())) {
			login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppHost.idle(20);
		}
	}

	/** Waits for the first day's not-synced icon, while the list may be read again. */
	private static void waitForSyncIcon(Activity home, int visibility) {
		ListView list = (ListView) home.findViewById(R.id.listview);
		for (int i = 0; i < 300 && (list.getChildCount() == 0 || TrackerSyncJobsTest.syncIcon(home) != visibility); i++) {
			AppHost.idle(1);
		}
		assertEquals(visibility, TrackerSyncJobsTest.syncIcon(home));
	}

	private static AlertDialog waitForDialog(String title) {
		for (int i = 0; i < 300; i++) {
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			if (latest != null && latest.isShowing() && title.equals(shadowOf(latest).getTitle())) {
				return latest;
			}
			AppHost.idle(1);
		}
		assertNotNull("no dialog titled " + title, null);
		return null;
	}
}
