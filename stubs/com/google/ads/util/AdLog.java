package com.google.ads.util;

import android.util.Log;

/**
 * Stand-in for the banner-ad library's log, which cannot be had: writes to Android's log.
 */
public final class AdLog
{
	public static void warn(String message, Throwable error)
	{
		Log.w("Ads", message, error);
	}

	public static void debug(String message)
	{
		Log.d("Ads", message);
	}
}
