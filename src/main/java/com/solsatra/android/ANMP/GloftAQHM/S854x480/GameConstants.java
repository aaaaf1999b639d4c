/*
 * Holds fixed tables built at class load. MAP_IDS has 56 entries, seven per game type over eight
 * types, all -1. filled builds such an array from a length and one value.
 */
package com.solsatra.android.ANMP.GloftAQHM.S854x480;

/**
 * The game's constants. Their data is not in the project; each holds the plainest working values.
 */
class GameConstants
{
	/** Seven map ids per game type that a reward drops on; -1 matches no map. */
	static final int[] MAP_IDS = filled(7 * 8, -1);

	/** The unit ids the unit screen shows, two a page. */
	static final int[] unitIds = {0, 1, 2, 3, 4, 5, 6, 7};

	private static int[] filled(int n, int v)
	{
		int[] a = new int[n];
		java.util.Arrays.fill(a, v);
		return a;
	}
}
