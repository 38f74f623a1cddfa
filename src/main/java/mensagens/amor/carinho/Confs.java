/*
 * Holds app-wide settings as mutable static fields: server URLs built from baseUrl, counters,
 * locale and device values, and feature flags that other classes read and write. The URL fields
 * are computed once, at class initialization, while the getter methods concatenate baseUrl on each
 * call. Changing baseUrl later therefore affects only the getters. The main-banner flag is read
 * lazily from remote config and then cached.
 */
package mensagens.amor.carinho;

import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class Confs {

    public static String getTempShareImageName() {
        return "tempShareImage";
    }

    /**
     * Each getter appends its folder name to the current baseUrl, for example baseUrl +
     * "wc_audios/".
     */
    public static String getAudiosUrl() {
        return Confs.baseUrl + "wc_audios/";
    }
    public static String getGifsUrl() {
        return Confs.baseUrl + "wc_gifs/";
    }
    public static String getGifsGifsUrl() {
        return Confs.baseUrl + "wc_gifs_gifs/";
    }
    public static String getAppsImagesUrl() {
        return Confs.baseUrl + "imgs_apps/";
    }
    public static String getQuotesTemplatesUrl() {
        return Confs.baseUrl + "wc_quotes_templates/";
    }
    public static String getTemplatesUrl() {
        return Confs.baseUrl + "wc_templates/";
    }
    public static String getVideosUrl() {
        return Confs.baseUrl + "wc_videos/";
    }

    public static String sdkVersion;

    public static String deviceId;

    public static int textSize;

    public static Map shownPromoIds = new HashMap();

    public static String currentTitle;

    public static String currentText;

    public static String sessionId;

    /**
     * The first call reads the remote-config long, and only the value 1 enables the banner. The
     * result is cached, so later remote-config changes go unseen until the process restarts.
     */
    public static boolean isMainBannerEnabled() {
        if (showBannerCache == null) {
            showBannerCache = Utilidades.getRemoteConfig().getLong("exibir_banner_tela_principal_compartilhador") == 1L;
        }
        return showBannerCache;
    }

    static {
        // Static blocks and field initializers run in textual order, so these values are set
        // before the fields declared below.
        sdkVersion = Integer.valueOf(Build.VERSION.SDK_INT).toString();
        deviceId = "";
        textSize = 16;
        currentTitle = "";
        currentText = "";
        // A new random UUID for each process start, so each launch gets its own session id.
        sessionId = UUID.randomUUID().toString();
    }

    public static String baseUrl = "https://content-host.example/";
    public static String midiasJsonPath = "json_midias_novo8.php";
    public static String chavesJsonPath = "json_chaves_esquerdo_novo.php";
    public static String maisAppsJsonPath = "json_mais_apps_novo.php";
    public static String pesquisaJsonPath = "json_pesquisa.php";
    public static String vozesMusicasJsonPath = "json_vozes_musicas.php";
    public static String postsSwipeJsonPath= "json_posts_swipe.php";
    /**
     * Built once from the fields above, so reassigning baseUrl or a path later does not update
     * these URLs.
     */
    public static String midiasUrl = Confs.baseUrl + Confs.midiasJsonPath;
    public static String chavesUrl = Confs.baseUrl + Confs.chavesJsonPath;
    public static String maisAppsUrl = Confs.baseUrl + Confs.maisAppsJsonPath;
    public static String vozesUrl = Confs.baseUrl + Confs.vozesMusicasJsonPath;
    public static String pesquisaUrl = Confs.baseUrl + Confs.pesquisaJsonPath;
    public static String postsSwipeUrl = Confs.baseUrl + Confs.postsSwipeJsonPath;
    /**
     * 60 × 60 = 3600 seconds, one hour.
     */
    public static int cacheDurationSeconds = 60 * 60;
    public static int quoteTemplateColumns = 2;
    /**
     * 50 × 1024 × 1024 = 52,428,800 bytes, or 50 MB.
     */
    public static long maxCacheSize = 50 * 1024 * 1024;
    public static boolean gridMode = false;
    public static boolean adsEnabled = true;
    public static boolean notificationsEnabled = true;
    public static String wcImagesUrl = Confs.baseUrl + "wc_imagens/";
    /**
     * Locale and timezone values are captured at class load, so a locale change while the process
     * runs does not update them.
     */
    public static String languageCode = Locale.getDefault().getLanguage().trim();
    public static String countryCode = Locale.getDefault().getCountry().trim();
    public static String timezoneId = TimeZone.getDefault().getID();
    public static String versionCode = Integer.valueOf(252).toString();
    /**
     * Computed by calling into Utilidades while Confs is being initialized.
     */
    public static int gmtOffsetHours = Utilidades.getTimezoneOffsetHours();
    public static String cachePath = null;
    public static String storagePath = null;
    public static int clickCount = 0;
    public static int adCount = 0;
    public static int shareCount = 0;
    public static int storyViewVersion = 5;
    /**
     * Stays null until isMainBannerEnabled first reads remote config, and is then reused on every
     * later call.
     */
    private static Boolean showBannerCache = null;
}
