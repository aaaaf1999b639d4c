/*
 * Drives the game from launch into a level as a player would and prints the game's reports at each
 * stage, all on Robolectric's main looper. Touches go to the engine's view and keys go to the
 * hosting activity. Every helper ends by advancing the looper's clock, so the game's timed work
 * runs between inputs and the order of calls is the order of game time. PlayReport is read after
 * each phase to show the screen, actors and totals, and save renders the view to a PNG at chosen
 * moments.
 */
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
 * (facing away from an enemy, then towards it) and picks up an enemy's drop while the loop runs,
 * until the enemies are dead and RESULTS shows the win; its NEXT plays STAGE 2; STAGE 2 and 12 are
 * picked on the map, the player stands still in STAGE 12 until it is lost, and RETRY plays it
 * again. The game view is saved as target/screens/shot.png (a shot in flight), play.png and
 * results.png; what happened is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w854dp-h480dp-mdpi")
public class LaunchPlay
{
	/**
	 * Set by launchApp; hold sends key events through it, while tap and save go straight to the
	 * engine's view.
	 */
	private Activity host;

	@Test
	public void play() throws Exception
	{
		host = Launch.launchApp();
		idle(100);
		// Through the menus to the play as a player would: anywhere, SOUND ON, anywhere, PLAY,
		// STAGE 1, UNIT 1 (as LaunchTouch goes).
		for (int[] at : new int[][] {{427, 240}, {327, 300}, {427, 240}, {427, 110}, {100, 180}, {180, 150}})
			tap(at[0], at[1]);
		System.out.println("level loaded: " + PlayReport.actors());
		for (int i = 1; i <= 5; i++)
		{
			// The shot is saved after the second 250 ms wait, 500 ms into standing still.
			idle(250);
			if (i == 2)
				save(new File("target/screens/shot.png"));
			System.out.println("standing still under fire, " + i * 250 + " ms: " + PlayReport.totals() + "; " + PlayReport.actors());
		}
		// The key stays down across 1.5 s of looper time, so everything the game runs in that span
		// sees it held.
		hold(KeyEvent.KEYCODE_DPAD_RIGHT, 1500);
		System.out.println("right held 1.5 s: " + PlayReport.player());
		save(new File("target/screens/play.png"));
		// Each press is 50 ms down and 100 ms up, 150 ms a strike, 2.4 s for sixteen.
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
		// On to the level's end and the next ones: the win, NEXT, a quit, STAGE 2, STAGE 12 lost, RETRY.
		for (int i = 0; i < 300 && PlayReport.screen().equals("PLAY"); i++)
			fight();
		System.out.println("fought the enemies left: screen " + PlayReport.screen() + ": " + PlayReport.results());
		save(new File("target/screens/results.png"));
		tap(60, 450); // NEXT
		tap(180, 150); // UNIT 1
		System.out.println("NEXT, UNIT 1: " + PlayReport.level());
		tap(800, 40); // PAUSE
		tap(427, 280); // QUIT
		System.out.println("PAUSE, QUIT: " + PlayReport.results());
		tap(60, 450); // NEXT, not offered
		tap(327, 250); // MAP
		tap(220, 180); // STAGE 2
		tap(180, 150);
		System.out.println("STAGE 2, UNIT 1: " + PlayReport.level());
		tap(800, 40);
		tap(427, 280);
		tap(327, 250);
		tap(700, 310); // STAGE 12
		tap(180, 150);
		System.out.println("STAGE 12, UNIT 1: " + PlayReport.level());
		// s is kept outside the loop so it can print how many whole seconds passed before the
		// screen left PLAY, 60 at most.
		int s = 0;
		for (; s < 60 && PlayReport.screen().equals("PLAY"); s++)
			idle(1000);
		System.out.println("stood still " + s + " s: screen " + PlayReport.screen() + ": " + PlayReport.results());
		tap(527, 250); // RETRY
		System.out.println("RETRY: " + PlayReport.level() + "; " + PlayReport.totals());
	}

	/** A player's step at the nearest enemy: a pad key towards it, and 5 (facing it) once it is close. */
	private void fight()
	{
		// d is read as the offset from the player to the nearest enemy, x then y; null means none
		// is reported, and the step only waits 100 ms.
		int[] d = PlayReport.toNearestEnemy();
		// Worked cases: d = {120, -30} gives 15300 > 2500, x dominates and 120 > 0, so RIGHT is
		// held 100 ms; the tie {40, -40} picks the vertical key, here UP; d = {-20, 30} gives 1300
		// ≤ 2500, so LEFT is tapped to face it and 5 is pressed.
		if (d == null)
			idle(100);
		else if (d[0] * d[0] + d[1] * d[1] > 50 * 50)
			hold(Math.abs(d[0]) > Math.abs(d[1]) ? (d[0] > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT) : d[1] > 0 ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP, 100);
		else
		{
			// The short pad press turns the player towards the enemy before the strike; d[0] of 0
			// turns left.
			hold(d[0] > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT, 50);
			hold(KeyEvent.KEYCODE_5, 50);
			idle(100);
		}
	}

	private void tap(int x, int y)
	{
		View view = EngineCore.instance.getView();
		long now = SystemClock.uptimeMillis();
		// DOWN and UP share the downTime and eventTime taken before the press; the 100 ms between
		// them is looper time only.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		idle(100);
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		// The 250 ms after release lets the game act on the tap before the screen is printed.
		idle(250);
		System.out.println("tap (" + x + "," + y + ") -> screen " + PlayReport.screen());
	}

	private void hold(int key, int ms)
	{
		// Activity.dispatchKeyEvent hands the event to its window's views and then to the
		// activity's key callbacks.
		host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		idle(ms);
		host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
	}

	private static void save(File png) throws Exception
	{
		View view = EngineCore.instance.getView();
		// The bitmap takes the view's laid-out size; createBitmap throws if either side is zero.
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		// mkdirs creates target/screens on the first save and does nothing once it exists.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png))
		{
			// PNG is lossless, so the quality 100 is ignored.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The frame counter ties each picture to the game's frames in the printed log.
		System.out.println("saved " + png + " at frame " + GLLib.frameCounter);
	}

	private static void idle(int ms)
	{
		// idleFor moves the main looper's clock forward by ms and runs every task due in that
		// span; no real time passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
