/*
 * Answers the play screen's one platform question by asking InputDispatcher whether a touch screen
 * is available.
 */
package com.solsatra.android.ANMP.GloftAQHM.S854x480;

/**
 * The platform check of the play screen: whether the device offers the quick-action button
 * (TouchInputHandler's zone 0, key '0') to a player who is neither signed in nor connected.
 */
class GameScreen
{
	/** A touch screen offers it. */
	static boolean isReady()
	{
		return InputDispatcher.isAvailable();
	}
}
