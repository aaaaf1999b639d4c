/*
 * Holds the current Activity in a static field so that code without a Context can reach it.
 * getContext gives the application context, or null before setActivity. getDeviceId and
 * getResourceAsStream call methods on that context directly, so they need the activity to be set
 * first. screenSize is filled in by ScreenOptimizer.checkDisplay.
 */
package com.solsatra.android.common;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;

/**
 * The running game's activity and the screen size chosen at launch.
 */
public class AppContext
{
	public static String screenSize;

	private static Activity activity;

	public static void setActivity(Activity current)
	{
		activity = current;
	}

	public static Activity getActivity()
	{
		return activity;
	}

	public static Context getContext()
	{
		return activity == null ? null : activity.getApplicationContext();
	}

	public static String getDeviceId()
	{
		return Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Opens a file of the app's assets; a leading slash is ignored. Returns null when it is missing.
	 */
	public static InputStream getResourceAsStream(String name)
	{
		try
		{
			// Asset paths are relative, so "/sprites/0.png" is opened as "sprites/0.png".
			return getContext().getAssets().open(name.startsWith("/") ? name.substring(1) : name);
		}
		catch (IOException e)
		{
			return null;
		}
	}

	public static ViewGroup getRootView(Activity owner)
	{
		return (ViewGroup) owner.getWindow().getDecorView().findViewById(android.R.id.content);
	}
}
