// Stand-in for RevenueCat UI's PaywallResultHandler: told how a paywall ended.
package com.revenuecat.purchases.ui.revenuecatui.activity;

import androidx.activity.result.ActivityResultCallback;

public interface PaywallResultHandler extends ActivityResultCallback<PaywallResult> {
}
