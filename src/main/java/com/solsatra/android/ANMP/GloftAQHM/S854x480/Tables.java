package com.solsatra.android.ANMP.GloftAQHM.S854x480;

/**
 * The game's tables. Their data is not in the project; each holds the plainest working values.
 */
class Tables
{
	/** Weight of one unit in each of the seven unit slots. */
	static final int[] slotWeights = {1, 1, 1, 1, 1, 1, 1};
}
