package com.solsatra.android.ANMP.GloftAQHM.S854x480;

/**
 * The game's sprite sheet.
 */
public class TileMap
{
	/**
	 * Sets up what all sprite sheets share. The sheets keep no static state: their callers use
	 * only instance members, so there is nothing to set up.
	 */
	static void initStatics()
	{
	}

	/** Builds the sheets' shared tables. They have none: each sheet reads its own data. */
	static void initTables()
	{
	}
}
