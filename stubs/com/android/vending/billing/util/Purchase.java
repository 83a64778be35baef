// Stand-in for Play billing's purchase: the item, its state (0 purchased) and payload.
package com.android.vending.billing.util;

public class Purchase {
    private final String sku;
    private final String developerPayload;

    Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return 0;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
