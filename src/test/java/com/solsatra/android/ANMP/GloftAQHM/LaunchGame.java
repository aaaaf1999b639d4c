/*
 * Launches the app and measures the game loop with GLLib.frameCounter across the activity
 * lifecycle. It counts frames after 2 s of main-looper time, while paused, after resume and after
 * destroy. The screenshot is taken while key 5 is down; its up event is never sent. The printed
 * counts are the result, and nothing is asserted.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.app.Activity;
import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.solsatra.android.ANMP.GloftAQHM.S854x480.GLLib;
import com.solsatra.android.ANMP.GloftAQHM.S854x480.GloftAQHM;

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
 * The start command, on into the game: the launcher starts the host activity, whose entry class
 * builds GameWorld; its loop runs, the view is saved as target/screens/game.png, and the game is
 * paused, resumed and destroyed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w854dp-h480dp-mdpi")
public class LaunchGame
{
	@Test
	public void play() throws Exception
	{
		Activity host = Launch.launchApp();
		System.out.println("running canvas " + EngineCore.instance.getClass().getSimpleName() + ", frame " + GLLib.frameCounter);
		// Frames are counted across 2 s of main-looper time, the clock that idle advances.
		idle(2000);
		System.out.println("after 2 s: frame " + GLLib.frameCounter);
		host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
		System.out.println("key 5 held");
		idle(100);
		View view = EngineCore.instance.getView();
		// The bitmap takes the view's own size, so the PNG is the view as laid out under this
		// runner's 854 by 480 dp qualifier.
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		File png = new File("target/screens/game.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png))
		{
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + png + " (" + shot.getWidth() + "x" + shot.getHeight() + ") at frame " + GLLib.frameCounter);

		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnPause(host);
		// The count is taken right after pause, so the next print shows whether any frame ran
		// while paused.
		int frames = GLLib.frameCounter;
		idle(1000);
		System.out.println("paused: frame " + frames + ", 1 s later frame " + GLLib.frameCounter);
		instrumentation.callActivityOnResume(host);
		idle(1000);
		System.out.println("resumed: 1 s later frame " + GLLib.frameCounter);
		instrumentation.callActivityOnDestroy(host);
		idle(1000);
		// The engine field and running canvas are printed after destroy to show whether they were
		// cleared.
		System.out.println("destroyed: frame " + GLLib.frameCounter + ", engine " + GloftAQHM.engine + ", running canvas " + EngineCore.instance);
	}

	private static void idle(int ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
