package com.pelmeno.ecommerce;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.pelvivio.rtp.livepasslibrary.AppHost;
import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;

import stubs.server.ResortServer;

/**
 * The web store from the app's start against the servers' stand-in (products in
 * stubs/server/data/soap/products.txt).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreJobsTest {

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
	public void guestBrowsesTheProductsOnSale() throws Exception {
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
	}
}
