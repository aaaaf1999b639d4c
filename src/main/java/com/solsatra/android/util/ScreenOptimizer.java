package com.solsatra.android.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Display;

import com.solsatra.android.common.AppContext;

/**
 * Sets the game's screen size (this build holds one) for the display, then starts the game.
 */
public class ScreenOptimizer
{
	/** The one screen size this build holds, as "WIDTHxHEIGHT"; every display gets it, scaled. */
	static final String BUILT_SIZE = "854x480";
	/** The activity that hosts the game, relative to the package. */
	static final String HOST_ACTIVITY = ".GameHostActivity";

	public static boolean enabled;

	private static ScreenOptimizer pending;

	private final Activity activity;
	private final String packageName;

	public ScreenOptimizer(Activity activity, float tolerance, String[] steps, String[] devices, String[] optimizedDevices, String packageName)
	{
		this.activity = activity;
		this.packageName = packageName;
		pending = this;
	}

	/**
	 * Sets AppContext.screenSize and starts the game's host activity. Does nothing unless enabled.
	 */
	public static void checkDisplay(PackageManager packageManager, Display display)
	{
		ScreenOptimizer optimizer = pending;
		if (!enabled || optimizer == null)
			return;
		pending = null;
		AppContext.screenSize = BUILT_SIZE;
		Intent intent = new Intent().setComponent(new ComponentName(optimizer.packageName, optimizer.packageName + HOST_ACTIVITY));
		optimizer.activity.startActivity(intent);
	}
}
