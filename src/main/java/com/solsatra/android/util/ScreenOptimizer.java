/*
 * Each new ScreenOptimizer replaces the single pending one, and checkDisplay uses it up once. It
 * measures the display with the longer side as width and stores the built size with the closest
 * aspect ratio in AppContext.screenSize. It then logs whether the model is listed and whether the
 * ratio lies within tolerance, and starts the host activity in packageName. If enabled is false
 * nothing happens and the optimizer stays pending, so enabled must be set to true before the call.
 */
package com.solsatra.android.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;

import com.solsatra.android.common.AppContext;

import framework.core.config.GameSettings;

import java.util.Arrays;

/**
 * Picks the screen size of the game for this display and device, then starts the game.
 */
public class ScreenOptimizer
{
	/** The screen sizes this build holds, as "WIDTHxHEIGHT". */
	static final String[] BUILT_SIZES = { "854x480" };
	/** The activity that hosts the game, relative to the package. */
	static final String HOST_ACTIVITY = ".GameHostActivity";

	public static boolean enabled;

	/**
	 * Only the most recently constructed optimizer is kept; constructing another one replaces it.
	 */
	private static ScreenOptimizer pending;

	private final Activity activity;
	private final float tolerance;
	private final String[] steps;
	private final String[] devices;
	private final String[] optimizedDevices;
	private final String packageName;

	public ScreenOptimizer(Activity activity, float tolerance, String[] steps, String[] devices, String[] optimizedDevices, String packageName)
	{
		this.activity = activity;
		this.tolerance = tolerance;
		this.steps = steps;
		this.devices = devices;
		this.optimizedDevices = optimizedDevices;
		this.packageName = packageName;
		pending = this;
	}

	/**
	 * Checks the display and the device model, sets AppContext.screenSize and starts the game's
	 * host activity, for request 274 when the launcher returns a result (GameSettings.returnsResult).
	 * Does nothing unless enabled.
	 */
	public static void checkDisplay(PackageManager packageManager, Display display)
	{
		ScreenOptimizer optimizer = pending;
		if (!enabled || optimizer == null)
			return;
		// Cleared before the work so that one construction starts the game at most once, however
		// often checkDisplay is called.
		pending = null;
		Point size = new Point();
		display.getRealSize(size);
		// A portrait 480x854 display is treated as 854x480, so both orientations give the same
		// ratio.
		int width = Math.max(size.x, size.y);
		int height = Math.min(size.x, size.y);
		AppContext.screenSize = pickSize(width, height);
		// listed and fits only shape the log line; they do not change the chosen size or the
		// launch.
		boolean listed = Arrays.asList(optimizer.devices).contains(Build.MODEL) || Arrays.asList(optimizer.optimizedDevices).contains(Build.MODEL);
		// For example, 2400x1080 has a ratio of about 2.22 against 1.78 for 854x480, a difference
		// of about 0.44, which is compared with tolerance.
		boolean fits = Math.abs(aspect(AppContext.screenSize) - (float) width / height) <= optimizer.tolerance;
		Log.i("ScreenOptimizer", "display " + width + "x" + height + ", model " + Build.MODEL + (listed ? " (listed)" : "") + ", game " + AppContext.screenSize + (fits ? " fits" : " is scaled"));
		// The component is the host activity inside packageName, named packageName plus
		// ".GameHostActivity".
		Intent intent = new Intent().setComponent(new ComponentName(optimizer.packageName, optimizer.packageName + HOST_ACTIVITY));
		if (GameSettings.returnsResult)
			optimizer.activity.startActivityForResult(intent, 274);
		else
			optimizer.activity.startActivity(intent);
	}

	/**
	 * The built size whose aspect ratio is closest to the display's.
	 */
	static String pickSize(int width, int height)
	{
		String best = BUILT_SIZES[0];
		// The strict < keeps the earliest of equally close sizes; with one built size the result
		// is always "854x480".
		for (String candidate : BUILT_SIZES)
			if (Math.abs(aspect(candidate) - (float) width / height) < Math.abs(aspect(best) - (float) width / height))
				best = candidate;
		return best;
	}

	private static float aspect(String size)
	{
		// "854x480" splits into 854 and 480, a ratio of about 1.779.
		String[] parts = size.split("x");
		return Float.parseFloat(parts[0]) / Float.parseFloat(parts[1]);
	}
}
