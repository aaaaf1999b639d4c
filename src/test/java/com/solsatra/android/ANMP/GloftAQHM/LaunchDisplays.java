/*
 * Runs the app once per display size and drives its menus by touch and key. Every tap is mapped
 * from the game's 854x480 frame coordinates onto the view. The frame is scaled uniformly to fit
 * and then centred, so the same frame point lands on different view pixels on each display. The
 * shared static view must point at the current engine view before tap or key run. Each pass pauses
 * and destroys its host before the next size is set.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import framework.core.engine.EngineCore;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command on four displays, one start of the program on each: the game's 854x480 frame
 * fits the display; the whole main menu is saved as target/screens/display-WxH.png, a tap on each
 * of its buttons opens its screen and Android's BACK key goes back; in play BACK pauses.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchDisplays
{
	/**
	 * The engine view of the current pass, shared by tap and key; key finds the host activity
	 * through its context.
	 */
	private static View view;

	@Test
	public void fourDisplays() throws Exception
	{
		for (String display : new String[] {"w800dp-h480dp", "w640dp-h480dp", "w854dp-h480dp", "w1280dp-h720dp"})
		{
			RuntimeEnvironment.setQualifiers(display + "-land-mdpi");
			Activity host = Launch.launchApp();
			view = EngineCore.instance.getView();
			// For example, a 640x480 view gives fit = min(640/854, 480/480) = 0.749, so the frame
			// shows 640x360 at 0,60.
			float fit = Math.min(view.getWidth() / 854f, view.getHeight() / 480f);
			System.out.println("view " + view.getWidth() + "x" + view.getHeight() + ": the frame shows " + Math.round(854 * fit) + "x" + Math.round(480 * fit) + " at " + Math.round((view.getWidth() - 854 * fit) / 2) + "," + Math.round((view.getHeight() - 480 * fit) / 2));
			toMenu();
			LaunchTouch.save(view, "display-" + view.getWidth() + "x" + view.getHeight());
			String[] buttons = {"PLAY", "SHOP", "OPTIONS", "MORE", "EXIT"};
			// Frame y of each button, in the order of buttons; all sit at frame x 427, the middle
			// of the 854-wide frame.
			int[] ys = {110, 195, 265, 335, 405};
			for (int i = 0; i < buttons.length; i++)
			{
				tap(427, ys[i], buttons[i]);
				// BACK after each button returns to the main menu, so the next tap lands on it
				// again.
				key(KeyEvent.KEYCODE_BACK, "BACK");
			}
			tap(427, 110, "PLAY");
			tap(100, 180, "STAGE 1");
			tap(180, 150, "UNIT 1");
			key(KeyEvent.KEYCODE_BACK, "BACK in play");
			key(KeyEvent.KEYCODE_BACK, "BACK again");
			key(KeyEvent.KEYCODE_BACK, "BACK again");
			tap(427, 280, "QUIT");
			key(KeyEvent.KEYCODE_BACK, "BACK");
			key(KeyEvent.KEYCODE_BACK, "BACK on the main menu");
			tap(527, 300, "YES");
			System.out.println("host " + (host.isFinishing() ? "finishing" : "running"));
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(host);
			InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(host);
		}
	}

	/** From the start to the main menu: anywhere, SOUND ON, anywhere. */
	static void toMenu()
	{
		idle(200);
		// Read again because each launch gives a new engine view.
		view = EngineCore.instance.getView();
		tap(427, 240, "anywhere");
		tap(327, 300, "SOUND ON");
		tap(427, 240, "anywhere");
	}

	/** A finger on the view where it shows the frame's point (x, y). */
	static void tap(int x, int y, String what)
	{
		float fit = Math.min(view.getWidth() / 854f, view.getHeight() / 480f);
		// For example, on a 640x480 view (fit 0.749), frame point 427,240 maps to 0 + 320 and 60 +
		// 180, which is view point 320,240.
		float vx = (view.getWidth() - 854 * fit) / 2 + x * fit, vy = (view.getHeight() - 480 * fit) / 2 + y * fit;
		long now = SystemClock.uptimeMillis();
		// Down and up share one time, and the 100 ms idle between them lets the game handle the
		// press before the release.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, vx, vy, 0));
		idle(100);
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, vx, vy, 0));
		idle(150);
		LaunchTouch.show("tap " + what + " at " + Math.round(vx) + "," + Math.round(vy) + " of the view");
	}

	/** An Android key pressed and let go on the host. */
	static void key(int code, String what)
	{
		Activity host = (Activity) view.getContext();
		host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		idle(100);
		host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle(150);
		LaunchTouch.show("key " + what);
	}

	private static void idle(int ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
