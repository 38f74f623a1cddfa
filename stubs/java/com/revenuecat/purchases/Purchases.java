// Stand-in for RevenueCat's Purchases: no store or server; the user has paid for nothing, and only a
// test's own call to grantEntitlementForTest gives an entitlement.
package com.revenuecat.purchases;

import android.os.Handler;
import android.os.Looper;

import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Purchases {

    private static Purchases sharedInstance;

    private static final Map<String, EntitlementInfo> granted = new HashMap<>();

    public static Purchases configure(PurchasesConfiguration configuration) {
        sharedInstance = new Purchases();
        return sharedInstance;
    }

    public static Purchases getSharedInstance() {
        if (sharedInstance == null) {
            throw new IllegalStateException("Purchases is not configured");
        }
        return sharedInstance;
    }

    /** For tests only: the entitlement is active until expirationDate (a past date makes it expired). */
    public static synchronized void grantEntitlementForTest(String identifier, Date expirationDate) {
        granted.put(identifier, new EntitlementInfo(expirationDate));
    }

    public void getCustomerInfo(ReceiveCustomerInfoCallback callback) {
        CustomerInfo info = customerInfo();
        new Handler(Looper.getMainLooper()).post(() -> callback.onReceived(info));
    }

    public void restorePurchases(ReceiveCustomerInfoCallback callback) {
        getCustomerInfo(callback);
    }

    /** No offering is set up here. */
    public void getOfferings(ReceiveOfferingsCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onReceived(new Offerings()));
    }

    private static synchronized CustomerInfo customerInfo() {
        return new CustomerInfo(new EntitlementInfos(new HashMap<>(granted)));
    }
}
