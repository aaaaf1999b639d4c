package com.solsatra.android.ANMP.GloftAQHM.S854x480;

/**
 * A panel shown over the game (an overlay or a menu on the screen): open while it shows.
 */
class Panel
{
	boolean open;

	boolean isOpen()
	{
		return open;
	}

	boolean isShowing()
	{
		return open;
	}
}
