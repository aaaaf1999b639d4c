package com.solsatra.android.ANMP.GloftAQHM;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.ANMP.GloftAQHM.S854x480.GLLib;
import com.solsatra.android.ANMP.GloftAQHM.S854x480.PlayReport;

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
 * The start command, on into play: the game loads level 0 and its actors, the player stands
 * under an enemy's fire, then is walked with the pad and the keypad's digits and strikes with 5
 * (facing away from an enemy, then towards it) and picks up an enemy's drop while the loop runs.
 * The game view is saved as target/screens/shot.png (a shot in flight) and play.png; what
 * happened is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w854dp-h480dp-mdpi")
public class LaunchPlay
{
	private Activity host;

	@Test
	public void play() throws Exception
	{
		host = Launch.launchApp();
		idle(100);
		// Through the menus to the play as a player would: anywhere, SOUND ON, anywhere, PLAY,
		// STAGE 1, UNIT 1 (as LaunchTouch goes).
		View view = EngineCore.instance.getView();
		for (int[] at : new int[][] {{427, 240}, {327, 300}, {427, 240}, {427, 110}, {100, 180}, {180, 150}})
		{
			long now = SystemClock.uptimeMillis();
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
			idle(100);
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0], at[1], 0));
			idle(250);
			System.out.println("tap (" + at[0] + "," + at[1] + ") -> screen " + PlayReport.screen());
		}
		System.out.println("level loaded: " + PlayReport.actors());
		for (int i = 1; i <= 5; i++)
		{
			idle(250);
			if (i == 2)
				save(new File("target/screens/shot.png"));
			System.out.println("standing still under fire, " + i * 250 + " ms: " + PlayReport.totals() + "; " + PlayReport.actors());
		}
		hold(KeyEvent.KEYCODE_DPAD_RIGHT, 1500);
		System.out.println("right held 1.5 s: " + PlayReport.player());
		save(new File("target/screens/play.png"));
		for (int i = 0; i < 16; i++)
		{
			hold(KeyEvent.KEYCODE_5, 50);
			idle(100);
		}
		System.out.println("5 pressed 16 times (the enemy's drop, bit 0x4, lands under the player): " + PlayReport.totals() + "; " + PlayReport.actors());
		hold(KeyEvent.KEYCODE_2, 1500);
		hold(KeyEvent.KEYCODE_4, 1200);
		System.out.println("2 (up) then 4 (left) held: " + PlayReport.player() + "; " + PlayReport.totals());
		idle(1000);
		System.out.println("1 s later: " + PlayReport.totals() + "; " + PlayReport.actors());
		for (int i = 0; i < 16; i++)
		{
			hold(KeyEvent.KEYCODE_5, 50);
			idle(100);
		}
		idle(3000);
		System.out.println("5 pressed 16 times more, facing left, 3 s later: " + PlayReport.player() + "; " + PlayReport.totals() + "; " + PlayReport.actors());
		hold(KeyEvent.KEYCODE_6, 100);
		for (int i = 0; i < 16; i++)
		{
			hold(KeyEvent.KEYCODE_5, 50);
			idle(100);
		}
		System.out.println("6 (turned right), 5 pressed 16 times: " + PlayReport.totals() + "; " + PlayReport.actors());
	}

	private void hold(int key, int ms)
	{
		host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		idle(ms);
		host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
	}

	private static void save(File png) throws Exception
	{
		View view = EngineCore.instance.getView();
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png))
		{
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + png + " at frame " + GLLib.frameCounter);
	}

	private static void idle(int ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
