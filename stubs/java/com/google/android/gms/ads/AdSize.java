// Stand-in for Google Mobile Ads' AdSize: a height in dp (the width is the caller's).
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    public static final AdSize MEDIUM_RECTANGLE = new AdSize(250);

    private static final int BANNER_HEIGHT = 50;

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Fixed at 50 dp here, whereas the SDK derives an adaptive banner's height from the width
        // and screen.
        return new AdSize(BANNER_HEIGHT);
    }

    public static AdSize getCurrentOrientationInlineAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(BANNER_HEIGHT);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}
