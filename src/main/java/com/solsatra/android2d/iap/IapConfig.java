package com.solsatra.android2d.iap;

/**
 * Billing switch and the result of the last purchase.
 */
public class IapConfig
{
	public static boolean billingEnabled;
}
