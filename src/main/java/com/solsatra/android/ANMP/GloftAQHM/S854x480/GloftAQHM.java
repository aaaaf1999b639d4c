/*
 * Acts as the application entry that builds the game on the first tick and forwards pause and
 * destroy to it. onTick runs the one-time static setup, then creates the shared GameWorld if there
 * is none, and resumes it on every tick. onDestroy stops everything, releases packs, sound and
 * library state, and clears engine, so the next tick builds a new world.
 */
package com.solsatra.android.ANMP.GloftAQHM.S854x480;

import java.io.InputStream;

import platform.base.app.AppBase;
import framework.core.engine.EngineCore;
import platform.base.ui.ScreenManager;

public class GloftAQHM extends AppBase {
	public static GloftAQHM instance = null;
	private boolean started;
	public static GameWorld engine = null;

	public static final InputStream openResource(Class c, String path) {
		return com.solsatra.android.common.AppContext.getResourceAsStream(path);
	}

	private void initialize() {
		instance = this;

		// Statics are set up before the tables that may depend on them.
		TileMap.initStatics();
		TileMap.initTables();
	}

	@Override
	public final void onTick() {
		// started is cleared in onDestroy, so after a destroy the next tick runs initialize again.
		if (!started) {
			started = true;
			initialize();
		}

		if (engine == null) {
			// A full-screen BackgroundRenderer is made current and painted once before GameWorld
			// is constructed.
			EngineCore localEngineCore = new BackgroundRenderer();
			localEngineCore.setFullScreen(true);
			ScreenManager.of(this).setCurrent(localEngineCore);
			localEngineCore.requestRepaint();
			localEngineCore.flushRepaint();
			engine = new GameWorld(this, ScreenManager.of(this));
			engine.init();
		}
		engine.resumeGame();
	}

	@Override
	public final void onPause() {
		engine.pauseGame();
	}

	@Override
	public final void onDestroy(boolean unconditional) {
		started = false;
		if (engine != null) {
			// Releases happen after stopAll, and engine is cleared last so that a later tick
			// rebuilds the world.
			GameWorld.stopAll();
			GameWorld.releasePack(2);
			GameWorld.releasePack(1);
			GameWorld.soundEngine.destroy();
			GameWorld.releasePack(12);
			GLLib.releaseAll();
			engine = null;
		}
	}
}
