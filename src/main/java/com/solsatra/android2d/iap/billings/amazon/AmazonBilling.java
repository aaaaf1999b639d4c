/*
 * configure reads the profile for key, registers a new AmazonPurchaseObserver bound to this object
 * and the current activity, and asks PurchasingManager to buy the SKU key; it returns before any
 * answer comes. currentUserId is volatile so that a write on one thread is seen on others.
 * getPreferences opens the private preferences file named AmazonBilling.
 */
package com.solsatra.android2d.iap.billings.amazon;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.solsatra.android.common.AppContext;
import com.solsatra.android2d.iap.billings.BillingProfile;

/**
 * Billing through store A: registers the purchase observer and asks the store for the item
 * named by the key (its SKU). The observer's tasks set the result.
 */
public class AmazonBilling extends BillingProfile
{
	private volatile String currentUserId;

	public void configure(String key)
	{
		readProfile(key);
		// Registering before initiatePurchaseRequest puts an observer in place before the store
		// can reply.
		PurchasingManager.registerObserver(new AmazonPurchaseObserver(this, AppContext.getActivity()));
		PurchasingManager.initiatePurchaseRequest(key);
	}

	/** The store user whose purchases are being handled. */
	String getCurrentUserId()
	{
		return currentUserId;
	}

	void setCurrentUserId(String userId)
	{
		currentUserId = userId;
	}

	/** Keeps the purchase-updates offset between runs. */
	SharedPreferences getPreferences()
	{
		return AppContext.getContext().getSharedPreferences("AmazonBilling", Context.MODE_PRIVATE);
	}
}
