/*
 * Drives Google Play in-app billing through IabHelper, with all state in static fields, so every
 * instance shares one helper, item list and set of flags. init creates the helper and
 * addInGamePurchaseItem registers the product IDs to look for. startSetUp connects and, on
 * success, queries the inventory and marks Google Play as logged in. PayItemByGooglePlay starts
 * one purchase at a time; its result arrives through onActivityResult, which the activity must
 * forward, and a matching SKU triggers a fresh inventory query. The inventory listener records
 * owned products, and isItemPurcahsed searches that record.
 */
package com.galridex.gameengine;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;

import java.util.ArrayList;
import java.util.List;

public class InGamePurchase {

    static Context C;

    static IabHelper mHelper;
    static final String TAG = "MY_START_UP_ITEM_TAG";
    /**
     * Created lazily by addInGamePurchaseItem. The inventory listener reads its size, so at least
     * one item must be added before a query completes.
     */
    static List<String> myItemList;
    /**
     * Each successful inventory query appends to it without clearing. isItemPurcahsed only tests
     * whether an ID is present, so repeated entries do not change its answer.
     */
    static List<String> myPurchasedItemList;
    
    static boolean LoginGooglePlay = false;
    
    static String MY_ITEM = "";
    /**
     * Set when a query finds any registered product owned, or after a successful consume. Only
     * reSetPaymentItem clears it.
     */
    static boolean IsPaymentItem = false;
    
    /**
     * Allows one purchase flow at a time. It is cleared on failure or when the requested SKU
     * completes.
     */
    static boolean myIsPurchasing = false;
  
    static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
            // Clearing the flag here lets the player try the purchase again.
            if (result.isFailure() || purchase == null) {
                myIsPurchasing = false;
                // Handle error
                Log.d("MY_ITEM","Error purchasing : " + result);
                return;
            }      
            if(purchase != null) {
                
                // Only the SKU stored in MY_ITEM clears the flag. Any other SKU leaves purchasing
                // blocked.
                if (purchase.getSku().equals(MY_ITEM)){
                    myIsPurchasing = false;
                    Log.d("MY_ITEM"," is mGotInventoryListener");
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }

            }
        }
    };
    
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {

                Log.d("MY_ITEM"," is IsPaymentItem");
                IsPaymentItem = true;

            }
        }
    };
    
    static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            
            Log.d(TAG, "Query inventory finished.");
            // Stops early if init has not created a helper.
            if (mHelper == null) return;
            
            if (result.isFailure()) {
                return;
            }
            
            Log.d(TAG, "Query inventory was successful.");
            // Null IDs are skipped. getPurchase returns null for products the inventory does not
            // own.
            for (int i = 0; i < myItemList.size(); i++){
                if (myItemList.get(i) != null) {
                    Purchase myItem = inventory.getPurchase(myItemList.get(i));
                    Log.d(TAG, "have " + myItemList.get(i) + " comparing.");
                    if (myItem != null) { 
                        // verifyDeveloperPayload returns true for every purchase, so every owned
                        // item reaches this branch.
                        if (verifyDeveloperPayload(myItem)){
                            IsPaymentItem = true;
                            Log.d(TAG, "have " + myItemList.get(i) + " Consuming it.");
                            // In the Play billing API, state 0 means purchased. Only those items
                            // are recorded, although IsPaymentItem is already set for any owned
                            // item.
                            if (myItem.getPurchaseState()==0) {
                                Log.d(TAG, "Hihihihihhihi checkPurchase: " + myItemList.get(i) + " Buyed");
                                myPurchasedItemList.add(myItemList.get(i));
                            } else {
                                Log.d(TAG, "Hihihihihhihi checkPurchase: " + myItemList.get(i) + " NOT Buyed");
                            }
                        }
                    }
                }
    
            }
            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };
    
    /**
     * Must run before startSetUp and PayItemByGooglePlay. The context must be an Activity, because
     * the purchase flow casts it. Each call replaces the helper and empties the purchased list.
     */
    public void init(Context myContext, String key) {
        C = myContext;
        mHelper = new IabHelper(C, key);
        myPurchasedItemList = new ArrayList<String>();
    }
    
    public void addInGamePurchaseItem(String productID){
        if (myItemList == null) {
            myItemList = new ArrayList<String>();
        }
        myItemList.add(productID);
        Log.d("TAG", "have added Purcahse ITem " + productID);
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper != null){
            mHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * Ignored while a purchase is running or before setup has succeeded. Request code 10001 must
     * reach onActivityResult so the helper can finish the flow.
     */
    public void PayItemByGooglePlay(String itemid) {
        
        if (myIsPurchasing == false && LoginGooglePlay) {             
            myIsPurchasing = true;
            MY_ITEM = itemid;
            Log.d("MY_ITEM", " is " + MY_ITEM);
            
    
            if (mHelper != null) {
                mHelper.launchPurchaseFlow((Activity)C, MY_ITEM, 10001,mPurchaseFinishedListener, "MY_ITEM");
            }
        }
    }

    public boolean PaymentItem() {
        return IsPaymentItem;
    }
    
    public String MyItemName() {
        return MY_ITEM;
    }
    public void reSetPaymentItem() {
        IsPaymentItem= false;
    }
    
    public  void startSetUp()
    {
        if (mHelper != null) {
            
            // Setup is asynchronous. LoginGooglePlay becomes true only on success, right after the
            // inventory query starts.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) 
                {
                    String TAG = "IGP";
                    if (!result.isSuccess()) {
                        Log.d(TAG, "In-app Billing setup failed: " +
                                result);
                    } else {
                        Log.d(TAG, "In-app Billing is set up OK" + result);
                        Log.d(TAG, "Setup successful. Querying inventory.");
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                        LoginGooglePlay = true;
                    }
                }
            });
        }
    }

    /**
     * Set and cleared by mServiceConn's callbacks once that connection is bound.
     */
    IInAppBillingService mService;
    
    public ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
        @Override
        public void onServiceConnected(ComponentName name, 
                IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };
    
    static boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        return true;
    }

    /**
     * Finds an exact match through compareTo == 0 and stops at the first hit. Needs init, which
     * creates the list.
     */
    public boolean isItemPurcahsed(String itemID) {
        boolean flag = false;
        for (int i =0; i < myPurchasedItemList.size(); i++){
            System.out.println("hihihihihi Compare " + itemID + " VS " + myPurchasedItemList.get(i));
            if (itemID.compareTo(myPurchasedItemList.get(i))==0){
                flag = true;
                break;
            }

        }
        return flag;
    }
}
