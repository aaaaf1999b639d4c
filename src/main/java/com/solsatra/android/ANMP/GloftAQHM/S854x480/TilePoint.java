/*
 * Holds a map point: position, anchor, type, flags, a limit and grouping fields. Both constructors
 * set the anchor to -1, and the no-argument one also sets the position to -1.
 */
package com.solsatra.android.ANMP.GloftAQHM.S854x480;

import java.io.InputStream;

public final class TilePoint {
	public int x;
	public int y;
	public int anchorX;
	public int anchorY;
	public int type;
	public int flags;
	public int id;
	public int rawLimit;
	public int limit;
	public int state;
	public int group;
	public int target;
	public int layer;

	public TilePoint() {
		x = -1;
		y = -1;
		anchorX = -1;
		anchorY = -1;
	}

	public TilePoint(int x, int y) {
		this.x = x;
		this.y = y;
		anchorX = -1;
		anchorY = -1;
	}

	public static final InputStream openResource(Class c, String s) {
		return com.solsatra.android.common.AppContext.getResourceAsStream(s);
	}

	/**
	 * A raw limit of -1 means no limit and becomes Integer.MAX_VALUE; any other value is copied
	 * unchanged.
	 */
	public final void resolveLimit() {
		if (rawLimit == -1) {
			limit = 2147483647;
		} else {
			limit = rawLimit;
		}
	}

	/**
	 * Prints x and y shifted right by 8 bits, that is divided by 256 and rounded down; for
	 * example, x = 1280 prints as 5.
	 */
	@Override
	public final String toString() {
		return new StringBuffer().append("x:").append(x >> 8).append(" y:")
				.append(y >> 8).toString();
	}
}
