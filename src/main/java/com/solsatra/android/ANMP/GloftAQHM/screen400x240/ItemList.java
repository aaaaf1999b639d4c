/*
 * Wraps a Vector of entries in a single package-visible field.
 */
package com.solsatra.android.ANMP.GloftAQHM.screen400x240;

import java.util.Vector;

public final class ItemList {
    Vector items = new Vector();
}
