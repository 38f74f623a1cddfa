// Stand-in for RevenueCat UI's PaywallResult: how a paywall ended.
package com.revenuecat.purchases.ui.revenuecatui.activity;

public abstract class PaywallResult {

    public static final class Purchased extends PaywallResult {
    }

    public static final class Restored extends PaywallResult {
    }
}
