// Stand-in for RevenueCat's Offerings: the offerings set up for the app (none here).
package com.revenuecat.purchases;

public class Offerings {
}
