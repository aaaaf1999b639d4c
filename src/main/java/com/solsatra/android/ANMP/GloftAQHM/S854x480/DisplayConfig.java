package com.solsatra.android.ANMP.GloftAQHM.S854x480;

/**
 * The size of the game's screen in the frame's pixels.
 */
class DisplayConfig
{
	static int screenWidth = GameWorld.SCREEN_WIDTH;
	static int screenHeight = GameWorld.SCREEN_HEIGHT;
}
