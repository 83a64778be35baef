// Stand-in for Play billing's service interface: no store service binds here.
package com.android.vending.billing;

import android.os.Binder;
import android.os.IBinder;

public interface IInAppBillingService {
    abstract class Stub extends Binder implements IInAppBillingService {
        public static IInAppBillingService asInterface(IBinder binder) {
            return binder instanceof IInAppBillingService ? (IInAppBillingService) binder : null;
        }
    }
}
