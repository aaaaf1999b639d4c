/*
 * Sends billing messages to Android's debug log under the tag the caller passes.
 */
package com.solsatra.android2d.iap.util;

import android.util.Log;

/**
 * The billing code's log.
 */
public class Logger
{
	public static void log(String tag, String msg)
	{
		Log.d(tag, msg);
	}
}
