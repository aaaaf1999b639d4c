package com.solsatra.android.ANMP.GloftAQHM.S854x480;

import framework.core.engine.EngineCore;

/**
 * The game: its loop, screens, actors and level, and its requests to the game's server.
 */
public class GameWorld extends EngineCore
{
	// ---- game loop and lifecycle ----

	// ---- level and actors ----

	// ---- screens and touch ----

	// ---- dialog box, server requests and shop ----

	// ---- online account ----

	// ---- push results ----

	// ---- billing ----
}
