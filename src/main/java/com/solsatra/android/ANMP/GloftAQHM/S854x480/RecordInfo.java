/*
 * Plain holder of nine string fields with no behaviour beyond construction. The fields have
 * package access, so any class in this package reads and writes them directly.
 */
package com.solsatra.android.ANMP.GloftAQHM.S854x480;

final class RecordInfo
{
    String type;
    String title;
    String subtitle;
    String description;
    String iconUrl;
    String price;
    String currency;
    String productId;
    String extra;
    
    /**
     * Every field starts as an empty string, not null.
     */
    RecordInfo() {
        super();
        this.type = "";
        this.title = "";
        this.subtitle = "";
        this.description = "";
        this.iconUrl = "";
        this.price = "";
        this.currency = "";
        this.productId = "";
        this.extra = "";
    }
}
