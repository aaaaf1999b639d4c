/*
 * Exercises buying from GameWorld.buyItem down to the billing classes that BillingFactory makes
 * for each method name. "amazon" purchases are answered by PurchasingManager, and "http_2d"
 * purchases go over HTTP to the local BillingServer. Answers arrive on other threads and land in
 * the static IapConfig (result, error code, finished flag), which result() polls. Per the
 * assertions, 3 means not bought and 7 means paid. setUp enables billing, puts the consumable
 * coins_1 in the catalog and starts the server; tearDown turns billing off and clears the
 * activity, because both live in static fields.
 */
package com.solsatra.android2d.iap;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.solsatra.android.ANMP.GloftAQHM.S854x480.GameWorld;
import com.solsatra.android.common.AppContext;
import com.solsatra.android2d.iap.billings.BillingFactory;
import com.solsatra.android2d.iap.billings.amazon.AmazonBilling;
import com.solsatra.android2d.iap.billings.cc.CcBilling;
import com.solsatra.android2d.iap.billings.google.GoogleBilling;
import com.solsatra.android2d.iap.billings.http.BillingServer;
import com.solsatra.android2d.iap.billings.http.HttpBilling;
import com.solsatra.android2d.iap.billings.shenzhoufu.ShenzhoufuBilling;
import com.solsatra.android2d.iap.billings.sms.SmsBilling;
import com.solsatra.android2d.iap.billings.ump.UmpBilling;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Purchases from the game's shop action, answered by the store-A and billing-server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest
{
	Activity activity;

	@Before
	public void on() throws Exception
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppContext.setActivity(activity);
		IapConfig.billingEnabled = true;
		PurchasingManager.addItem("coins_1", Item.ItemType.CONSUMABLE);
		BillingServer.start();
	}

	@After
	public void off()
	{
		IapConfig.billingEnabled = false;
		AppContext.setActivity(null);
	}

	/** Waits for the purchase's answer. */
	static int result() throws InterruptedException
	{
		// Polls every 10 ms for at most 500 tries, about five seconds. A result of 0 means no
		// answer yet, so a timeout returns 0 and fails the caller's assertion.
		for (int i = 0; i < 500 && IapConfig.getResult() == 0; i++)
			Thread.sleep(10);
		return IapConfig.getResult();
	}

	@Test
	public void factoryGivesEachNamedMethodAndNullForAnUnknownName()
	{
		// The name at each index must give a billing of the class at the same index in types.
		String[] names = { "Google", "sms_2d", "http_2d", "cc_2d", "ump_2d", "shenzhoufu_2d", "AMAZON" };
		Class<?>[] types = { GoogleBilling.class, SmsBilling.class, HttpBilling.class, CcBilling.class, UmpBilling.class, ShenzhoufuBilling.class, AmazonBilling.class };
		for (int i = 0; i < names.length; i++)
			assertSame(types[i], BillingFactory.createBilling(names[i]).getClass());
		assertNull(BillingFactory.createBilling("paypal"));
	}

	@Test
	public void theShopBuysNothingWhileBillingIsOffOrTheMethodIsUnknown()
	{
		// A preset 3 that must survive: neither refused call may start a purchase that would
		// overwrite it.
		IapConfig.setResult(3);
		assertFalse(GameWorld.buyItem("paypal", "coins_1"));
		IapConfig.billingEnabled = false;
		assertFalse(GameWorld.buyItem("amazon", "coins_1"));
		assertEquals(3, IapConfig.getResult());
	}

	@Test
	public void storeAConsumableUnpaidGives3AndPaidGives7() throws Exception
	{
		assertTrue(GameWorld.buyItem("amazon", "coins_1"));
		// coins_1 is in the catalog but nothing was paid, so the store refuses. That shows as 3,
		// and the purchase is not finished.
		assertEquals(3, result());
		assertFalse(IapConfig.isFinished());
		// setPaid covers only the next purchase of coins_1, so the second buy succeeds and
		// finishes with 7.
		PurchasingManager.setPaid("coins_1");
		GameWorld.buyItem("amazon", "coins_1");
		assertEquals(7, result());
		assertTrue(IapConfig.isFinished());
	}

	@Test
	public void storeAInvalidItemGivesError2() throws Exception
	{
		// A SKU missing from the catalog still gives result 3, but with error code -2 instead of
		// the unpaid case's.
		GameWorld.buyItem("amazon", "no_such_item");
		assertEquals(3, result());
		assertEquals(-2, IapConfig.getErrorCode());
	}

	@Test
	public void httpBillingWithoutMobileDataGives3WithError1() throws Exception
	{
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With neither a mobile network nor an active network, the purchase fails locally with -1.
		// The unchanged received count proves nothing reached the server.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		int sent = BillingServer.received.size();
		GameWorld.buyItem("http_2d", "coins_1");
		assertEquals(3, result());
		assertEquals(-1, IapConfig.getErrorCode());
		assertEquals(sent, BillingServer.received.size());
	}

	@Test
	public void httpBillingWithDataReachesTheServerUnpaidThenPaid() throws Exception
	{
		// Counting first lets the test find this request at index sent, even when earlier tests
		// left entries in received.
		int sent = BillingServer.received.size();
		GameWorld.buyItem("http_2d", "coins_1");
		assertEquals(3, result());
		// The server saw the request but nothing was paid, so the purchase ends with 3 and error
		// 402.
		assertEquals(402, IapConfig.getErrorCode());
		assertEquals("coins_1", BillingServer.received.get(sent));
		BillingServer.setPaid("coins_1");
		GameWorld.buyItem("http_2d", "coins_1");
		assertEquals(7, result());
	}
}
