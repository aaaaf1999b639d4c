/*
 * Holds a type, count, name and id for one item; the no-argument constructor sets both strings to
 * empty and count to 0.
 */
package com.solsatra.android.ANMP.GloftAQHM.S854x480;

public final class ItemInfo
{
    String type;
    int count;
    String name;
    String id;
    
    public ItemInfo() {
        super();
        this.type = "";
        this.count = 0;
        this.name = "";
        this.id = "";
    }
    
    /**
     * Fields get their defaults first and are then overwritten, so a null argument is stored as
     * null.
     */
    public ItemInfo(final String type, final int count, final String name, final String id) {
        super();
        this.type = "";
        this.count = 0;
        this.name = "";
        this.id = "";
        this.type = type;
        this.count = count;
        this.name = name;
        this.id = id;
    }
}
