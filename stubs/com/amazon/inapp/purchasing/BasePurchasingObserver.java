package com.amazon.inapp.purchasing;

import android.content.Context;

/**
 * Stand-in for store A's purchasing library (com.amazon.inapp.purchasing), which can't be had:
 * the observer that PurchasingManager hands each answer to. Every callback does nothing unless
 * overridden.
 */
public abstract class BasePurchasingObserver
{
	public BasePurchasingObserver(Context context)
	{
	}

	public void onSdkAvailable(boolean isSandboxMode)
	{
	}

	public void onGetUserIdResponse(GetUserIdResponse response)
	{
	}

	public void onItemDataResponse(ItemDataResponse response)
	{
	}

	public void onPurchaseResponse(PurchaseResponse response)
	{
	}

	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response)
	{
	}
}
