// Stand-in for RevenueCat UI's PaywallActivityLauncher: shows no paywall and sells nothing; it only
// counts the launches in `launchCount` for a run to read, and hands no result back.
package com.revenuecat.purchases.ui.revenuecatui.activity;

import androidx.activity.result.ActivityResultCaller;

import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.ui.revenuecatui.fonts.ParcelizableFontProvider;

public class PaywallActivityLauncher {

    /** How many times a paywall was asked for. */
    public static int launchCount;

    public PaywallActivityLauncher(ActivityResultCaller caller, PaywallResultHandler handler) {
    }

    public void launch(Offering offering, ParcelizableFontProvider fontProvider, boolean shouldDisplayDismissButton) {
        launchCount++;
    }
}
