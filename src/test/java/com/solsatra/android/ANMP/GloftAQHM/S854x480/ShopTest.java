/*
 * Runs the shop's server requests through GameWorld: ReloadTask filling the products and items, a
 * paid purchase through BillingServer, DelayedResultTask, the error report for replies cut short,
 * the store getting ready, and offer-wall points. Each test starts GameServer, builds the host and
 * pauses it so the loop never ticks, and picks an onlineUser made unique with nanoTime so counts
 * kept by the server never carry over from another test.
 */
package com.solsatra.android.ANMP.GloftAQHM.S854x480;

import android.provider.Settings;

import com.solsatra.android.ANMP.GloftAQHM.GameHostActivity;
import com.solsatra.android.ANMP.GloftAQHM.GameServer;
import com.solsatra.android.common.AppContext;
import com.solsatra.android2d.iap.IapConfig;
import com.solsatra.android2d.iap.billings.http.BillingServer;

import adserver.AdServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** The game's requests to its server (stand-in) and the shop's tasks, through GameWorld. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest
{
	@Before
	public void game() throws Exception
	{
		try
		{
			GameServer.start();
		}
		catch (java.net.BindException e)
		{
			// Started in another sandbox; it serves from there.
		}
		GloftAQHM.engine = null;
		// With the host paused, tasks run only when a test calls run().
		Robolectric.buildActivity(GameHostActivity.class).setup().pause();
		GameWorld.onlineUser = "shopper" + System.nanoTime();
	}

	private static RecordInfo product(int i)
	{
		return (RecordInfo) GameWorld.products.elementAt(i);
	}

	private static ItemInfo item(int i)
	{
		return (ItemInfo) GameWorld.shopItems.items.elementAt(i);
	}

	@Test
	public void reloadListsTheItemsAndProductsAndAPaidHttpPurchaseShowsBoughtAndCountsAfterReload() throws Exception
	{
		GameWorld.onlineUser = "Zo\u00eb" + GameWorld.onlineUser; // more bytes than characters in UTF-8
		GameWorld.goTo(GameWorld.SHOP);
		// One update opens the shop before its data is reloaded.
		GameWorld.updateScreens(); // the shop opens
		new ReloadTask().run();
		assertTrue(GameWorld.dataReady);
		assertNull(GameWorld.serverError);
		assertEquals(3, GameWorld.products.size());
		assertEquals("Rifle & scope", product(2).title);
		assertEquals("4.99", product(2).price);
		assertEquals("rifle", item(2).id);
		assertEquals(0, item(2).count);

		// As a test may: billing on, and the player pays the billing server for the rifle.
		IapConfig.billingEnabled = true;
		BillingServer.start();
		BillingServer.setPaid("rifle");
		GameWorld.shopResult = 0;
		// The try/finally turns billing off again even when the purchase fails.
		try
		{
			assertTrue(GameWorld.buyShopItem("http_2d", "rifle"));
			// Polls for up to 200 x 50 ms = 10 s, because the purchase result arrives from another
			// thread.
			for (int i = 0; i < 200 && GameWorld.shopResult == 0; i++)
				Thread.sleep(50);
		}
		finally
		{
			IapConfig.billingEnabled = false;
		}
		assertTrue(TouchScreensTest.shown(), TouchScreensTest.shown().startsWith("SHOP  BOUGHT|"));
		// After a reload, the bought rifle counts 1.
		GameWorld.reloadData();
		assertEquals(1, item(2).count);

		IapConfig.setResult(3);
		new DelayedResultTask(GloftAQHM.engine).run();
		// The rifle still counts 1 after the reload below, so this result adds no item.
		assertEquals(10, GameWorld.shopResult);
		GameWorld.reloadData();
		assertEquals(1, item(2).count);
	}

	@Test
	public void repliesCutShortAreReportedAndLeaveTheLastLists()
	{
		new ReloadTask().run();
		// Makes the server cut its replies at 40. The property is cleared in the finally block so
		// later requests get full replies.
		System.setProperty("gameserver.cut", "40");
		try
		{
			GameWorld.reloadData();
		}
		finally
		{
			System.clearProperty("gameserver.cut");
		}
		// Both failures are reported in one string, items first, joined by "; ". The products
		// error comes from the XML parser and includes its position.
		assertTrue(GameWorld.serverError, GameWorld.serverError.startsWith("shop/items: java.lang.Exception: Malformed reply: {\"items\""));
		assertTrue(GameWorld.serverError, GameWorld.serverError.contains("; shop/products: org.xmlpull.v1.XmlPullParserException"));
		assertTrue(GameWorld.serverError, GameWorld.serverError.contains("(position:"));
		// The failed reload keeps the earlier lists of 3 products and 3 items.
		assertEquals(3, GameWorld.products.size());
		assertEquals(3, GameWorld.shopItems.items.size());
		GameWorld.serverError = null;
		// A reply with no "items" key sets serverError to this exact message.
		GameWorld.readItems("{\"list\":[]}");
		assertEquals("shop/items: java.lang.Exception: Key not found: items", GameWorld.serverError);
	}

	@Test
	public void theStoreGetsReadyAndTheOfferWallsPointsAreCreditedUnlessZero() throws Exception
	{
		new IapSilentReadyTask(GloftAQHM.engine).run();
		// shopResult becomes 12, and silentReadyTime is set.
		assertEquals(12, GameWorld.shopResult);
		assertTrue(GloftAQHM.engine.silentReadyTime > 0);

		// The secure ANDROID_ID is set so that getDeviceId gives a key that freeCash can be filled
		// under.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		AdServer.freeCash.put(AppContext.getDeviceId(), 50);
		GameWorld.tapjoyPoints = 0;
		new TapjoyPointsTask().run();
		assertEquals(50, GameWorld.tapjoyPoints);
		AdServer.freeCash.put(AppContext.getDeviceId(), 0);
		new TapjoyPointsTask().run();
		// A credit of 0 leaves the 50 points as they were, without resetting them.
		assertEquals(50, GameWorld.tapjoyPoints);
	}
}
