/*
 * Holds whether an overlay panel is open; isActive, isOpen and isShowing all return that one flag,
 * so they are interchangeable.
 */
package com.solsatra.android.ANMP.GloftAQHM.S854x480;

/**
 * A panel shown over the game (an overlay or a menu on the screen): open while it shows.
 */
class Panel
{
	boolean open;
	/** Whether a touch may close it, and the frames before it may. */
	boolean closeable;
	int delayFrames;

	boolean isActive()
	{
		return open;
	}

	boolean isOpen()
	{
		return open;
	}

	boolean isShowing()
	{
		return open;
	}
}
