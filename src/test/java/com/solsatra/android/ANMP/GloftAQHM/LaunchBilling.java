/*
 * Exercises the shop's purchase path through GameWorld.buyItem, first with billing off and then
 * on. For each buy it prints whether it started, plus the result and error IapConfig reports.
 * billingEnabled is a static flag, switched on only for these purchases and off again at the end.
 * The store A item is registered with PurchasingManager before it is bought, and the billing
 * server is started before the http_2d buys.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.app.Activity;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.solsatra.android.ANMP.GloftAQHM.S854x480.GameWorld;
import com.solsatra.android.common.AppContext;
import com.solsatra.android2d.iap.IapConfig;
import com.solsatra.android2d.iap.billings.http.BillingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Launches the app, then buys an item from the shop: first as started (billing off), then, as a
 * test may, with billing on, from store A and from the billing server (coins_1, and medkit: every
 * item goes to the one billing server), none paid.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchBilling
{
	@Test
	public void buyFromTheShop() throws Exception
	{
		Activity activity = Launch.launchApp();
		// The launched activity is registered with AppContext only when the launch left none.
		if (AppContext.getActivity() == null)
			AppContext.setActivity(activity);
		System.out.println("shop: buy coins_1 from store A -> " + (GameWorld.buyItem("amazon", "coins_1") ? "purchase started" : "not started, billing is off (IapConfig.billingEnabled " + IapConfig.billingEnabled + ")"));

		IapConfig.billingEnabled = true;
		System.out.println("billing turned on; store A lists coins_1 as a consumable; nobody pays");
		PurchasingManager.addItem("coins_1", Item.ItemType.CONSUMABLE);
		buy("amazon", "coins_1");
		BillingServer.start();
		buy("http_2d", "coins_1");
		buy("http_2d", "medkit");
		IapConfig.billingEnabled = false;
	}

	static void buy(String method, String item) throws InterruptedException
	{
		boolean started = GameWorld.buyItem(method, item);
		// Polls up to 500 times at 10 ms, about 5 s, while the result is still 0. Any result other
		// than 7, including a 0 that never changed, prints as not paid.
		for (int i = 0; i < 500 && IapConfig.getResult() == 0; i++)
			Thread.sleep(10);
		System.out.println("shop: buy " + item + " via " + method + " -> " + (started ? "started" : "not started") + ", result " + IapConfig.getResult()
			+ (IapConfig.getResult() == 7 ? " (paid, delivered)" : " (not paid, nothing delivered)") + ", error " + IapConfig.getErrorCode());
	}
}
