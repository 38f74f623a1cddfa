/*
 * Offers the same set of static ad operations as the other network classes, with fixed results and
 * no state. isAdsEnabled reports false, and the interstitial checks (available, loaded, ready, can
 * show) all report true. The view factories return null, and the void methods, including the
 * public constructor, have empty bodies. As a result, no listener passed to this class is ever
 * called.
 */
package mensagens.amor.carinho;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.LinearLayoutCompat;

public class AnunciosEasyMonetization {

    public static boolean isAdsEnabled() {
        return false;
    }

    public static void preloadRewarded(Context context) {

    }

    public static void preloadBanner(Context context) {

    }

    /**
     * Unlike the other network classes, initSdk takes no context and initAds takes no completion
     * listener.
     */
    public static void initSdk() {

    }

    public static void initAds(Context context) {

    }

    /**
     * Returns true whatever is passed, so callers treat an interstitial as present even though
     * showInterstitial shows nothing.
     */
    public static boolean isInterstitialAvailable(Activity activity, Anuncios.OnIntersticialCompleted listener) {
        return true;
    }
    public static boolean isInterstitialLoaded(Activity activity, Anuncios.OnIntersticialCompleted listener) {
        return true;
    }
    public static boolean isInterstitialReady(Activity activity, Anuncios.OnIntersticialCompleted listener) {
        return true;
    }

    public static void showInterstitial(Activity activity, Anuncios.OnIntersticialCompleted listener) {

    }

    public static boolean canShowInterstitial(Activity activity, Anuncios.OnIntersticialCompleted listener) {
        return true;
    }

    /**
     * The result listener is never invoked, by this method or by showRewarded.
     */
    public static void showRewardedVideo(Activity activity, Anuncios.OnRewaredResult listener) {

    }

    public static void showBannerInLayout(Activity activity, String hash, LinearLayout layout, boolean autoClose) {

    }

    public static void destroyAds(Context context) {

    }

    public static void pauseAds(Context context) {

    }

    /**
     * Every factory in this class returns null, so a view obtained here must be null-checked
     * before it is attached to a layout.
     */
    public static View createBanner(Context context, LinearLayout layout) {
        return null;
    }

    public static View createBannerInFrame(Context context, FrameLayout layout) {
        return null;
    }

    public static View createSmallBanner(Context context, LinearLayout layout) {
        return null;
    }

    public static View createBannerWithResult(Context context, LinearLayoutCompat layout, Anuncios.OnBannerResult listener) {
        return null;
    }

    public static View createMediumBanner(Context context, LinearLayoutCompat layout, Anuncios.OnBannerResult listener) {
        return null;
    }

    public static View createBannerView(Context context, int size) {
        return null;
    }

    public static View createNativeView(Context context) {
        return null;
    }

    public static void showRewarded(Activity activity, Anuncios.OnRewaredResult listener) {

    }

    /**
     * Creating an instance has no effect, because all the other members are static and the body is
     * empty.
     */
    public AnunciosEasyMonetization(Context context) {

    }
}
