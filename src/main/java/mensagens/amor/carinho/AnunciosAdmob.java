/*
 * Wraps the Google Mobile Ads SDK for the app: it initializes the SDK and creates banner, native,
 * interstitial and rewarded ads. Banner, interstitial and rewarded requests come from
 * buildAdRequest, which attaches the personalization extras. Five static slots each cache one
 * interstitial. A load method fills its slot asynchronously, and the matching show method uses the
 * slot and starts a fresh load for it after the user dismisses the ad. Banners reserve their final
 * pixel height in the host layout before loading and switch it to WRAP_CONTENT once an ad arrives,
 * so surrounding content keeps its place. Rewarded ads load behind a loading dialog, ask the user
 * before playing, and report through Anuncios.OnRewaredResult, where a failed load counts as a
 * granted reward.
 */
package mensagens.amor.carinho;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Arrays;
import java.util.List;

/**
 * All members are static, so the class is used without instances. Its only state is the five
 * interstitial slots below, which outlive any single Activity and are shared by every screen that
 * calls in.
 */
public class AnunciosAdmob {

    /**
     * Each slot holds at most one ready interstitial. Null means not yet requested, still loading,
     * failed to load, or cleared by a new load. Load callbacks write a slot through its setter,
     * and the show methods read it.
     */
    private static InterstitialAd interstitialFirst, interstitialSecond, interstitialThird, interstitialFourth, interstitialFifth;

    /**
     * Called from the MobileAds initialization callback. The status argument is ignored, so the
     * listener learns only that initialization finished, not how each adapter fared. A null
     * listener is skipped.
     */
    private static void notifyAdsInitialized(Anuncios.OnAnunciosCompleted listener, InitializationStatus initializationStatus) {
        if (listener != null) {
            listener.onCompleted();
        }
    }

    /**
     * The extras bundle is chosen from Anuncios.nonPersonalizedAds each time this runs. A change
     * to that flag therefore affects the next request built, not ads already loaded or on screen.
     * For example, when the flag is true the bundle carries "npa" set to "1".
     */
    public static AdRequest buildAdRequest() {
        // Create the request builder
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        Bundle extras = null;

        // Build the bundle
        if (!Anuncios.nonPersonalizedAds) {
            // Include in the request a personalized bundle
            extras = buildPersonalizedExtras();
        } else {
            // Include in the request a non personalized bundle
            extras = buildNonPersonalizedExtras();
        }

        // Add the bundle to the adBuilder
        adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);

        return adRequestBuilder.build();
    }

    /**
     * The slot is cleared before the asynchronous load, so showInterstitialFirst and
     * isInterstitialFirstLoaded see no ad until onAdLoaded stores the new one. On failure the slot
     * stays null and nothing retries here; another load happens only when a caller, or a dismissal
     * in showInterstitialFirst, asks again.
     */
    public static void loadInterstitialFirst(Context context) {

        // Build ad request
        AdRequest adRequest = buildAdRequest();

        interstitialFirst = null;

        // The ad unit id is read from a string resource on every call. The context serves only to
        // read it and to start the load.
        InterstitialAd.load(context, context.getResources().getString(R.string.admob_intersticial_1), adRequest, new InterstitialAdLoadCallback() {

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                setInterstitialFirst(interstitialAd);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                setInterstitialFirst(null);
            }
        });
    }

    /**
     * Same clear-then-load cycle as loadInterstitialFirst, applied to the fourth slot.
     */
    public static void loadInterstitialFourth(Context context) {

        // Build ad request
        AdRequest adRequest = buildAdRequest();

        interstitialFourth = null;

        InterstitialAd.load(context, context.getResources().getString(R.string.admob_intersticial_4), adRequest, new InterstitialAdLoadCallback() {

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                setInterstitialFourth(interstitialAd);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                setInterstitialFourth(null);
            }
        });
    }

    /**
     * Same clear-then-load cycle as loadInterstitialFirst, applied to the fifth slot.
     */
    public static void loadInterstitialFifth(Context context) {

        // Build ad request
        AdRequest adRequest = buildAdRequest();

        interstitialFifth = null;

        InterstitialAd.load(context, context.getResources().getString(R.string.admob_intersticial_5), adRequest, new InterstitialAdLoadCallback() {

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                setInterstitialFifth(interstitialAd);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                setInterstitialFifth(null);
            }
        });
    }

    /**
     * Package-private, so only the load callbacks and same-package code replace the slot. Passing
     * null marks it empty.
     */
    static void setInterstitialFirst(InterstitialAd interstitialFirst) {
        AnunciosAdmob.interstitialFirst = interstitialFirst;
    }

    /**
     * Same clear-then-load cycle as loadInterstitialFirst, applied to the third slot.
     */
    public static void loadInterstitialThird(Context context) {

        // Build ad request
        AdRequest adRequest = buildAdRequest();

        interstitialThird = null;

        InterstitialAd.load(context, context.getResources().getString(R.string.admob_intersticial_2), adRequest, new InterstitialAdLoadCallback() {

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                setInterstitialThird(interstitialAd);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                setInterstitialThird(null);
            }
        });
    }

    static void setInterstitialFourth(InterstitialAd interstitialFourth) {
        AnunciosAdmob.interstitialFourth = interstitialFourth;
    }

    static void setInterstitialFifth(InterstitialAd interstitialFifth) {
        AnunciosAdmob.interstitialFifth = interstitialFifth;
    }

    /**
     * Same clear-then-load cycle as loadInterstitialFirst, applied to the second slot.
     */
    public static void loadInterstitialSecond(Context context) {

        // Build ad request
        AdRequest adRequest = buildAdRequest();

        interstitialSecond = null;

        InterstitialAd.load(context, context.getResources().getString(R.string.admob_intersticial_2), adRequest, new InterstitialAdLoadCallback() {

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                setInterstitialSecond(interstitialAd);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                setInterstitialSecond(null);
            }
        });
    }

    static void setInterstitialThird(InterstitialAd interstitialThird) {
        AnunciosAdmob.interstitialThird = interstitialThird;
    }

    static void setInterstitialSecond(InterstitialAd interstitialSecond) {
        AnunciosAdmob.interstitialSecond = interstitialSecond;
    }

    /**
     * When Confs.adsEnabled is false nothing happens, and the layout keeps whatever visibility and
     * height it had. When ads are enabled but showAd is false, the layout is set to GONE so it
     * takes no space. Otherwise a new AdView is created and added on each call.
     */
    public static void showBottomBanner(Activity activity, String adUnitID, LinearLayout layout, boolean showAd) {
        if (Confs.adsEnabled) {
            if (showAd) {
                // Create the banner view
                AdView view = new AdView(activity);
                view.setAdUnitId(adUnitID);

                // The banner is attached before it has an ad and stays INVISIBLE. Meanwhile the
                // parent's height is fixed to the adaptive size's pixel height, so content below
                // does not shift when the ad arrives. This relies on the layout already having
                // layout params.
                layout.addView(view);

                // Build ad request
                AdRequest adRequest = buildAdRequest();
                // The adaptive size depends on the screen width in dp at this moment; see
                // getAdaptiveBannerSize.
                AdSize size = getAdaptiveBannerSize(activity);
                view.setAdSize(size);

                view.setVisibility(View.INVISIBLE);

                // Get height of the ad
                int height = size.getHeightInPixels(activity);

                // Set the parent layout height
                layout.getLayoutParams().height = height;

                // Load the ad
                view.loadAd(adRequest);

                // If the activity is not an ActivityHideAd, the ClassCastException is caught and
                // dropped. The banner still loads and shows, but the activity keeps no reference
                // to it.
                try {
                    // Save the ad view
                    ((ActivityHideAd) activity).setBottomAd(view);
                } catch (Exception ex) {

                }

                // On a successful load the reserved height is released to WRAP_CONTENT and the
                // banner is made visible. On a failed load nothing here runs, so the layout keeps
                // the reserved height around an invisible view.
                view.setAdListener(new AdListener() {

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        layout.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        view.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The caller's callback can be reached in two ways. A load failure calls onRewardGranted at
     * once, so the guarded action proceeds without an ad. A successful load first asks the user,
     * and the callback fires only if the SDK reports an earned reward. onRewardClosed is never
     * called from this method.
     */
    public static void showRewardedAdWithProgress(Activity activity,Anuncios.OnRewaredResult rewaredResult) {

        // Create a progress dialog
        ProgressDialog progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.carregando), true);

        // Load the rewarded ad
        RewardedAd.load(activity, activity.getString(R.string.admob_recompensa), buildAdRequest(), new RewardedAdLoadCallback() {

            // Adapts the SDK reward callback to the caller's interface. The RewardItem type and
            // amount are discarded.
            private void rewardGranted(Anuncios.OnRewaredResult rewaredResult, RewardItem rewardItem) {
                rewaredResult.onRewardGranted();
            }

            private void onDialogClick(RewardedAd rewardedAd, Activity activity, Anuncios.OnRewaredResult rewaredResult, DialogInterface dialog, int button) {
                // Any button but the positive one just closes the dialog, and rewaredResult gets no
                // callback at all.
                if (button == DialogInterface.BUTTON_POSITIVE) {// Show the ad if the button pressed is positive
                    // Show the rewarded ad
                    rewardedAd.show(activity, rewardItem -> rewardGranted(rewaredResult, rewardItem));

                }
            }

            // The progress dialog is dismissed before the question dialog appears. Both buttons
            // share one listener, which decides by the button code it receives.
            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                super.onAdLoaded(rewardedAd);

                // Dismiss progress dialog
                progressDialog.dismiss();

                // Create a listener
                DialogInterface.OnClickListener onClickListener = (dialog, button) -> onDialogClick(rewardedAd, activity, rewaredResult, dialog, button);

                // Create show ad dialog
                new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.assistir_anuncio)).setPositiveButton(activity.getString(R.string.sim), onClickListener).setNegativeButton(activity.getString(R.string.nao), onClickListener).show();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                progressDialog.dismiss();

                rewaredResult.onRewardGranted(); // Continue action
            }
        });
    }

    /**
     * Returns true as soon as the cached ad is handed to show(), and false when the slot is empty.
     * The listener receives true after dismissal, and false for an empty slot or a failure to
     * show. Showing does not clear the slot; after a failure to show no reload starts and the same
     * ad object stays cached.
     */
    public static boolean showInterstitialFourth(Activity activity, Anuncios.OnIntersticialCompleted listener) {
        if (interstitialFourth != null) {

            // The callback is replaced on every call, so only the listener from the latest
            // showInterstitialFourth call hears about this showing.
            interstitialFourth.setFullScreenContentCallback(new FullScreenContentCallback() {

                // The reload runs before the listener. Since loadInterstitialFourth nulls the slot
                // synchronously, a listener that immediately calls showInterstitialFourth again
                // finds it empty and gets false until the new ad loads.
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    // Load interstitial ad again
                    loadInterstitialFourth(activity);
                    // Send event if listener called
                    if (listener != null) {
                        listener.onCompleted(true);
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError p0) {
                    super.onAdFailedToShowFullScreenContent(p0);

                    // Send event if listener called
                    if (listener != null) {
                        listener.onCompleted(false);
                    }
                }

                // The interstitial time is saved when the ad actually appears on screen, not when
                // show() is called. A failed showing therefore leaves the saved time untouched.
                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    Anuncios.saveLastInterstitialTime();
                }
            });

            // Show the ad
            interstitialFourth.show(activity);
            return true;
        } else {
            // Send event if listener called
            if (listener != null) {
                listener.onCompleted(false);
            }
        }

        return false;
    }

    /**
     * Only the first slot exposes a loaded check. It stays true from the load callback until the
     * next loadInterstitialFirst call, including while that ad is on screen.
     */
    public static boolean isInterstitialFirstLoaded() {
        return interstitialFirst != null;
    }

    /**
     * A fixed list of test device ids is set before initialize, so requests from those devices
     * that follow are served as test ads. The listener is notified through notifyAdsInitialized
     * when the SDK reports completion.
     */
    public static void initializeAds(Context context, Anuncios.OnAnunciosCompleted listener) {
        List<String> testDevices = Arrays.asList("AAA475484727165E30313980132C992A", "B9CB9292FBCAEF70D06ED6D2C39ABACA", "1432621AA56699C016186F99C2F33623", "CD771BD684461E97DEF029456E4CF419");
        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDevices).build();
        MobileAds.setRequestConfiguration(configuration);
        MobileAds.initialize(context, initializationStatus -> notifyAdsInitialized(listener, initializationStatus));
    }

    /**
     * Same contract as the other show methods: true when the cached ad was handed to show(), the
     * outcome through the listener.
     */
    public static boolean showInterstitialFirst(Activity activity, Anuncios.OnIntersticialCompleted listener) {
        // Follows the same flow as showInterstitialFourth, but for the first slot. A dismissal
        // reloads through loadInterstitialFirst before reporting true.
        if (interstitialFirst != null) {


            // The callback is attached before show() so that the shown, dismissed and failed
            // events of this showing all reach it.
            interstitialFirst.setFullScreenContentCallback(new FullScreenContentCallback() {

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    // Load interstitial ad again
                    loadInterstitialFirst(activity);
                    // Call callback method
                    if (listener != null) {
                        listener.onCompleted(true);
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError p0) {
                    super.onAdFailedToShowFullScreenContent(p0);
                    // Call callback method
                    if (listener != null) {
                        listener.onCompleted(false);
                    }
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    Anuncios.saveLastInterstitialTime();
                }
            });
            // Show the interstitial
            interstitialFirst.show(activity);
            return true;
        } else {
            // Call callback method
            if (listener != null) {
                listener.onCompleted(false);
            }
        }
        return false;
    }

    /**
     * Same contract as showInterstitialFourth for the fifth slot, written with a result flag
     * instead of early returns.
     */
    public static boolean showInterstitialFifth(Activity activity, Anuncios.OnIntersticialCompleted listener) {

        // Starts false and is set true only after show() is called, so an empty slot returns false
        // just as in the other show methods.
        boolean showed = false;

        if (interstitialFifth != null) {
            interstitialFifth.setFullScreenContentCallback(new FullScreenContentCallback() {

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    // Load interstitial ad again
                    loadInterstitialFifth(activity);
                    // Send event if listener called
                    if (listener != null) {
                        listener.onCompleted(true);
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError p0) {
                    super.onAdFailedToShowFullScreenContent(p0);
                    // Send event if listener called
                    if (listener != null) {
                        listener.onCompleted(false);
                    }
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    Anuncios.saveLastInterstitialTime();
                }
            });
            // Show the ad
            interstitialFifth.show(activity);
            showed = true;
        } else {
            // Send event if listener called
            if (listener != null) {
                listener.onCompleted(false);
            }
        }

        return showed;
    }

    /**
     * Same contract as showInterstitialFourth for the third slot. Dismissal reloads through
     * loadInterstitialThird.
     */
    public static boolean showInterstitialThird(Activity activity, Anuncios.OnIntersticialCompleted listener) {
        if (interstitialThird != null) {
            interstitialThird.setFullScreenContentCallback(new FullScreenContentCallback() {

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    // Load interstitial ad again
                    loadInterstitialThird(activity);
                    // Send event if listener called
                    if (listener != null) {
                        listener.onCompleted(true);
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError p0) {
                    super.onAdFailedToShowFullScreenContent(p0);

                    // Send event if listener called
                    if (listener != null) {
                        listener.onCompleted(false);
                    }
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    Anuncios.saveLastInterstitialTime();
                }
            });

            // Show the ad
            interstitialThird.show(activity);

            return true;
        } else {
            // Send event if listener called
            if (listener != null) {
                listener.onCompleted(false);
            }
        }

        return false;
    }

    /**
     * Same contract as showInterstitialFourth for the second slot. Dismissal reloads through
     * loadInterstitialSecond.
     */
    public static boolean showInterstitialSecond(Activity activity, Anuncios.OnIntersticialCompleted listener) {

        if (interstitialSecond != null) {
            interstitialSecond.setFullScreenContentCallback(new FullScreenContentCallback() {

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    // Load interstitial ad again
                    loadInterstitialSecond(activity);
                    // Send event if listener called
                    if (listener != null) {
                        listener.onCompleted(true);
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError p0) {
                    super.onAdFailedToShowFullScreenContent(p0);
                    // Send event if listener called
                    if (listener != null) {
                        listener.onCompleted(false);
                    }
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    Anuncios.saveLastInterstitialTime();
                }
            });
            // Show the ad
            interstitialSecond.show(activity);
            return true;
        } else {
            // Send event if listener called
            if (listener != null) {
                listener.onCompleted(false);
            }
        }

        return false;
    }

    /**
     * Unlike showRewardedAdWithProgress, this variant also reports refusal: the negative button
     * calls onRewardClosed. A load failure still calls onRewardGranted. Closing the ad before the
     * SDK reports a reward, or dismissing the question without pressing a button, produces no
     * callback at all.
     */
    public static void showRewardedAdWithDialog(Activity activity, Anuncios.OnRewaredResult rewaredResult) {
        // The loading dialog comes from Utilidades, and both load outcomes close it through
        // Utilidades.dismissSafely before doing anything else.
        Dialog progressDialog = Utilidades.showLoadingDialog(activity);


        // Load the rewarded ad
        RewardedAd.load(activity, activity.getString(R.string.admob_recompensa_dialogo), buildAdRequest(), new RewardedAdLoadCallback() {

            // The question text replaces the "%minutes%" placeholder with the remote config long
            // "mins_show_rewarded_templates_background", turned into text by string concatenation.
            // For example, a value of 30 puts "30" where the placeholder was.
            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                super.onAdLoaded(rewardedAd);

                // Dismiss progress dialog
                Utilidades.dismissSafely(progressDialog);

                // Create a listener
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        // Only the positive and negative codes are handled; any other button code
                        // does nothing.
                        switch (button) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Button pressed, show the rewarded ad
                                rewardedAd.show(activity, new OnUserEarnedRewardListener() {

                                    @Override
                                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                        rewaredResult.onRewardGranted();
                                    }
                                });
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                // Dialog cancelled
                                rewaredResult.onRewardClosed();
                                break;
                        }
                    }
                };

                // Create alert dialog
                new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.assistir_anuncio_modelos).replace("%minutes%", "" + Utilidades.getRemoteConfig().getLong("mins_show_rewarded_templates_background"))).setPositiveButton(activity.getString(R.string.sim), onClickListener).setNegativeButton(activity.getString(R.string.nao), onClickListener).show();
            }

            // As in showRewardedAdWithProgress, a failed load is treated as a granted reward, so
            // the caller's action is not blocked when no ad is available.
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Utilidades.dismissSafely(progressDialog);

                rewaredResult.onRewardGranted();
            }
        });
    }

    /**
     * Converts the display width from pixels to dp and asks the SDK for an anchored adaptive size
     * in the current orientation. showBottomBanner then uses that size both for the banner and for
     * the height it reserves.
     */
    public static AdSize getAdaptiveBannerSize(Activity activity) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Dividing by density gives dp, and the int cast truncates. For example, 1080 px at
        // density 2.625 is 411.43, which becomes 411 dp.
        int adWidth = (int) (outMetrics.widthPixels / outMetrics.density);
        // Get the banner size for the current screen width
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Returns the banner without attaching it, so the caller must add the view to the layout. This
     * method only resizes the layout. The width comes from Utilidades.screenWidthDp truncated to
     * int dp. The reserved pixel height is released to WRAP_CONTENT on load, and stays fixed if
     * the load fails.
     */
    public static AdView createInlineBanner(Context context, LinearLayout layout) {
        AdSize size = AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(context, (int) Utilidades.screenWidthDp);

        AdView view = new AdView(context);
        view.setAdUnitId(context.getString(R.string.admob_banner_lista));

        view.setAdSize(size);

        layout.getLayoutParams().height = size.getHeightInPixels(context);

        // Create a AdRequest to build the ad to be displayed
        AdRequest adRequest = buildAdRequest();

        view.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                layout.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            }
        });

        // Load ad async
        view.loadAd(adRequest);

        return view;
    }

    /**
     * Same as createInlineBanner, but for a FrameLayout host and the frame ad unit.
     * LinearLayout.LayoutParams.WRAP_CONTENT is the value inherited from ViewGroup.LayoutParams,
     * so it fits the frame's params too.
     */
    public static AdView createInlineBannerInFrame(Context context, FrameLayout layout) {
        AdSize size = AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(context, (int) Utilidades.screenWidthDp);

        AdView view = new AdView(context);
        view.setAdUnitId(context.getString(R.string.admob_banner_frame));

        view.setAdSize(size);

        layout.getLayoutParams().height = size.getHeightInPixels(context);

        // Create a AdRequest to build the ad to be displayed
        AdRequest adRequest = buildAdRequest();

        view.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                layout.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            }
        });

        // Load ad async
        view.loadAd(adRequest);

        return view;
    }

    /**
     * Uses the fixed medium rectangle size of 300 by 250 dp. At density 2 the layout reserves 500
     * px until the ad loads. The view is returned unattached, as with createInlineBanner.
     */
    public static AdView createMediumRectangleBanner(Context context, LinearLayout layout) {
        AdSize size = AdSize.MEDIUM_RECTANGLE;

        AdView view = new AdView(context);
        view.setAdUnitId(context.getString(R.string.admob_retangulo));

        view.setAdSize(size);

        layout.getLayoutParams().height = size.getHeightInPixels(context);

        // Create a AdRequest to build the ad to be displayed
        AdRequest adRequest = buildAdRequest();

        view.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                layout.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            }
        });

        // Load ad async
        view.loadAd(adRequest);

        return view;
    }

    /**
     * onBannerResult.onLoaded fires on both success and failure, so it signals that loading
     * finished rather than that an ad is present. After a failure the reserved rectangle height
     * remains. onBannerResult must not be null, because it is called without a check.
     */
    public static AdView createMediumRectangleBannerWithResult(Context context, LinearLayoutCompat layout, Anuncios.OnBannerResult onBannerResult) {
        AdSize size = AdSize.MEDIUM_RECTANGLE;

        AdView view = new AdView(context);
        view.setAdUnitId(context.getString(R.string.admob_retangulo_resultado));

        view.setAdSize(size);

        layout.getLayoutParams().height = size.getHeightInPixels(context);

        // Create a AdRequest to build the ad to be displayed
        AdRequest adRequest = buildAdRequest();

        view.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                layout.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                onBannerResult.onLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                onBannerResult.onLoaded();
            }
        });

        // Load ad async
        view.loadAd(adRequest);

        return view;
    }

    /**
     * Identical flow to createMediumRectangleBannerWithResult, using the second rectangle ad unit.
     * onLoaded likewise fires on success and on failure.
     */
    public static AdView createSecondMediumRectangleBanner(Context context, LinearLayoutCompat layout, Anuncios.OnBannerResult onBannerResult) {
        AdSize size = AdSize.MEDIUM_RECTANGLE;

        AdView view = new AdView(context);
        view.setAdUnitId(context.getString(R.string.admob_retangulo_2));

        view.setAdSize(size);

        layout.getLayoutParams().height = size.getHeightInPixels(context);

        // Create a AdRequest to build the ad to be displayed
        AdRequest adRequest = buildAdRequest();

        view.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                layout.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                onBannerResult.onLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                onBannerResult.onLoaded();
            }
        });

        // Load ad async
        view.loadAd(adRequest);

        return view;
    }

    /**
     * Inflates the list native layout without a parent and returns it at once. The view's contents
     * are filled only when the native ad arrives. No failure listener is registered, so a failed
     * load leaves the layout as inflated. The request is built directly rather than through
     * buildAdRequest, so it has no npa extras.
     */
    public static View createNativeAd(Context context, int width) {

        NativeAdView adView = (NativeAdView) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ad_nativo_lista, null);

        AdLoader.Builder builder = new AdLoader.Builder(context, context.getString(R.string.admob_nativo_lista)).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {

            // Each asset view is registered with the NativeAdView before setNativeAd is called, so
            // the SDK associates those views with the ad. The headline is always set. Other
            // optional assets are hidden with GONE when the ad lacks them.
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // Register the asset views
                MediaView mediaView = adView.findViewById(R.id.ad_media);
                adView.setMediaView(mediaView);
                adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                adView.setBodyView(adView.findViewById(R.id.ad_body));
                adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                adView.setIconView(adView.findViewById(R.id.ad_app_icon));
                adView.setPriceView(adView.findViewById(R.id.ad_price));
                adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
                adView.setStoreView(adView.findViewById(R.id.ad_store));
                adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
                // Fill the asset views
                ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
                if (nativeAd.getBody() == null) {
                    adView.getBodyView().setVisibility(View.GONE);
                } else {
                    adView.getBodyView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
                }
                if (nativeAd.getCallToAction() == null) {
                    adView.getCallToActionView().setVisibility(View.GONE);
                } else {
                    adView.getCallToActionView().setVisibility(View.VISIBLE);
                    ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
                }
                if (nativeAd.getIcon() == null) {
                    adView.getIconView().setVisibility(View.GONE);
                } else {
                    ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                    adView.getIconView().setVisibility(View.VISIBLE);
                }
                // Price and store are hidden both when null and when empty. Body, call to action,
                // advertiser, icon and rating are checked only for null.
                if (nativeAd.getPrice() == null) {
                    adView.getPriceView().setVisibility(View.GONE);
                } else if (nativeAd.getPrice().equals("")) {
                    adView.getPriceView().setVisibility(View.GONE);
                } else {
                    adView.getPriceView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
                }
                if (nativeAd.getStore() == null) {
                    adView.getStoreView().setVisibility(View.GONE);
                } else if (nativeAd.getStore().equals("")) {
                    adView.getStoreView().setVisibility(View.GONE);
                } else {
                    adView.getStoreView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
                }
                if (nativeAd.getStarRating() == null) {
                    adView.getStarRatingView().setVisibility(View.GONE);
                } else {
                    ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                    adView.getStarRatingView().setVisibility(View.VISIBLE);
                }
                if (nativeAd.getAdvertiser() == null) {
                    adView.getAdvertiserView().setVisibility(View.GONE);
                } else {
                    ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                    adView.getAdvertiserView().setVisibility(View.VISIBLE);
                }
                // Bind the native ad to its view
                adView.setNativeAd(nativeAd);
            }
        });

        // Add to builder
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

        // Video in this native ad starts muted.
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);

        // Create the ad loader
        AdLoader adLoader = builder.build();

        // Load the ad
        AdRequest adRequest = new AdRequest.Builder().build();
        // The load is asynchronous. The media view sizing below is applied to the inflated layout
        // before any ad data arrives.
        adLoader.loadAd(adRequest);

        // Get media view
        MediaView mediaView = adView.findViewById(R.id.ad_media);

        // Set width and height
        mediaView.getLayoutParams().width = width;
        // The media height is 70 percent of the given width, truncated. For example, a width of
        // 1000 px gives a height of 700 px.
        mediaView.getLayoutParams().height = (int) ((double) width * 0.7);


        return adView;
    }

    /**
     * Same inflate-then-fill pattern as createNativeAd, with the other native layout and ad unit.
     * Filling is delegated to populateNativeAdView. Video starts muted with custom controls
     * requested. The request is again built without buildAdRequest's extras.
     */
    public static View loadNativeAdView(Context context) {
        NativeAdView adView = (NativeAdView) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ad_nativo, null);

        AdLoader.Builder builder = new AdLoader.Builder(context, context.getString(R.string.admob_nativo)).forNativeAd(nativeAd -> populateNativeAdView(adView, nativeAd));

        // Add to builder
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).setCustomControlsRequested(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setMediaAspectRatio(1).setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);

        // Create the ad loader
        AdLoader adLoader = builder.build();

        // Load the ad
        AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAd(adRequest);


        return adView;
    }

    /**
     * "npa" set to "1" asks AdMob for non-personalized ads. buildAdRequest picks this bundle when
     * Anuncios.nonPersonalizedAds is true.
     */
    private static Bundle buildNonPersonalizedExtras() {
        // Create a Bundle with non personalized attribute
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        return extras;
    }

    /**
     * "npa" set to "0" leaves ad personalization on. This bundle is used when
     * Anuncios.nonPersonalizedAds is false.
     */
    private static Bundle buildPersonalizedExtras() {
        // Create a Bundle with personalized attribute
        Bundle extras = new Bundle();
        extras.putString("npa", "0");

        return extras;
    }

    /**
     * A missing body or call to action is made INVISIBLE, so its space stays in the layout. A
     * missing icon is made GONE. The media content is set directly on the MediaView. Only the
     * headline, body, call to action, icon and media views are registered here.
     */
    private static void populateNativeAdView(NativeAdView adView, NativeAd nativeAd) {
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        ImageView iconView = adView.findViewById(R.id.ad_app_icon);
        // Clipping to the outline makes the icon image follow the outline shape of the view's
        // background instead of drawing square corners over it.
        iconView.setClipToOutline(true);
        adView.setIconView(iconView);
        // Set the ad assets
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        mediaView.setMediaContent(nativeAd.getMediaContent());

        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Bind the native ad to its view
        adView.setNativeAd(nativeAd);

        // Get the video controller for the ad
        VideoController vc = nativeAd.getMediaContent().getVideoController();

        // Video lifecycle callbacks are attached only when the media content reports video.
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {

                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }
}
