/*
 * Package-private record of string fields describing a product, such as name, price, currency and
 * SKU; each field starts as an empty string.
 */
package com.solsatra.android.ANMP.GloftAQHM.screen400x240;

final class RecordData {
    String currency;
    String description;
    String icon;
    String name;
    String price;
    String productType;
    String sku;
    String type;
    String url;

    RecordData() {
        // Delegates to the private constructor, which ignores its byte argument and only sets the
        // defaults.
        this((byte) 0);
    }

    private RecordData(byte b) {
        this.type = "";
        this.name = "";
        this.description = "";
        this.url = "";
        this.icon = "";
        this.price = "";
        this.currency = "";
        this.sku = "";
        this.productType = "";
    }
}
