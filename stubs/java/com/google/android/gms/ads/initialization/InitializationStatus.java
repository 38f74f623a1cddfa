// Stand-in for Google Mobile Ads' InitializationStatus: no ad network starts here.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
