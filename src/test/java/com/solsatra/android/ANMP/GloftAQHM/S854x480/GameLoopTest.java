/*
 * Runs GameHostActivity on Robolectric's paused main looper to check that the engine is wired to
 * the host's view, that the loop ticks Config.tickRate times a second, and how pause, resume and
 * destroy act on it. Key and touch events sent to the view must show in GLLib's pressed state at
 * once and become held after one tick. idle() advances simulated time, and the loop's frames run
 * only during it.
 */
package com.solsatra.android.ANMP.GloftAQHM.S854x480;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.ANMP.GloftAQHM.GameHostActivity;

import framework.core.engine.EngineCore;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * These qualifiers give an 854x480 display, the game's own frame size.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w854dp-h480dp-mdpi")
public class GameLoopTest
{
	@Before
	public void reset()
	{
		// Clearing the engine makes setup build a fresh one rather than reuse one from an earlier
		// test.
		GloftAQHM.engine = null;
	}

	private static void idle(int ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void hostStartsTheGameWhoseLoopTicksAtTheTickRate()
	{
		ActivityController<GameHostActivity> host = Robolectric.buildActivity(GameHostActivity.class).setup();
		assertSame(GloftAQHM.engine, EngineCore.instance);
		assertSame(host.get(), EngineCore.instance.getView().getContext());
		int frames = GLLib.frameCounter;
		idle(1000);
		// One second of idle time yields exactly Config.tickRate more frames.
		assertEquals(frames + Config.tickRate, GLLib.frameCounter);
		// Tearing the host down frees the engine so the next test starts clean.
		host.pause().stop().destroy();
	}

	@Test
	public void pauseStopsTheLoopResumeRestartsItDestroyReleases()
	{
		ActivityController<GameHostActivity> host = Robolectric.buildActivity(GameHostActivity.class).setup();
		host.pause();
		int frames = GLLib.frameCounter;
		idle(1000);
		// While paused, the frame counter does not move at all.
		assertEquals(frames, GLLib.frameCounter);
		host.resume();
		idle(1000);
		assertTrue(GLLib.frameCounter > frames);
		// Destroyed while running: stopAll stops the loop.
		host.destroy();
		idle(1000);
		// Destroy resets frameCounter to 0 and clears both engine references.
		assertEquals(0, GLLib.frameCounter);
		assertNull(GloftAQHM.engine);
		assertNull(EngineCore.instance);
	}

	@Test
	public void keysAndTouchesOnTheViewReachTheGameUntilTheTickEnds()
	{
		ActivityController<GameHostActivity> host = Robolectric.buildActivity(GameHostActivity.class).setup();
		View view = EngineCore.instance.getView();
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
		// KEYCODE_0 maps to bit 0, and it shows as pressed as soon as the event is dispatched,
		// before any tick.
		assertEquals(1 << 0, GLLib.keysPressed);
		assertTrue(GLLib.isPointerPressed(0));
		assertEquals(100, GLLib.pointerX[0]);
		// After one tick, pressed bits have moved to held and the pointer counts as held, no
		// longer as pressed.
		idle(100);
		assertEquals(0, GLLib.keysPressed);
		assertEquals(1 << 0, GLLib.keysHeld);
		assertFalse(GLLib.isPointerPressed(0));
		assertTrue(GLLib.isPointerHeld(0));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 200, 0));
		// Key and pointer releases show at once, without a tick.
		assertEquals(0, GLLib.keysHeld);
		assertTrue(GLLib.isPointerReleased(0));
		host.pause().stop().destroy();
	}
}
