package com.solsatra.android.ANMP.GloftAQHM.S854x480;

/**
 * The game's data tables. Their data is not in the project; each holds the plainest working values.
 */
class GameData
{
	/** Frames of the aim markers a multi-part enemy shows, in order. */
	static final int[] markerFrames = {1};
}
