// Stand-in for RevenueCat UI's ExperimentalPreviewRevenueCatUIPurchasesAPI: marks code that uses the paywall API.
package com.revenuecat.purchases.ui.revenuecatui;

public @interface ExperimentalPreviewRevenueCatUIPurchasesAPI {
}
