/*
 * Routes ad requests to one of five network helper classes (AnunciosAdmob, AnunciosFacebook,
 * AnunciosAppLovin, AnunciosEasyMonetization, AnunciosYandex), chosen by getAdNetwork, which
 * returns ADMOB, so the ADMOB branch of each dispatcher is the one that runs, and every else
 * branch also falls back to AnunciosAdmob. Constructing the class runs network setup and settles
 * the static nonPersonalizedAds flag; after that, static methods place banners into layouts, build
 * banner and native views, and show interstitial and rewarded ads. Most interstitial calls share a
 * time gate: canShowAdsByTime compares whole minutes since a timestamp kept in preferences under
 * "Anuncios"/"ultExibIntersticial" with a remote-config minimum, and saveLastInterstitialTime
 * writes that timestamp. Two list display counts are read from remote config once and then cached
 * in static fields.
 */
package mensagens.amor.carinho;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.ads.consent.ConsentInformation;

/**
 * Holds no instance state; the constructor is called for its side effects, and everything else is
 * static, so all callers share the flag and cached counts below.
 */
public class Anuncios {

    /**
     * Signals the end of network setup in the constructor; it may never fire, because the
     * constructor skips all setup when Confs.adsEnabled is false.
     */
    public interface OnAnunciosCompleted {
        void onCompleted();
    }

    /**
     * Result of an interstitial-style request; success is false when this class declines to try
     * (time gate or readiness check failed), and otherwise the network helper decides the value.
     */
    public interface OnIntersticialCompleted {
        void onCompleted(boolean success);
    }

    /**
     * Two-step result for rewarded ads, handed unchanged to the network helper, which decides when
     * each method fires.
     */
    public interface OnRewaredResult {
        void onRewardGranted();
        void onRewardClosed();
    }

    /**
     * Handed to the helper by createBannerWithListener and createAdaptiveBanner, which passes it
     * on to report the loaded banner.
     */
    public interface OnBannerResult {
        void onLoaded();
    }

    /**
     * Networks the dispatchers compare against; which one is used depends only on getAdNetwork.
     */
    public enum RedeAnuncio {
        ADMOB, FACEBOOK, APPLOVIN, EASY_MONETIZATION, YANDEX
    }

    /**
     * Shared app-wide; the constructor can only raise it to true, so it goes back to false only
     * through setNonPersonalizedAds.
     */
    public static boolean nonPersonalizedAds = false;
    /**
     * Lazy cache for getBannerDisplayCount; null means remote config has not been read yet, and
     * setting it back to null forces a fresh read on the next call.
     */
    public static Long bannerDisplayCount = null;
    /**
     * Same lazy cache as bannerDisplayCount, for the native-ad count under its own remote-config
     * key.
     */
    public static Long nativeAdDisplayCount = null;

    /**
     * Runs network setup; a null onCompleted is accepted on every path. When Confs.adsEnabled is
     * false nothing at all happens, not even the callback, so callers must not wait on it before
     * continuing.
     */
    public Anuncios(Context context, OnAnunciosCompleted onCompleted) {
        if (Confs.adsEnabled) {
            // A location outside the EEA (isRequestLocationInEeaOrUnknown false) makes the flag
            // true; inside or unknown keeps the value already set. Because of the OR, an earlier
            // true is never cleared here.
            nonPersonalizedAds = !ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown() || Anuncios.nonPersonalizedAds;

            if (getAdNetwork() == RedeAnuncio.ADMOB) {
                // The caller is told only after AnunciosAdmob reports that initialization
                // finished, and the first interstitial slot starts loading before that, so a load
                // is already in progress when the caller's callback runs.
                AnunciosAdmob.initializeAds(context, new OnAnunciosCompleted() {
                    @Override
                    public void onCompleted() {
                        AnunciosAdmob.loadInterstitialFirst(context);
                        if (onCompleted != null) onCompleted.onCompleted();
                    }
                });
            } else if (getAdNetwork() == RedeAnuncio.FACEBOOK) {
                // Opposite order from ADMOB: the caller is notified first, and the rewarded
                // preload starts afterwards inside the same init callback.
                AnunciosFacebook.initAds(context, () -> {
                    if (onCompleted != null) onCompleted.onCompleted();
                    AnunciosFacebook.preloadRewarded(context);
                });
            } else if (getAdNetwork() == RedeAnuncio.APPLOVIN) {
                // Same order as the FACEBOOK branch: the caller is notified, then
                // AnunciosAppLovin.initSdk runs inside the init callback.
                AnunciosAppLovin.initAds(context, () -> {
                    if (onCompleted != null) onCompleted.onCompleted();
                    AnunciosAppLovin.initSdk(context);
                });
            } else if (getAdNetwork() == RedeAnuncio.EASY_MONETIZATION) {
                // These two networks get no init callback here: the helper is constructed and the
                // caller is notified synchronously, on the constructor's thread, before initSdk is
                // called.
                new AnunciosEasyMonetization(context);
                if (onCompleted != null) onCompleted.onCompleted();
                AnunciosEasyMonetization.initSdk();
            } else if (getAdNetwork() == RedeAnuncio.YANDEX) {
                new AnunciosYandex(context);
                if (onCompleted != null) onCompleted.onCompleted();
                AnunciosYandex.initSdk(context);
            }
        }
    }

    /**
     * Overrides the consent-derived value; a later constructor call can still turn false back into
     * true, but never the reverse.
     */
    public static void setNonPersonalizedAds(boolean value) {
        nonPersonalizedAds = value;
    }

    /**
     * Writes the epoch-millisecond time that getLastInterstitialTime and
     * minutesSinceLastInterstitial read, so the spacing in canShowAdsByTime is always measured
     * from the most recent call to this method.
     */
    public static void saveLastInterstitialTime() {
        Utilidades.putLongPref("Anuncios", "ultExibIntersticial", System.currentTimeMillis());
    }

    /**
     * Uses its own key in the same "Anuncios" preference group, apart from the interstitial key,
     * so saving it has no effect on canShowAdsByTime.
     */
    public static void saveLastRewardedTemplateTime() {
        Utilidades.putLongPref("Anuncios", "ultExibRewardedTemplateBackgrounds", System.currentTimeMillis());
    }

    /**
     * Exibe um banner no layout informado.
     * @param context Contexto da atividade
     * @param bannerLayout Layout onde o banner será inserido
     */
    public static void showBannerTop(Activity context, LinearLayout bannerLayout) {
        // Each showBanner method maps one screen position to an ad-unit id per network and passes
        // Confs.isMainBannerEnabled() so the helper gets the on/off setting. Here ADMOB uses the
        // id_anuncio_banner_topo resource. There is no FACEBOOK branch, so FACEBOOK lands in the
        // else, which uses AnunciosAdmob with the generic id_anuncio_banner resource.
        if (getAdNetwork() == RedeAnuncio.ADMOB) {
            AnunciosAdmob.showBottomBanner(context, context.getString(R.string.id_anuncio_banner_topo),
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        } else if (getAdNetwork() == RedeAnuncio.APPLOVIN) {
            AnunciosAppLovin.showBannerInLayout(context, "YOUR_APPLOVIN_AD_UNIT_ID_1",
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        } else if (getAdNetwork() == RedeAnuncio.EASY_MONETIZATION) {
            AnunciosEasyMonetization.showBannerInLayout(context, "YOUR_EASY_MONETIZATION_AD_UNIT_ID",
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        } else if (getAdNetwork() == RedeAnuncio.YANDEX) {
            AnunciosYandex.showBannerInLayout(context, "YOUR_YANDEX_AD_UNIT_ID_1",
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        } else {
            AnunciosAdmob.showBottomBanner(context, context.getString(R.string.id_anuncio_banner),
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        }
    }

    /**
     * Same dispatch as showBannerTop with id_anuncio_banner_base for ADMOB;
     * AnunciosAdmob.showBottomBanner is called for every position, and only the ad-unit id
     * changes.
     */
    public static void showBannerBottom(Activity context, LinearLayout bannerLayout) {
        if (getAdNetwork() == RedeAnuncio.ADMOB) {
            AnunciosAdmob.showBottomBanner(context, context.getString(R.string.id_anuncio_banner_base),
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        } else if (getAdNetwork() == RedeAnuncio.APPLOVIN) {
            AnunciosAppLovin.showBannerInLayout(context, "YOUR_APPLOVIN_AD_UNIT_ID_2",
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        } else if (getAdNetwork() == RedeAnuncio.EASY_MONETIZATION) {
            AnunciosEasyMonetization.showBannerInLayout(context, "YOUR_EASY_MONETIZATION_AD_UNIT_ID",
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        } else if (getAdNetwork() == RedeAnuncio.YANDEX) {
            AnunciosYandex.showBannerInLayout(context, "YOUR_YANDEX_AD_UNIT_ID_2",
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        } else {
            AnunciosAdmob.showBottomBanner(context, context.getString(R.string.id_anuncio_banner),
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        }
    }

    /**
     * List-screen banner using id_anuncio_banner_lista for ADMOB; the APPLOVIN id passed here is
     * the same one the bottom, menu, search and header methods pass.
     */
    public static void showBannerList(Activity context, LinearLayout bannerLayout) {
        if (getAdNetwork() == RedeAnuncio.ADMOB) {
            AnunciosAdmob.showBottomBanner(context, context.getString(R.string.id_anuncio_banner_lista),
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        } else if (getAdNetwork() == RedeAnuncio.APPLOVIN) {
            AnunciosAppLovin.showBannerInLayout(context, "YOUR_APPLOVIN_AD_UNIT_ID_2",
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        } else if (getAdNetwork() == RedeAnuncio.EASY_MONETIZATION) {
            AnunciosEasyMonetization.showBannerInLayout(context, "YOUR_EASY_MONETIZATION_AD_UNIT_ID",
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        } else if (getAdNetwork() == RedeAnuncio.YANDEX) {
            AnunciosYandex.showBannerInLayout(context, "YOUR_YANDEX_AD_UNIT_ID_3",
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        } else {
            AnunciosAdmob.showBottomBanner(context, context.getString(R.string.id_anuncio_banner),
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        }
    }

    /**
     * Among the showBanner methods, only this one has a FACEBOOK branch, so it is the one where
     * FACEBOOK does not fall back to AnunciosAdmob. Its ADMOB branch uses the generic
     * id_anuncio_banner, the same resource as the fallback.
     */
    public static void showBannerDetail(Activity context, LinearLayout bannerLayout) {
        if (getAdNetwork() == RedeAnuncio.ADMOB) {
            AnunciosAdmob.showBottomBanner(context, context.getString(R.string.id_anuncio_banner),
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        } else if (getAdNetwork() == RedeAnuncio.FACEBOOK) {
            AnunciosFacebook.showBannerInLayout(context, "YOUR_FACEBOOK_PLACEMENT_ID",
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        } else if (getAdNetwork() == RedeAnuncio.APPLOVIN) {
            AnunciosAppLovin.showBannerInLayout(context, "YOUR_APPLOVIN_AD_UNIT_ID_3",
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        } else if (getAdNetwork() == RedeAnuncio.EASY_MONETIZATION) {
            AnunciosEasyMonetization.showBannerInLayout(context, "YOUR_EASY_MONETIZATION_AD_UNIT_ID",
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        } else if (getAdNetwork() == RedeAnuncio.YANDEX) {
            AnunciosYandex.showBannerInLayout(context, "YOUR_YANDEX_AD_UNIT_ID_4",
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        } else {
            AnunciosAdmob.showBottomBanner(context, context.getString(R.string.id_anuncio_banner),
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        }
    }

    /**
     * Menu banner using id_anuncio_banner_menu for ADMOB; otherwise the same dispatch as the other
     * showBanner methods.
     */
    public static void showBannerMenu(Activity context, LinearLayout bannerLayout) {
        if (getAdNetwork() == RedeAnuncio.ADMOB) {
            AnunciosAdmob.showBottomBanner(context, context.getString(R.string.id_anuncio_banner_menu),
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        } else if (getAdNetwork() == RedeAnuncio.APPLOVIN) {
            AnunciosAppLovin.showBannerInLayout(context, "YOUR_APPLOVIN_AD_UNIT_ID_2",
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        } else if (getAdNetwork() == RedeAnuncio.EASY_MONETIZATION) {
            AnunciosEasyMonetization.showBannerInLayout(context, "YOUR_EASY_MONETIZATION_AD_UNIT_ID",
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        } else if (getAdNetwork() == RedeAnuncio.YANDEX) {
            AnunciosYandex.showBannerInLayout(context, "YOUR_YANDEX_AD_UNIT_ID_5",
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        } else {
            AnunciosAdmob.showBottomBanner(context, context.getString(R.string.id_anuncio_banner),
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        }
    }

    /**
     * Footer banner; for ADMOB it uses id_anuncio_banner_detalhe, not the generic resource that
     * showBannerDetail uses.
     */
    public static void showBannerFooter(Activity context, LinearLayout bannerLayout) {
        if (getAdNetwork() == RedeAnuncio.ADMOB) {
            AnunciosAdmob.showBottomBanner(context, context.getString(R.string.id_anuncio_banner_detalhe),
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        } else if (getAdNetwork() == RedeAnuncio.APPLOVIN) {
            AnunciosAppLovin.showBannerInLayout(context, "YOUR_APPLOVIN_AD_UNIT_ID_4",
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        } else if (getAdNetwork() == RedeAnuncio.EASY_MONETIZATION) {
            AnunciosEasyMonetization.showBannerInLayout(context, "YOUR_EASY_MONETIZATION_AD_UNIT_ID",
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        } else if (getAdNetwork() == RedeAnuncio.YANDEX) {
            AnunciosYandex.showBannerInLayout(context, "YOUR_YANDEX_AD_UNIT_ID_6",
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        } else {
            AnunciosAdmob.showBottomBanner(context, context.getString(R.string.id_anuncio_banner),
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        }
    }

    /**
     * Settings-screen banner using id_anuncio_banner_configuracoes for ADMOB.
     */
    public static void showBannerSettings(Activity context, LinearLayout bannerLayout) {
        if (getAdNetwork() == RedeAnuncio.ADMOB) {
            AnunciosAdmob.showBottomBanner(context, context.getString(R.string.id_anuncio_banner_configuracoes),
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        } else if (getAdNetwork() == RedeAnuncio.APPLOVIN) {
            AnunciosAppLovin.showBannerInLayout(context, "YOUR_APPLOVIN_AD_UNIT_ID_5",
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        } else if (getAdNetwork() == RedeAnuncio.EASY_MONETIZATION) {
            AnunciosEasyMonetization.showBannerInLayout(context, "YOUR_EASY_MONETIZATION_AD_UNIT_ID",
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        } else if (getAdNetwork() == RedeAnuncio.YANDEX) {
            AnunciosYandex.showBannerInLayout(context, "YOUR_YANDEX_AD_UNIT_ID_7",
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        } else {
            AnunciosAdmob.showBottomBanner(context, context.getString(R.string.id_anuncio_banner),
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        }
    }

    /**
     * Search-screen banner using id_anuncio_banner_pesquisa for ADMOB.
     */
    public static void showBannerSearch(Activity context, LinearLayout bannerLayout) {
        if (getAdNetwork() == RedeAnuncio.ADMOB) {
            AnunciosAdmob.showBottomBanner(context, context.getString(R.string.id_anuncio_banner_pesquisa),
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        } else if (getAdNetwork() == RedeAnuncio.APPLOVIN) {
            AnunciosAppLovin.showBannerInLayout(context, "YOUR_APPLOVIN_AD_UNIT_ID_2",
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        } else if (getAdNetwork() == RedeAnuncio.EASY_MONETIZATION) {
            AnunciosEasyMonetization.showBannerInLayout(context, "YOUR_EASY_MONETIZATION_AD_UNIT_ID",
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        } else if (getAdNetwork() == RedeAnuncio.YANDEX) {
            AnunciosYandex.showBannerInLayout(context, "YOUR_YANDEX_AD_UNIT_ID_8",
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        } else {
            AnunciosAdmob.showBottomBanner(context, context.getString(R.string.id_anuncio_banner),
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        }
    }

    /**
     * Header banner using id_anuncio_banner_cabecalho for ADMOB.
     */
    public static void showBannerHeader(Activity context, LinearLayout bannerLayout) {
        if (getAdNetwork() == RedeAnuncio.ADMOB) {
            AnunciosAdmob.showBottomBanner(context, context.getString(R.string.id_anuncio_banner_cabecalho),
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        } else if (getAdNetwork() == RedeAnuncio.APPLOVIN) {
            AnunciosAppLovin.showBannerInLayout(context, "YOUR_APPLOVIN_AD_UNIT_ID_2",
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        } else if (getAdNetwork() == RedeAnuncio.EASY_MONETIZATION) {
            AnunciosEasyMonetization.showBannerInLayout(context, "YOUR_EASY_MONETIZATION_AD_UNIT_ID",
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        } else if (getAdNetwork() == RedeAnuncio.YANDEX) {
            AnunciosYandex.showBannerInLayout(context, "YOUR_YANDEX_AD_UNIT_ID_9",
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        } else {
            AnunciosAdmob.showBottomBanner(context, context.getString(R.string.id_anuncio_banner),
                    bannerLayout,
                    Confs.isMainBannerEnabled());
        }
    }

    /**
     * No Confs.adsEnabled or time-gate check is made here, unlike the interstitial methods; the
     * listener goes straight to the helper, and for ADMOB that is showRewardedAdWithProgress.
     */
    public static void showRewardedAd(Activity context, OnRewaredResult listener) {
        if (getAdNetwork() == RedeAnuncio.ADMOB) {
            AnunciosAdmob.showRewardedAdWithProgress(context, listener);
        } else if (getAdNetwork() == RedeAnuncio.FACEBOOK) {
            AnunciosFacebook.showRewardedVideo(context, listener);
        } else if (getAdNetwork() == RedeAnuncio.APPLOVIN) {
            AnunciosAppLovin.showRewardedVideo(context, listener);
        } else if (getAdNetwork() == RedeAnuncio.EASY_MONETIZATION) {
            AnunciosEasyMonetization.showRewardedVideo(context, listener);
        } else if (getAdNetwork() == RedeAnuncio.YANDEX) {
            AnunciosYandex.showRewardedVideo(context, listener);
        } else {
            AnunciosAdmob.showRewardedAdWithProgress(context, listener);
        }
    }

    /**
     * True only when ads are enabled, the time gate passes and the helper agrees. For ADMOB the
     * answer is AnunciosAdmob.isInterstitialFirstLoaded, so readiness follows the first
     * interstitial slot that the constructor starts loading.
     */
    public static boolean isRewardedReady() {
        if (Confs.adsEnabled && canShowAdsByTime()) {
            if (getAdNetwork() == RedeAnuncio.ADMOB) {
                return AnunciosAdmob.isInterstitialFirstLoaded();
            } else if (getAdNetwork() == RedeAnuncio.FACEBOOK) {
                return AnunciosFacebook.isAdsEnabled();
            } else if (getAdNetwork() == RedeAnuncio.APPLOVIN) {
                return AnunciosAppLovin.isAdsEnabled();
            } else if (getAdNetwork() == RedeAnuncio.EASY_MONETIZATION) {
                return AnunciosEasyMonetization.isAdsEnabled();
            } else if (getAdNetwork() == RedeAnuncio.YANDEX) {
                return AnunciosYandex.isAdsEnabled();
            } else {
                return AnunciosAdmob.isInterstitialFirstLoaded();
            }
        }
        // Reached when ads are disabled or too little time has passed; no helper is consulted in
        // that case.
        return false;
    }

    /**
     * True when ads are enabled and at least the remote-config number of whole minutes has passed
     * since the stored time, or when no time is stored. Example: a minimum of 3 with the last
     * showing 150 s ago gives 150000 / 60000 = 2, so false; at 180 s it gives 3 and passes. A
     * minimum of 0 passes whenever elapsed is not negative.
     */
    public static boolean canShowAdsByTime() {
        boolean canShow = false;
        if (Confs.adsEnabled) {
            // Queried on every call, unlike the display counts, which are cached after their first
            // read.
            long minutes = Utilidades.getRemoteConfig().getLong("minutos_exibir_anuncios");
            // Read separately because minutesSinceLastInterstitial returns 0 both when nothing is
            // stored and when less than a minute has passed; showedAt == 0 tells the two apart.
            long showedAt = getLastInterstitialTime();
            long elapsed = minutesSinceLastInterstitial();
            // A stored time later than the current clock gives a negative elapsed value, which
            // fails this test for any positive minimum until the clock passes it.
            if (elapsed >= minutes || showedAt == 0) {
                canShow = true;
            }
        }
        return canShow;
    }

    /**
     * Time-gated interstitial using the first AnunciosAdmob slot, and the return value is the
     * helper's own result. When the gate fails, the listener gets false synchronously and nothing
     * is attempted, so a caller waiting on it is not left waiting.
     */
    public static boolean showInterstitial(Activity context, OnIntersticialCompleted listener) {
        if (canShowAdsByTime()) {
            if (getAdNetwork() == RedeAnuncio.ADMOB) {
                return AnunciosAdmob.showInterstitialFirst(context, listener);
            } else if (getAdNetwork() == RedeAnuncio.FACEBOOK) {
                return AnunciosFacebook.canShowInterstitial(context, listener);
            } else if (getAdNetwork() == RedeAnuncio.APPLOVIN) {
                return AnunciosAppLovin.canShowInterstitial(context, listener);
            } else if (getAdNetwork() == RedeAnuncio.EASY_MONETIZATION) {
                return AnunciosEasyMonetization.canShowInterstitial(context, listener);
            } else if (getAdNetwork() == RedeAnuncio.YANDEX) {
                return AnunciosYandex.canShowInterstitial(context, listener);
            } else {
                return AnunciosAdmob.showInterstitialFirst(context, listener);
            }
        } else {
            if (listener != null) listener.onCompleted(false);
            return false;
        }
    }

    /**
     * Gated by isRewardedReady instead of canShowAdsByTime, so it also needs Confs.adsEnabled and,
     * for ADMOB, a loaded first slot, while the ad itself comes from showInterstitialSecond. It
     * returns true as soon as the request is handed off, whatever the helper then does; only the
     * not-ready path calls the listener from here.
     */
    public static boolean showRewardedVideo(Activity context, OnIntersticialCompleted listener) {
        if (isRewardedReady()) {
            if (getAdNetwork() == RedeAnuncio.ADMOB) {
                AnunciosAdmob.showInterstitialSecond(context, listener);
            } else if (getAdNetwork() == RedeAnuncio.FACEBOOK) {
                AnunciosFacebook.showInterstitial(context, listener);
            } else if (getAdNetwork() == RedeAnuncio.APPLOVIN) {
                AnunciosAppLovin.showInterstitial(context, listener);
            } else if (getAdNetwork() == RedeAnuncio.EASY_MONETIZATION) {
                AnunciosEasyMonetization.showInterstitial(context, listener);
            } else if (getAdNetwork() == RedeAnuncio.YANDEX) {
                AnunciosYandex.showInterstitial(context, listener);
            } else {
                AnunciosAdmob.showInterstitialSecond(context, listener);
            }
            return true;
        } else {
            if (listener != null) listener.onCompleted(false);
            return false;
        }
    }

    /**
     * Same gate and early false callback as showInterstitial, sent to the third AnunciosAdmob
     * slot; the helper's boolean is returned as is.
     */
    public static boolean showInterstitialAd(Activity context, OnIntersticialCompleted listener) {
        if (canShowAdsByTime()) {
            if (getAdNetwork() == RedeAnuncio.ADMOB) {
                return AnunciosAdmob.showInterstitialThird(context, listener);
            } else if (getAdNetwork() == RedeAnuncio.FACEBOOK) {
                return AnunciosFacebook.isInterstitialReady(context, listener);
            } else if (getAdNetwork() == RedeAnuncio.APPLOVIN) {
                return AnunciosAppLovin.isInterstitialReady(context, listener);
            } else if (getAdNetwork() == RedeAnuncio.EASY_MONETIZATION) {
                return AnunciosEasyMonetization.isInterstitialReady(context, listener);
            } else if (getAdNetwork() == RedeAnuncio.YANDEX) {
                return AnunciosYandex.isInterstitialReady(context, listener);
            } else {
                return AnunciosAdmob.showInterstitialThird(context, listener);
            }
        } else {
            if (listener != null) listener.onCompleted(false);
            return false;
        }
    }

    /**
     * Same gate and early false callback as showInterstitial, sent to the fifth AnunciosAdmob
     * slot.
     */
    public static boolean showInterstitialOnce(Activity context, OnIntersticialCompleted listener) {
        if (canShowAdsByTime()) {
            if (getAdNetwork() == RedeAnuncio.ADMOB) {
                return AnunciosAdmob.showInterstitialFifth(context, listener);
            } else if (getAdNetwork() == RedeAnuncio.FACEBOOK) {
                return AnunciosFacebook.isInterstitialLoaded(context, listener);
            } else if (getAdNetwork() == RedeAnuncio.APPLOVIN) {
                return AnunciosAppLovin.isInterstitialLoaded(context, listener);
            } else if (getAdNetwork() == RedeAnuncio.EASY_MONETIZATION) {
                return AnunciosEasyMonetization.isInterstitialLoaded(context, listener);
            } else if (getAdNetwork() == RedeAnuncio.YANDEX) {
                return AnunciosYandex.isInterstitialLoaded(context, listener);
            } else {
                return AnunciosAdmob.showInterstitialFifth(context, listener);
            }
        } else {
            if (listener != null) listener.onCompleted(false);
            return false;
        }
    }

    /**
     * Same gate and early false callback as showInterstitial, sent to the fourth AnunciosAdmob
     * slot.
     */
    public static boolean showInterstitialNow(Activity context, OnIntersticialCompleted listener) {
        if (canShowAdsByTime()) {
            if (getAdNetwork() == RedeAnuncio.ADMOB) {
                return AnunciosAdmob.showInterstitialFourth(context, listener);
            } else if (getAdNetwork() == RedeAnuncio.FACEBOOK) {
                return AnunciosFacebook.isInterstitialAvailable(context, listener);
            } else if (getAdNetwork() == RedeAnuncio.APPLOVIN) {
                return AnunciosAppLovin.isInterstitialAvailable(context, listener);
            } else if (getAdNetwork() == RedeAnuncio.EASY_MONETIZATION) {
                return AnunciosEasyMonetization.isInterstitialAvailable(context, listener);
            } else if (getAdNetwork() == RedeAnuncio.YANDEX) {
                return AnunciosYandex.isInterstitialAvailable(context, listener);
            } else {
                return AnunciosAdmob.showInterstitialFourth(context, listener);
            }
        } else {
            if (listener != null) listener.onCompleted(false);
            return false;
        }
    }

    /**
     * No enabled or time check; ADMOB goes to AnunciosAdmob.showRewardedAdWithDialog with the same
     * listener type that showRewardedAd uses.
     */
    public static void loadRewardedAd(Activity context, OnRewaredResult listener) {
        if (getAdNetwork() == RedeAnuncio.ADMOB) {
            AnunciosAdmob.showRewardedAdWithDialog(context, listener);
        } else if (getAdNetwork() == RedeAnuncio.FACEBOOK) {
            AnunciosFacebook.showRewarded(context, listener);
        } else if (getAdNetwork() == RedeAnuncio.APPLOVIN) {
            AnunciosAppLovin.showRewarded(context, listener);
        } else if (getAdNetwork() == RedeAnuncio.EASY_MONETIZATION) {
            AnunciosEasyMonetization.showRewarded(context, listener);
        } else if (getAdNetwork() == RedeAnuncio.YANDEX) {
            AnunciosYandex.showRewarded(context, listener);
        } else {
            AnunciosAdmob.showRewardedAdWithDialog(context, listener);
        }
    }

    /**
     * Returns null when ads are disabled, so callers must check before adding the view to a
     * layout; otherwise returns whatever the helper builds for the given LinearLayout.
     */
    public static View createBannerView(Context context, LinearLayout bannerLayout) {
        if (Confs.adsEnabled) {
            if (getAdNetwork() == RedeAnuncio.ADMOB) {
                return AnunciosAdmob.createInlineBanner(context, bannerLayout);
            } else if (getAdNetwork() == RedeAnuncio.FACEBOOK) {
                return AnunciosFacebook.createBanner(context, bannerLayout);
            } else if (getAdNetwork() == RedeAnuncio.APPLOVIN) {
                return AnunciosAppLovin.createBanner(context, bannerLayout);
            } else if (getAdNetwork() == RedeAnuncio.EASY_MONETIZATION) {
                return AnunciosEasyMonetization.createBanner(context, bannerLayout);
            } else if (getAdNetwork() == RedeAnuncio.YANDEX) {
                return AnunciosYandex.createBanner(context, bannerLayout);
            } else {
                return AnunciosAdmob.createInlineBanner(context, bannerLayout);
            }
        }
        return null;
    }

    /**
     * FrameLayout version of createBannerView with the same rule: null when ads are disabled,
     * otherwise the helper's view.
     */
    public static View createFrameBannerView(Context context, FrameLayout bannerLayout) {
        if (Confs.adsEnabled) {
            if (getAdNetwork() == RedeAnuncio.ADMOB) {
                return AnunciosAdmob.createInlineBannerInFrame(context, bannerLayout);
            } else if (getAdNetwork() == RedeAnuncio.FACEBOOK) {
                return AnunciosFacebook.createBannerInFrame(context, bannerLayout);
            } else if (getAdNetwork() == RedeAnuncio.APPLOVIN) {
                return AnunciosAppLovin.createBannerInFrame(context, bannerLayout);
            } else if (getAdNetwork() == RedeAnuncio.EASY_MONETIZATION) {
                return AnunciosEasyMonetization.createBannerInFrame(context, bannerLayout);
            } else if (getAdNetwork() == RedeAnuncio.YANDEX) {
                return AnunciosYandex.createBannerInFrame(context, bannerLayout);
            } else {
                return AnunciosAdmob.createInlineBannerInFrame(context, bannerLayout);
            }
        }
        return null;
    }

    /**
     * Builds a medium-rectangle banner for ADMOB; like the two methods above, it returns null when
     * ads are disabled.
     */
    public static View createNativeAdView(Context context, LinearLayout bannerLayout) {
        if (Confs.adsEnabled) {
            if (getAdNetwork() == RedeAnuncio.ADMOB) {
                return AnunciosAdmob.createMediumRectangleBanner(context, bannerLayout);
            } else if (getAdNetwork() == RedeAnuncio.FACEBOOK) {
                return AnunciosFacebook.createSmallBanner(context, bannerLayout);
            } else if (getAdNetwork() == RedeAnuncio.APPLOVIN) {
                return AnunciosAppLovin.createSmallBanner(context, bannerLayout);
            } else if (getAdNetwork() == RedeAnuncio.EASY_MONETIZATION) {
                return AnunciosEasyMonetization.createSmallBanner(context, bannerLayout);
            } else if (getAdNetwork() == RedeAnuncio.YANDEX) {
                return AnunciosYandex.createSmallBanner(context, bannerLayout);
            } else {
                return AnunciosAdmob.createMediumRectangleBanner(context, bannerLayout);
            }
        }
        return null;
    }

    /**
     * No Confs.adsEnabled check, unlike createBannerView, so the helper is always asked for a
     * view; the listener goes to the helper for the loaded signal.
     */
    public static View createBannerWithListener(Context mContext, LinearLayoutCompat layout, OnBannerResult listener) {
        if (getAdNetwork() == RedeAnuncio.ADMOB) {
            return AnunciosAdmob.createMediumRectangleBannerWithResult(mContext, layout, listener);
        } else if (getAdNetwork() == RedeAnuncio.FACEBOOK) {
            return AnunciosFacebook.createBannerWithResult(mContext, layout, listener);
        } else if (getAdNetwork() == RedeAnuncio.APPLOVIN) {
            return AnunciosAppLovin.createBannerWithResult(mContext, layout, listener);
        } else if (getAdNetwork() == RedeAnuncio.EASY_MONETIZATION) {
            return AnunciosEasyMonetization.createBannerWithResult(mContext, layout, listener);
        } else if (getAdNetwork() == RedeAnuncio.YANDEX) {
            return AnunciosYandex.createBannerWithResult(mContext, layout, listener);
        } else {
            return AnunciosAdmob.createMediumRectangleBannerWithResult(mContext, layout, listener);
        }
    }

    /**
     * Same unchecked dispatch as createBannerWithListener, using the second medium-rectangle
     * builder for ADMOB.
     */
    public static View createAdaptiveBanner(Context mContext, LinearLayoutCompat layout, OnBannerResult listener) {
        if (getAdNetwork() == RedeAnuncio.ADMOB) {
            return AnunciosAdmob.createSecondMediumRectangleBanner(mContext, layout, listener);
        } else if (getAdNetwork() == RedeAnuncio.FACEBOOK) {
            return AnunciosFacebook.createMediumBanner(mContext, layout, listener);
        } else if (getAdNetwork() == RedeAnuncio.APPLOVIN) {
            return AnunciosAppLovin.createMediumBanner(mContext, layout, listener);
        } else if (getAdNetwork() == RedeAnuncio.EASY_MONETIZATION) {
            return AnunciosEasyMonetization.createMediumBanner(mContext, layout, listener);
        } else if (getAdNetwork() == RedeAnuncio.YANDEX) {
            return AnunciosYandex.createMediumBanner(mContext, layout, listener);
        } else {
            return AnunciosAdmob.createSecondMediumRectangleBanner(mContext, layout, listener);
        }
    }

    /**
     * Raw stored epoch milliseconds; canShowAdsByTime treats 0 as never shown.
     */
    public static long getLastInterstitialTime() {
        return Utilidades.getLongPref("Anuncios", "ultExibIntersticial");
    }

    public static long minutesSinceLastInterstitial() {
        long lastTime = Utilidades.getLongPref("Anuncios", "ultExibIntersticial");
        // Integer division truncates to whole minutes, so 119999 ms gives 1. Zero or negative
        // stored values return 0, which is why 0 on its own cannot tell "never" from "just now".
        return lastTime > 0 ? (System.currentTimeMillis() - lastTime) / 60000 : 0;
    }

    /**
     * The list position is passed through to the helper unchanged; no enabled check is made here.
     */
    public static View createListAdView(Context context, int position) {
        if (getAdNetwork() == RedeAnuncio.ADMOB) {
            return AnunciosAdmob.createNativeAd(context, position);
        } else if (getAdNetwork() == RedeAnuncio.FACEBOOK) {
            return AnunciosFacebook.createBannerView(context, position);
        } else if (getAdNetwork() == RedeAnuncio.APPLOVIN) {
            return AnunciosAppLovin.createBannerView(context, position);
        } else if (getAdNetwork() == RedeAnuncio.EASY_MONETIZATION) {
            return AnunciosEasyMonetization.createBannerView(context, position);
        } else if (getAdNetwork() == RedeAnuncio.YANDEX) {
            return AnunciosYandex.createBannerView(context, position);
        } else {
            return AnunciosAdmob.createNativeAd(context, position);
        }
    }

    /**
     * Plain dispatch with no enabled check; for ADMOB this is AnunciosAdmob.loadNativeAdView.
     */
    public static View createNativeAd(Context context) {
        if (getAdNetwork() == RedeAnuncio.ADMOB) {
            return AnunciosAdmob.loadNativeAdView(context);
        } else if (getAdNetwork() == RedeAnuncio.FACEBOOK) {
            return AnunciosFacebook.createNativeView(context);
        } else if (getAdNetwork() == RedeAnuncio.APPLOVIN) {
            return AnunciosAppLovin.createNativeView(context);
        } else if (getAdNetwork() == RedeAnuncio.EASY_MONETIZATION) {
            return AnunciosEasyMonetization.createNativeView(context);
        } else if (getAdNetwork() == RedeAnuncio.YANDEX) {
            return AnunciosYandex.createNativeView(context);
        } else {
            return AnunciosAdmob.loadNativeAdView(context);
        }
    }

    /**
     * The one place that chooses the network; every dispatcher calls it for each comparison, so
     * changing the returned constant reroutes all of them together. A null return would fail every
     * comparison and send each dispatcher to its AnunciosAdmob else branch.
     */
    public static RedeAnuncio getAdNetwork() {
        return RedeAnuncio.ADMOB;
    }

    /**
     * The first call reads remote config and caches the boxed value; later calls return the cache,
     * so remote-config changes are ignored until the field is reset to null. Unboxing on return
     * cannot meet null, since the field was assigned just before.
     */
    public static long getBannerDisplayCount() {
        if (bannerDisplayCount == null) {
            bannerDisplayCount = Utilidades.getRemoteConfig().getLong("qtd_exib_banner_lista");
        }
        return bannerDisplayCount;
    }

    /**
     * Same lazy caching as getBannerDisplayCount, under the key for the native-ad list count.
     */
    public static long getNativeAdDisplayCount() {
        if (nativeAdDisplayCount == null) {
            nativeAdDisplayCount = Utilidades.getRemoteConfig().getLong("qtd_exib_nativead_lista_novo");
        }
        return nativeAdDisplayCount;
    }

    /**
     * For ADMOB this starts loading the fourth interstitial slot, the one showInterstitialNow
     * shows.
     */
    public static void initAds(Context context) {
        if (getAdNetwork() == RedeAnuncio.ADMOB) {
            AnunciosAdmob.loadInterstitialFourth(context);
        } else if (getAdNetwork() == RedeAnuncio.FACEBOOK) {
            AnunciosFacebook.initSdk(context);
        } else if (getAdNetwork() == RedeAnuncio.APPLOVIN) {
            AnunciosAppLovin.preloadRewarded(context);
        } else if (getAdNetwork() == RedeAnuncio.EASY_MONETIZATION) {
            AnunciosEasyMonetization.initAds(context);
        } else if (getAdNetwork() == RedeAnuncio.YANDEX) {
            AnunciosYandex.initAds(context);
        } else {
            AnunciosAdmob.loadInterstitialFourth(context);
        }
    }

    /**
     * For ADMOB this loads the fifth slot, the one showInterstitialOnce shows.
     */
    public static void loadInterstitialAd(Context context) {
        if (getAdNetwork() == RedeAnuncio.ADMOB) {
            AnunciosAdmob.loadInterstitialFifth(context);
        } else if (getAdNetwork() == RedeAnuncio.FACEBOOK) {
            AnunciosFacebook.preloadBanner(context);
        } else if (getAdNetwork() == RedeAnuncio.APPLOVIN) {
            AnunciosAppLovin.preloadBanner(context);
        } else if (getAdNetwork() == RedeAnuncio.EASY_MONETIZATION) {
            AnunciosEasyMonetization.preloadRewarded(context);
        } else if (getAdNetwork() == RedeAnuncio.YANDEX) {
            AnunciosYandex.preloadRewarded(context);
        } else {
            AnunciosAdmob.loadInterstitialFifth(context);
        }
    }

    /**
     * For ADMOB this loads the third slot, used by showInterstitialAd; the other networks go to
     * their helpers' destroyAds.
     */
    public static void preloadRewardedVideo(Context context) {
        if (getAdNetwork() == RedeAnuncio.ADMOB) {
            AnunciosAdmob.loadInterstitialThird(context);
        } else if (getAdNetwork() == RedeAnuncio.FACEBOOK) {
            AnunciosFacebook.destroyAds(context);
        } else if (getAdNetwork() == RedeAnuncio.APPLOVIN) {
            AnunciosAppLovin.destroyAds(context);
        } else if (getAdNetwork() == RedeAnuncio.EASY_MONETIZATION) {
            AnunciosEasyMonetization.destroyAds(context);
        } else if (getAdNetwork() == RedeAnuncio.YANDEX) {
            AnunciosYandex.destroyAds(context);
        } else {
            AnunciosAdmob.loadInterstitialThird(context);
        }
    }

    /**
     * For ADMOB this loads the second slot, which showRewardedVideo shows; FACEBOOK, APPLOVIN and
     * EASY_MONETIZATION go to pauseAds and YANDEX to preloadBanner.
     */
    public static void loadBannerAd(Context context) {
        if (getAdNetwork() == RedeAnuncio.ADMOB) {
            AnunciosAdmob.loadInterstitialSecond(context);
        } else if (getAdNetwork() == RedeAnuncio.FACEBOOK) {
            AnunciosFacebook.pauseAds(context);
        } else if (getAdNetwork() == RedeAnuncio.APPLOVIN) {
            AnunciosAppLovin.pauseAds(context);
        } else if (getAdNetwork() == RedeAnuncio.EASY_MONETIZATION) {
            AnunciosEasyMonetization.pauseAds(context);
        } else if (getAdNetwork() == RedeAnuncio.YANDEX) {
            AnunciosYandex.preloadBanner(context);
        } else {
            AnunciosAdmob.loadInterstitialSecond(context);
        }
    }
}
