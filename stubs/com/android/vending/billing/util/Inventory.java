// Stand-in for Play billing's inventory: the purchases the player owns.
package com.android.vending.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    Inventory(Iterable<String> owned) {
        for (String sku : owned) {
            purchases.put(sku, new Purchase(sku, ""));
        }
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
