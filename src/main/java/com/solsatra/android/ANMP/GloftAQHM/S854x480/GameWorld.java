package com.solsatra.android.ANMP.GloftAQHM.S854x480;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import a.a.b.y;

import framework.core.engine.EngineCore;

import platform.base.ui.ScreenManager;

/**
 * The game: its loop, screens, actors and level, and its requests to the game's server.
 */
public class GameWorld extends EngineCore
{
	// ---- game loop and lifecycle ----

	/** The loaded data packs by number (0 to 12); releasePack frees one. */
	static final Object[] packs = new Object[13];
	static SoundEngine soundEngine;

	private final ScreenManager screens;
	private final Handler loop = new Handler(Looper.getMainLooper());
	private boolean running;
	private long lastTick;
	private long nextTick;

	/** One tick: Config.tickRate of them a second on the main thread, each painted before it ends. */
	private final Runnable tick = new Runnable()
	{
		public void run()
		{
			long now = SystemClock.uptimeMillis();
			GLLib.frameTime = (int) (now - lastTick);
			lastTick = now;
			requestRepaint();
			flushRepaint();
			GLLib.endFrame();
			// Ticks keep to their times; after a late one the count starts again from now.
			nextTick = Math.max(nextTick + 1000 / Config.tickRate, now);
			loop.postAtTime(this, nextTick);
		}
	};

	public GameWorld(GloftAQHM entry, ScreenManager screens)
	{
		this.screens = screens;
	}

	/** Builds the game and shows it in place of the blank screen. */
	public void init()
	{
		soundEngine = new SoundEngine();
		setFullScreen(true);
		screens.setCurrent(this);
	}

	/** Starts the loop unless it runs. */
	public void resumeGame()
	{
		if (running)
			return;
		running = true;
		lastTick = nextTick = SystemClock.uptimeMillis();
		loop.post(tick);
	}

	/** Stops the loop; keys and pointers down when it stops are let go. */
	public void pauseGame()
	{
		running = false;
		loop.removeCallbacks(tick);
		GLLib.keysHeld = 0;
		GLLib.resetPointers();
	}

	/** Stops the game's loop and all its sounds. */
	public static void stopAll()
	{
		GloftAQHM.engine.pauseGame();
		soundEngine.stopAll();
	}

	public static void releasePack(int pack)
	{
		packs[pack] = null;
	}

	@Override
	protected void paint(y g)
	{
		g.setColor(0x203060);
		g.fillRect(0, 0, 854, 480);
		g.setColor(0xFFFFFF);
		g.drawString("frame " + GLLib.frameCounter + "  keys 0x" + Integer.toHexString(GLLib.keysHeld), 20, 20);
	}

	@Override
	public void keyPressed(int keyCode)
	{
		GLLib.setKey(keyCode, true);
	}

	@Override
	public void keyReleased(int keyCode)
	{
		GLLib.setKey(keyCode, false);
	}

	@Override
	protected void pointerPressed(int x, int y, int id)
	{
		GLLib.setPointer(id, x, y, 0);
	}

	@Override
	protected void pointerDragged(int x, int y, int id)
	{
		GLLib.setPointer(id, x, y, 1);
	}

	@Override
	protected void pointerReleased(int x, int y, int id)
	{
		GLLib.setPointer(id, x, y, 2);
	}

	// ---- level and actors ----

	// ---- screens and touch ----

	// ---- dialog box, server requests and shop ----

	// ---- online account ----

	// ---- push results ----

	// ---- billing ----
}
