/*
 * Tests the purchase helper against the billing helper's recorded state. An item counts as bought
 * only when the store took payment and the purchase screen returned RESULT_OK. Items owned before
 * setup appear once setup's work has run on the looper.
 */
package com.galridex.gameengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.util.IabHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class InGamePurchaseTest extends GameTestCase {

    private InGamePurchase setUp() {
        launch();
        InGamePurchase purchase = new InGamePurchase();
        purchase.init(activity, "public-key");
        purchase.addInGamePurchaseItem("coins");
        purchase.addInGamePurchaseItem("gems");
        // Two items are registered before startSetUp, which finishes only when the looper runs.
        purchase.startSetUp();
        return purchase;
    }

    /** The store's purchase screen answers; the result goes back through AppActivity. */
    private void finishPurchaseScreen(int resultCode) {
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10001, screen.requestCode);
        shadowOf(activity).receiveResult(screen.intent, resultCode, new Intent());
        idle();
    }

    @Test
    public void purchaseIsPaidOnlyWhereTheStoreTakesPayment() {
        InGamePurchase purchase = setUp();
        purchase.PayItemByGooglePlay("coins");
        // Before setup has finished, a purchase request opens no screen.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        idle();

        purchase.PayItemByGooglePlay("coins");
        finishPurchaseScreen(Activity.RESULT_OK);
        assertFalse(purchase.PaymentItem());
        // RESULT_OK alone is not enough when the store took no payment.
        assertFalse(purchase.isItemPurcahsed("coins"));

        IabHelper.markPaid("coins");
        purchase.PayItemByGooglePlay("coins");
        finishPurchaseScreen(Activity.RESULT_CANCELED);
        assertFalse(purchase.PaymentItem());
        // Payment taken but a cancelled screen also buys nothing.
        assertFalse(purchase.isItemPurcahsed("coins"));

        purchase.PayItemByGooglePlay("coins");
        finishPurchaseScreen(Activity.RESULT_OK);
        assertTrue(purchase.PaymentItem());
        assertEquals("coins", purchase.MyItemName());
        // Paid and confirmed: the flag is set, the name is recorded, and only that item counts as
        // bought.
        assertTrue(purchase.isItemPurcahsed("coins"));
        assertFalse(purchase.isItemPurcahsed("gems"));

        purchase.reSetPaymentItem();
        assertFalse(purchase.PaymentItem());
    }

    @Test
    public void itemOwnedBeforeSetupIsOwnedAfterIt() {
        IabHelper.markOwned("gems");
        InGamePurchase purchase = setUp();
        assertFalse(purchase.isItemPurcahsed("gems"));
        // Ownership is unknown until setup's queued work runs.
        idle();
        assertTrue(purchase.isItemPurcahsed("gems"));
        assertFalse(purchase.isItemPurcahsed("coins"));
    }
}
