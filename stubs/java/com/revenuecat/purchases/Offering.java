// Stand-in for RevenueCat's Offering: a set of products for sale (none is set up here).
package com.revenuecat.purchases;

public class Offering {
}
