/*
 * Copies GameWorld's screen width, 854, when the class is first loaded.
 */
package com.solsatra.android.ANMP.GloftAQHM.S854x480;

/**
 * The width of the game's screen in the frame's pixels.
 */
class DisplayConfig
{
	static int screenWidth = GameWorld.SCREEN_WIDTH;
}
