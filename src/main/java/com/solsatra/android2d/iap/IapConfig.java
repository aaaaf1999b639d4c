/*
 * Passes a purchase's answer from the billing code to the game, which reads it. reset clears it
 * before a purchase, then result, errorCode and finish are set as the answer comes in. The fields
 * are volatile, so a value written on a billing thread is seen by the thread that reads it. Each
 * field is written on its own.
 */
package com.solsatra.android2d.iap;

/**
 * Billing switch and the result of the last purchase.
 */
public class IapConfig
{
	public static boolean billingEnabled;

	private static volatile int result;
	private static volatile int errorCode;
	private static volatile boolean finished;

	/**
	 * 7: the item is paid for and is to be delivered; 3: it is not; 0 while the purchase waits for
	 * its answer.
	 */
	public static void setResult(int value)
	{
		result = value;
	}

	public static int getResult()
	{
		return result;
	}

	/** -1: no data connection; -2: no such item; else the billing server's answer. */
	public static void setErrorCode(int code)
	{
		errorCode = code;
	}

	public static int getErrorCode()
	{
		return errorCode;
	}

	/** The store has closed the purchase. */
	public static void finish()
	{
		finished = true;
	}

	public static boolean isFinished()
	{
		return finished;
	}

	/** Clears the last purchase's answer before a new purchase starts. */
	public static void reset()
	{
		result = 0;
		errorCode = 0;
		finished = false;
	}
}
