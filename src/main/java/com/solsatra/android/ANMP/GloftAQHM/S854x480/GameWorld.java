package com.solsatra.android.ANMP.GloftAQHM.S854x480;

import framework.core.engine.EngineCore;

/**
 * The game: its loop, screens, actors and level, and its requests to the game's server.
 */
public class GameWorld extends EngineCore
{
	// ---- game loop and lifecycle ----

	// ---- level and actors ----

	// ---- screens and touch ----

	// ---- dialog box, server requests and shop ----

	// ---- online account ----

	// ---- push results ----

	/** What the game last received from the push manager: a request's code and data, and a result table. */
	public static volatile int pushRequest = -1;
	public static volatile int pushCode;
	public static volatile java.util.Hashtable pushData;
	public static volatile java.util.Hashtable pushTable;

	public static void dispatchRequest(int requestID, int ownerID, java.util.Hashtable requestData)
	{
		pushCode = ownerID;
		pushData = requestData;
		pushRequest = requestID;
	}

	public static void dispatchHashtable(java.util.Hashtable table)
	{
		pushTable = table;
	}

	// ---- billing ----

	/**
	 * The shop's buy action: with billing on, buys the item through the billing method of that
	 * name (BillingFactory's names); the answer comes in IapConfig (result 7 paid, 3 not).
	 * Returns false when billing is off or the method is unknown.
	 */
	public static boolean buyItem(String method, String item)
	{
		if (!com.solsatra.android2d.iap.IapConfig.billingEnabled)
			return false;
		com.solsatra.android2d.iap.billings.BillingProfile billing = com.solsatra.android2d.iap.billings.BillingFactory.createBilling(method);
		if (billing == null)
			return false;
		com.solsatra.android2d.iap.IapConfig.reset();
		billing.configure(item);
		return true;
	}
}
