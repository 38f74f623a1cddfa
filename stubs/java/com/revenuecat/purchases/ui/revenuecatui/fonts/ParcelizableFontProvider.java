// Stand-in for RevenueCat UI's ParcelizableFontProvider: the fonts a paywall would use.
package com.revenuecat.purchases.ui.revenuecatui.fonts;

public class ParcelizableFontProvider {
}
