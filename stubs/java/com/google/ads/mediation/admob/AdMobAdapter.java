// Stand-in for Google Mobile Ads' AdMobAdapter: names the adapter that an AdRequest's extras bundle is for.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
