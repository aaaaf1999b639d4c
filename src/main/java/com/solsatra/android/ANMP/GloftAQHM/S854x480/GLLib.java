package com.solsatra.android.ANMP.GloftAQHM.S854x480;

/**
 * The game's shared state and helpers: keys, pointer and frame, drawing and maths.
 */
public class GLLib
{
	// ---- keys, pointer and frame ----

	// ---- drawing ----

	// ---- maths ----
}
