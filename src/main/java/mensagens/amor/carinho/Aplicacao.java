/*
 * Runs once per process at startup and brings up the app's shared services in a fixed order.
 * Firebase and Utilidades come first. On Android P and later, secondary processes get their own
 * WebView directory. RevenueCat is then configured, and an asynchronous entitlement check turns
 * Confs.adsEnabled off for premium customers. After that come ads, Crashlytics, analytics,
 * consent, video cache, Fresco with a disk cache under the storage path, Toasty, the Glide bitmap
 * pool and the TikTok SDK.
 */
package mensagens.amor.carinho;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.Gravity;
import android.webkit.WebView;

import androidx.multidex.MultiDexApplication;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.glidebitmappool.GlideBitmapPool;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesConfiguration;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.tiktok.TikTokBusinessSdk;

import es.dmoral.toasty.Toasty;

import java.io.File;

public class Aplicacao extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        FirebaseApp.initializeApp(this);
        new Utilidades(this);
        String processName;
        // Application.getProcessName exists only from API 28, so on older versions no suffix is
        // set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName();
            // setDataDirectorySuffix must be called before any WebView is created in the process,
            // which is why it runs this early.
            if (!getPackageName().equals(processName)) {
                // Secondary processes need their own WebView data directory
                WebView.setDataDirectorySuffix(processName);
            }
        }
        Purchases.configure(new PurchasesConfiguration.Builder(this, "REVENUECAT_API_KEY").build());
        // The result arrives asynchronously, so the ads set up below may start before
        // Confs.adsEnabled is cleared. On an error or for a non-premium user, the flag keeps its
        // default of true.
        Purchases.getSharedInstance().getCustomerInfo(new ReceiveCustomerInfoCallback() {

            @Override
            public void onReceived(CustomerInfo customerInfo) {
                Utilidades.checkRemoveAdsEntitlement(customerInfo, new Utilidades.OnProcessCustomer() {

                    @Override
                    public void onNotPremium() {

                    }

                    @Override
                    public void onPremium() {
                        Confs.adsEnabled = false;
                    }
                });
            }

            @Override
            public void onError(PurchasesError error) {

            }
        });
        new Anuncios(Utilidades.getContext(), null);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        new Analytics(this);
        new ConsentHelper(this);
        new VideoCacheExoPlayer();
        // init() runs before the storage path is read for the gif cache directory below.
        Utilidades.init();
        File cacheDir = new File(Utilidades.getStoragePath() + "/gifs/");
        // Crie uma configuração de cache de disco personalizada
        DiskCacheConfig diskCacheConfig = DiskCacheConfig
                .newBuilder(this)
                .setBaseDirectoryPath(cacheDir)
                .setMaxCacheSize(52428800L)
                .build();
        // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, which halves decoded bitmap
        // memory but drops alpha. Downsampling decodes large images at a reduced size.
        Fresco.initialize(this, ImagePipelineConfig
                .newBuilder(this)
                .setMainDiskCacheConfig(diskCacheConfig)
                .setBitmapsConfig(Bitmap.Config.RGB_565)
                .setDownsampleEnabled(true)
                .build());
        Toasty.Config
                .getInstance()
                .setGravity(Gravity.TOP, 0, (int) Utilidades.dpToPx(4.0F))
                .apply();
        // 300 × 1024 × 1024 = 314,572,800 bytes, or 300 MB, as the pool size.
        GlideBitmapPool.initialize(300 * 1024 * 1024);
        TikTokBusinessSdk.initializeSdk(new TikTokBusinessSdk.TTConfig(getApplicationContext())
                .setAppId("mensagens.amor.carinho")
                .setTTAppId("TIKTOK_APP_ID"));
        // Tracking starts only after initializeSdk has been given the configuration.
        TikTokBusinessSdk.startTrack();
    }
}
