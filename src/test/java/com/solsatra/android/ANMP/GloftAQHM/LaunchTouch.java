/*
 * Drives the game's screens by finger events on the engine's view and, after each step, prints the
 * screen the game is on, read from GameWorld's fields by reflection. tap is a DOWN and UP at one
 * point, touch a single event, and each ends by advancing the main looper so the game reacts
 * before the next read. shown calls the engine's private paint with a drawing object that records
 * strings, giving the words on screen without reading pixels. Static flags on the billing config
 * and the shop result are set and reset around the paid purchase, so their order matters.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.ANMP.GloftAQHM.S854x480.GLLib;
import com.solsatra.android.ANMP.GloftAQHM.S854x480.GameWorld;

import framework.core.engine.EngineCore;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command, on into the game's screens by touch: a finger on the game view taps the
 * menu buttons, holds the direction pad and the action button in play, pauses, resumes and quits;
 * in the shop it buys with billing off, takes free cash and, billing turned on and paid as a test
 * may, buys a medkit; each step prints the screen it reaches (in the shop, the words it shows),
 * and the screens are saved as target/screens/touch-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w854dp-h480dp-mdpi")
public class LaunchTouch
{
	/**
	 * The engine's view, taken once the app is launched; every finger event and screenshot uses
	 * it.
	 */
	private View view;

	@Test
	public void touchTheScreens() throws Exception
	{
		Launch.launchApp();
		view = EngineCore.instance.getView();
		idle(200);
		show("started");
		save("loading");
		tap(427, 240, "anywhere");
		save("title");
		tap(327, 300, "SOUND ON");
		tap(427, 240, "anywhere");
		save("menu");
		tap(427, 110, "PLAY");
		save("map");
		tap(100, 180, "STAGE 1");
		tap(180, 150, "UNIT 1");
		touch(MotionEvent.ACTION_DOWN, 200, 380);
		// keysHeld is the engine's held-key bit field, printed in hex at each finger step to show
		// what the pad and ACT presses set.
		System.out.println("finger held on the pad right of its centre: keys held 0x" + Integer.toHexString(keysHeld()));
		touch(MotionEvent.ACTION_MOVE, 100, 280);
		System.out.println("finger slid above the centre: keys held 0x" + Integer.toHexString(keysHeld()));
		touch(MotionEvent.ACTION_UP, 100, 280);
		System.out.println("finger lifted: keys held 0x" + Integer.toHexString(keysHeld()));
		touch(MotionEvent.ACTION_DOWN, 780, 330);
		System.out.println("finger held on ACT: keys held 0x" + Integer.toHexString(keysHeld()));
		save("play");
		touch(MotionEvent.ACTION_UP, 780, 330);
		System.out.println("finger lifted: keys held 0x" + Integer.toHexString(keysHeld()));
		tap(800, 40, "PAUSE");
		save("pause");
		tap(427, 200, "RESUME");
		tap(800, 40, "PAUSE");
		tap(427, 280, "QUIT");
		save("results");
		tap(327, 250, "MAP");
		tap(120, 40, "SHOP tab");
		// The real sleep gives any loading off the main thread time to finish; the idle then runs
		// what it posted.
		Thread.sleep(500);
		idle(200);
		System.out.println("the shop keeper speaks (game held " + field(GameWorld.class, "dialogOpen") + "); the shop shows the game server's lists: " + shown());
		// Each tap at the first product's OK pages the keeper's dialog; the loop runs until
		// dialogOpen reads false.
		while ((Boolean) field(GameWorld.class, "dialogOpen"))
		{
			tap(600, 165, "the first product: OK pages the keeper's dialog");
			idle(500);
		}
		save("shop");
		tap(600, 165, "Rifle & scope again: OK buys it, billing is " + (com.solsatra.android2d.iap.IapConfig.billingEnabled ? "on" : "off"));
		System.out.println("  shows: " + shown());
		save("shop-result");
		tap(227, 300, "OK");
		// A fixed ANDROID_ID gives the device id a value before it is used as the key for the ad
		// server's 50 points.
		android.provider.Settings.Secure.putString(view.getContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
		adserver.AdServer.freeCash.put(com.solsatra.android.common.AppContext.getDeviceId(), 50);
		tap(200, 260, "FREE CASH (the ad server holds 50 points for this device)");
		Thread.sleep(500);
		idle(200);
		System.out.println("  shows: " + shown());
		System.out.println("as a test may: billing turned on, and the player pays the billing server for a medkit");
		com.solsatra.android2d.iap.IapConfig.billingEnabled = true;
		com.solsatra.android2d.iap.billings.http.BillingServer.setPaid("medkit");
		tap(230, 100, "ITEMS tab");
		// Cleared so the loop below waits for this purchase's result, not an earlier one.
		GameWorld.shopResult = 0;
		tap(600, 165, "Medkit: OK buys it by HTTP billing");
		// Up to 100 rounds of a 50 ms sleep and 50 ms of looper time, about 5 s of each.
		for (int i = 0; i < 100 && GameWorld.shopResult == 0; i++)
		{
			Thread.sleep(50);
			idle(50);
		}
		System.out.println("  shows: " + shown());
		// Turned off right after, since IapConfig's flag is static and later taps would otherwise
		// buy with billing on.
		com.solsatra.android2d.iap.IapConfig.billingEnabled = false;
		tap(227, 300, "OK");
		tap(794, 450, "BACK (right soft key)");
		tap(427, 195, "SHOP: it opens again and its lists reload");
		Thread.sleep(500);
		idle(200);
		tap(230, 100, "ITEMS tab");
		System.out.println("  shows: " + shown());
		tap(794, 450, "BACK (right soft key)");
		tap(427, 265, "OPTIONS");
		tap(527, 240, "CODE");
		tap(427, 185, "5 on the keypad");
		save("options");
		tap(794, 450, "BACK (right soft key)");
		tap(794, 450, "BACK (right soft key)");
		tap(427, 405, "EXIT");
		tap(327, 300, "NO");
	}

	private void tap(int x, int y, String what)
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(150);
		show("tap " + what + " (" + x + "," + y + ")");
	}

	/** One finger event on the game view, then two ticks of the game. */
	private void touch(int action, int x, int y)
	{
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		idle(100);
	}

	static void show(String step)
	{
		int state = GameWorld.currentState;
		// SCREEN_NAMES is indexed by currentState, so a state past its end would throw; the flags
		// come from private fields, and only state 35 adds optionsPage.
		System.out.println(step + " -> screen " + state + " " + GameWorld.SCREEN_NAMES[state] + ((Boolean) field(GameWorld.class, "confirmShown") ? " (question shown)" : "")
				+ ((Boolean) field(GameWorld.class, "inPause") ? " (paused)" : "")
				+ (state == 35 ? " page " + field(GameWorld.class, "optionsPage") : "") + (GameWorld.soundEnabled ? "" : " (sound off)"));
	}

	/** The words the game draws on its screen now, "|" between them. */
	private static String shown() throws Exception
	{
		final StringBuilder words = new StringBuilder();
		// paint is private, so it is found by its parameter type and opened with setAccessible.
		java.lang.reflect.Method paint = EngineCore.class.getDeclaredMethod("paint", a.a.b.y.class);
		paint.setAccessible(true);
		// The anonymous subclass overrides drawString(String, int, int, int) to append each
		// string, and that call draws nothing; text drawn through any other method is not
		// collected. The canvas sits on a throwaway 854×480 bitmap.
		paint.invoke(EngineCore.instance, new a.a.b.y(new Canvas(Bitmap.createBitmap(854, 480, Bitmap.Config.ARGB_8888)))
		{
			public void drawString(String s, int x, int y, int anchor)
			{
				// No bar before the first word: with words A and B the result is A|B.
				words.append(words.length() == 0 ? "" : "|").append(s);
			}
		});
		return words.toString();
	}

	private static int keysHeld()
	{
		// The Integer cast fails if the field does not hold an int.
		return (Integer) field(GLLib.class, "keysHeld");
	}

	/** The game's own state that it does not show outside its package. */
	private static Object field(Class<?> c, String name)
	{
		return field(c, null, name);
	}

	private static Object field(Class<?> c, Object owner, String name)
	{
		try
		{
			// getDeclaredField sees only fields declared on c itself, not on its superclasses; an
			// owner of null reads a static field.
			java.lang.reflect.Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		}
		catch (ReflectiveOperationException e)
		{
			// Reflection failures become unchecked, so show and keysHeld need no throws clause.
			throw new RuntimeException(e);
		}
	}

	private void save(String name) throws Exception
	{
		// The touch- prefix keeps these shots apart from other tests' files in target/screens.
		save(view, "touch-" + name);
	}

	/** Saves what the view shows as target/screens/<name>.png. */
	static void save(View view, String name) throws Exception
	{
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		File png = new File("target/screens/" + name + ".png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png))
		{
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + png);
	}

	private static void idle(int ms)
	{
		// Advances only the main looper's clock; the Thread.sleep calls elsewhere are what give
		// other threads real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
