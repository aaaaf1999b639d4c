/*
 * Plain holder for an item's type, quantity, label and id, with empty-string and zero defaults.
 */
package com.solsatra.android.ANMP.GloftAQHM.screen400x240;

public final class ItemInfo {
    String id;
    String label;
    int quantity;
    String type;

    public ItemInfo() {
        this.type = "";
        this.quantity = 0;
        this.label = "";
        this.id = "";
    }

    public ItemInfo(String type, int quantity, String label, String id) {
        // The defaults are overwritten at once by the arguments, so null arguments are stored as
        // null.
        this.type = "";
        this.quantity = 0;
        this.label = "";
        this.id = "";
        this.type = type;
        this.quantity = quantity;
        this.label = label;
        this.id = id;
    }
}
