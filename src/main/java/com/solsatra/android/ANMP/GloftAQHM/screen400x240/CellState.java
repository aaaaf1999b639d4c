/*
 * A mutable record of a cell's grid position (x, y), a destination (destX, destY) and assorted
 * integer attributes. Position and destination use -1 to mean unset. An optional limit is
 * normalised through resolveLimit.
 */
package com.solsatra.android.ANMP.GloftAQHM.screen400x240;

import com.solsatra.android.util.AppContext;
import java.io.InputStream;

public final class CellState {
    public int limit;
    public int spanX;
    public int spanY;
    public int value;
    public int state;
    public int resolvedLimit;
    public int startIndex;
    public int id;
    public int type;
    public int x;
    public int y;
    public int destX;
    public int destY;

    public static final InputStream loadResource(Class cls, String str) {
        return AppContext.getResourceAsStream(str);
    }

    public CellState() {
        // Every coordinate starts at -1, which marks it as not yet assigned.
        this.x = -1;
        this.y = -1;
        this.destX = -1;
        this.destY = -1;
    }

    public CellState(int x, int y) {
        this.x = x;
        this.y = y;
        this.destX = -1;
        this.destY = -1;
    }

    /**
     * A limit of -1 means unbounded and becomes Integer.MAX_VALUE, so later comparisons need no
     * special case. Any other value is copied unchanged.
     */
    public final void resolveLimit() {
        this.resolvedLimit = this.limit != -1 ? this.limit : Integer.MAX_VALUE;
    }

    @Override
    public final String toString() {
        // Coordinates are shifted right by 8 before printing, so x = 768 prints as "x:3".
        return new StringBuffer().append("x:").append(this.x >> 8).append(" y:").append(this.y >> 8).toString();
    }
}
