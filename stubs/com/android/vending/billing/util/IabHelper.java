// Stand-in for Play billing's helper and the store behind it. It answers unpaid: setup succeeds,
// the inventory holds only what a test's own call marked owned, and a purchase screen that comes
// back OK pays only for what a test's own call marked paid. Answers come on the main looper.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

    private static final Set<String> owned = new HashSet<>();
    private static final Set<String> paid = new HashSet<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int requestCode;
    private String sku;
    private String payload;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** A test's own call: the player owns this item already. */
    public static void markOwned(String sku) {
        owned.add(sku);
    }

    /** A test's own call: the store accepts payment for this item. */
    public static void markPaid(String sku) {
        paid.add(sku);
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(() -> listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")));
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory(owned);
        handler.post(() -> listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        this.sku = sku;
        this.requestCode = requestCode;
        this.payload = extraData;
        this.purchaseListener = listener;
        activity.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("sku", sku), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != this.requestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        if (resultCode == Activity.RESULT_OK && paid.contains(sku)) {
            owned.add(sku);
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku, payload));
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Payment failed"), null);
        }
        return true;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
