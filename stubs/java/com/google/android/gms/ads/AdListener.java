// Stand-in for Google Mobile Ads' AdListener: told when a banner loads or fails to.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
