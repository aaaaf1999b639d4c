/*
 * Wraps a Vector of items that starts empty; the element type is not fixed by the code.
 */
package com.solsatra.android.ANMP.GloftAQHM.S854x480;

import java.util.Vector;

public final class ItemList
{
    Vector items;
    
    public ItemList() {
        super();
        this.items = new Vector();
    }
}
