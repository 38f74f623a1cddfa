// Stand-in for Google Mobile Ads' RewardItem: the reward of a rewarded ad (none loads here).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
