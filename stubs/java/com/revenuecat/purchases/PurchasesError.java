// Stand-in for RevenueCat's PurchasesError: the error a failed call reports.
package com.revenuecat.purchases;

public class PurchasesError {
}
