// Stand-in for Google Mobile Ads' AdError: the error that an ad callback is given.
package com.google.android.gms.ads;

public class AdError {

    public AdError(int code, String message, String domain) {
    }
}
