package mensagens.amor.carinho;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.media3.common.util.UnstableApi;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.example.application.GlStoryView;
import com.example.application.StoryMode;
import com.example.application.time.SystemClockUs;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.EntitlementInfo;

import cz.msebera.android.httpclient.Header;

import es.dmoral.toasty.Toasty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import mensagens.amor.carinho.tempatescommons.ActivityTemplateUser;

import org.apache.commons.compress.utils.FileNameUtils;
import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.io.FilenameUtils;

@UnstableApi
public class Utilidades {
    /**
     * Set once by the first constructor call and never reset here; preference accessors, path
     * getters and most other helpers dereference it, so calling them before a Utilidades instance
     * exists throws a NullPointerException.
     */
    private static Context appContext;
    /**
     * Public and filled lazily by getFavoritesDb; code that reads the field directly may see null
     * until that getter has run once.
     */
    public static BancoDadosFavoritos favoritesDb;
    /**
     * Created in the constructor through getRecommendDb and refreshed by consumeViewedItems each
     * time a share is reported.
     */
    private static DBRecommendViewed recommendDb;

    /**
     * Filled by initScreenMetrics; the int and float forms hold the same pixel count, and the dp
     * form divides it by the display density, e.g. 1080 px at density 3.0 gives 360 dp.
     */
    public static int screenWidthPx;
    public static float screenWidthPxF;
    public static float screenWidthDp;

    /**
     * Assigned by initRemoteConfig and returned by getRemoteConfig, so any remote-config lookup
     * made before the constructor runs sees null.
     */
    public static FirebaseRemoteConfig remoteConfig;

    /**
     * Created only when the remote flag inappreview_enabled is true; reviewInfo stays null until
     * the prefetched request succeeds, and maybeRequestReview checks for that null before
     * launching.
     */
    private static ReviewManager reviewManager;
    private static ReviewInfo reviewInfo;
    private static Task reviewTask;

    /**
     * Probed once in the constructor; later constructions skip initialization, so an app installed
     * or removed while the process lives is not noticed. buildShareApps and the direct-share
     * branches read these flags.
     */
    private static boolean facebookInstalled, instagramInstalled, whatsappInstalled,
            messengerInstalled, telegramInstalled;

    /**
     * Raw list of boxed Integer ids gathered by addViewedItem without duplicates and drained by
     * consumeViewedItems when a share is reported.
     */
    private static ArrayList viewedItems = new ArrayList();

    /**
     * Per-process guard: once showAskReviewDialog has displayed its dialog, it returns false for
     * the rest of the process lifetime.
     */
    private static boolean askReviewShown = false;

    /**
     * Single shared instance handed out by getActivityTracker.
     */
    private static final ActivityTracker activityTracker = new ActivityTracker();

    /**
     * Initializes the static state only while appContext is still null, so only the first
     * construction does work and later ones return at once. Remote config is set up first because
     * updateBaseUrl and the review flag read it; the fetch is asynchronous, so those reads may
     * still see the XML defaults or values activated in an earlier run.
     */
    public Utilidades(Context context) {
        if (appContext == null) {
            appContext = context;

            initRemoteConfig();

            initScreenMetrics();

            // Called for its side effect of caching the cache directory path in Confs.cachePath.
            getCachePath();

            initUniqueId();

            // null selects the base URL from remote config, or a per-version value on API 21 and
            // 22, and rebuilds every derived endpoint URL.
            Utilidades.updateBaseUrl(null);

            // Creates the recommendation database now so that consumeViewedItems can refresh it
            // later.
            Utilidades.getRecommendDb();

            if (getRemoteConfig().getBoolean("inappreview_enabled")) {
                reviewManager = ReviewManagerFactory.create(appContext);

                // Prefetches the ReviewInfo so that maybeRequestReview can launch the flow later
                // without waiting; a failed request leaves reviewInfo null.
                reviewTask = reviewManager.requestReviewFlow();

                reviewTask.addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        reviewInfo = (ReviewInfo) task.getResult();
                    }
                });
            }

            // Each probe treats a package that exists but is disabled as not installed, per
            // isPackageInstalled.
            facebookInstalled = isPackageInstalled("com.facebook.katana");
            instagramInstalled = isPackageInstalled("com.instagram.android");
            whatsappInstalled = isPackageInstalled("com.whatsapp");
            messengerInstalled = isPackageInstalled("com.facebook.orca");
            telegramInstalled = isPackageInstalled("org.telegram.messenger");

        }
    }

    /**
     * Sets the minimum fetch interval from Confs.cacheDurationSeconds, registers the bundled XML
     * defaults, then fetches and activates; all three calls are asynchronous, and the completion
     * listener only logs, whatever the outcome.
     */
    public void initRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(Confs.cacheDurationSeconds)
                .build();

        remoteConfig.setConfigSettingsAsync(configSettings);

        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(task -> logCompleted(task));
    }

    /**
     * Ignores whether the fetch succeeded; it writes the same log line either way.
     */
    private static void logCompleted(Task task) {
        Log.i("COMPLETEEE", "COMPLETEEE");
    }

    /**
     * Reads the default display's metrics through the window service; widthPixels reflects the
     * orientation at call time, and the dp value goes through pxToDp, so appContext must already
     * be set.
     */
    public static void initScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

        screenWidthPx = metrics.widthPixels;
        screenWidthPxF = screenWidthPx;
        screenWidthDp = pxToDp(screenWidthPxF);
    }

    /**
     * Thin entry point over performShare that reports TipoShare.Midia and no template-photo
     * update.
     */
    static void shareMediaDefault(AppShare appShare, Activity activity, Uri imageUri, String type,
                                          final String text, final int idMidia, boolean adCompleted, int tipoMidia) {

        shareMediaTypedDefault(appShare, activity, imageUri, type, text, idMidia, adCompleted, tipoMidia, TipoShare.Midia);

    }

    /**
     * Same as shareMediaDefault but lets the caller choose the reported TipoShare;
     * updateTemplatePhoto is always false here.
     */
    static void shareMediaTypedDefault(AppShare appShare, Activity activity, Uri imageUri, String type,
                                               final String text, final int idMidia, boolean adCompleted, int tipoMidia, TipoShare tipoShare) {

        performShare(appShare, activity, imageUri, type, text, idMidia, adCompleted, tipoMidia, tipoShare, false);
    }

    /**
     * Builds an intent for the chosen AppShare, reports the share, then starts the target app for
     * a result. A null package in AppShare leaves the intent unbound, so the system resolves any
     * handler for the action. text must not be null; callers pass an empty string when there is no
     * text.
     */
    private static void performShare(AppShare appShare, Activity activity, Uri imageUri, String type,
                                     final String text, final int idMidia, boolean adCompleted, int tipoMidia, TipoShare tipoShare, boolean updateTemplatePhoto) {

        Intent shareIntent = new Intent(appShare.getAction());

        shareIntent.setPackage(appShare.getPackageName());

        // With a content URI, read access is granted both by the intent flag and, when a package
        // is known, explicitly through grantUriPermission for that package.
        if (imageUri != null) {

            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            if (appShare.getPackageName() != null)
                activity.grantUriPermission(appShare.getPackageName(), imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The story action gets the URI as intent data together with its type; the feed action
            // and every other target get it as EXTRA_STREAM. The keys come from buildShareApps.
            if (appShare.getKey().contains("instagram_story")) {

                shareIntent.setDataAndType(imageUri, type);
            } else if (appShare.getKey().contains("instagram_feed")) {

                shareIntent.setType(type);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareIntent.setType(type);
            }
        } else {
            // Without a URI the type is set only when there is text, so an empty text with no
            // media leaves the intent with no MIME type.
            if (!text.equals("")) {
                shareIntent.setType(type);
            }
        }
        if (!text.equals("")) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        }

        // Reporting happens before the launch; getShareCode turns the AppShare key into the
        // numeric code that is posted as tipo.
        Utilidades.sendShareStats(appContext, idMidia, Utilidades.getShareCode(appShare.getKey()), tipoShare, updateTemplatePhoto);

        Analytics.logEventWithParam("compartilhou", "rede_social", appShare.getKey());
        Analytics.logEventWithParam("compartilhou", "tipo_midia", tipoMidia + "");

        // The request code comes back in the activity's onActivityResult: 1111 when the ad
        // completed and 1001 otherwise, so the caller can tell the two cases apart.
        int requestCode = adCompleted ? 1111 : 1001;

        // Any launch failure, such as no activity for the action, is recorded in Crashlytics and
        // shown to the user as a long toast.
        try {
            activity.startActivityForResult(shareIntent, requestCode);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);

            Toasty.normal(activity, activity.getString(R.string.error_share_image), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Tags later crash reports with the media id; any exception from Crashlytics is swallowed so
     * tagging never interrupts the caller.
     */
    public static void setCrashlyticsMediaId(int idMidia) {
        try {
            FirebaseCrashlytics.getInstance().setCustomKey("idMidia", idMidia);
        } catch (Exception e) {
        }

    }

    /**
     * Reports TipoShare.Midia; otherwise the same as the overload below.
     */
    public static void shareWithListener(Activity activity, int idMidia,
                                         int tipoMidia, String type, Uri imageUri,
                                         final String text, boolean adCompleted, int tipoBusca, OnShareSelected osl) {
        shareWithListener(activity, idMidia, tipoMidia, type, imageUri, text, adCompleted, tipoBusca, TipoShare.Midia, osl);
    }

    /**
     * showShareDialog's third parameter, named tipoBusca there, receives this method's tipoMidia
     * and decides which apps buildShareApps lists; updateTemplatePhoto is passed as false.
     */
    public static void shareWithListener(Activity activity, int idMidia,
                                         int tipoMidia, String type, Uri imageUri,
                                         final String text, boolean adCompleted, int tipoBusca, TipoShare tipoShare, OnShareSelected osl) {

        showShareDialog(activity, idMidia, tipoMidia, type, imageUri, text, adCompleted, tipoBusca, tipoShare, false, osl);

    }

    /**
     * Shares a caption by share code: 0 sends the caption as plain text to a fixed package, and 1
     * and 2 bind other fixed packages. 1, 2 and 4 attach a rendered JPEG of the caption, while 3
     * saves that JPEG to the gallery instead of sharing. Code 4 leaves the package unset, so the
     * system resolves the handler.
     */
    public static void compartilharTexto(Midia midia, int tipoShare, Activity activity) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // NEW_TASK is needed because the intent is started from appContext and not from the
        // activity.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (tipoShare == 0) {
            shareIntent.setPackage("com.whatsapp");
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, midia.getLegenda());
        } else if (tipoShare == 2) {
            shareIntent.setPackage("com.instagram.android");
        } else if (tipoShare == 1) {
            shareIntent.setPackage("com.facebook.katana");
        }

        String tempPath = null;

        // Renders share_template off-screen: it inflates into a detached layout, measures with
        // UNSPECIFIED specs so the layout takes its natural size, then lays it out at that size
        // before drawing.
        if ((tipoShare == 2) || (tipoShare == 1) || (tipoShare == 3) || (tipoShare == 4)) {
            RelativeLayout item = new RelativeLayout(appContext);
            LayoutInflater inflater = (LayoutInflater) appContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.share_template, item, true);

            TextView templateTextView = item.findViewById(R.id.messageTextView);
            templateTextView.setText(midia.getLegenda());

            item.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            item.measure(View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED));


            item.layout(0, 0, item.getMeasuredWidth(),
                    item.getMeasuredHeight());

            // scales the longer side to 1080 px
            float scale = 1080.0F / (1080.0F / (float) item.getMeasuredWidth() <= 1080.0F / (float) item.getMeasuredHeight() ? item.getMeasuredWidth() : item.getMeasuredHeight());

            // Worked example: a measured 540 by 300 view has 540 as its wider side, so scale is 2
            // and the bitmap is 1080 by 600; a 400 by 800 view gives scale 1.35 and a 540 by 1080
            // bitmap.
            Bitmap b = Bitmap.createBitmap((int) (item.getMeasuredWidth() * scale),
                    (int) (item.getMeasuredHeight() * scale
                    ), Bitmap.Config.ARGB_8888);

            Canvas c = new Canvas(b);

            // Scaling the canvas and not the view makes the unscaled layout draw at bitmap size.
            c.scale(scale, scale);

            item.draw(c);


            try {

                // Temp images share the cache subfolder named by Confs.getTempShareImageName,
                // which clearTempFiles empties; mkdir creates only the last level, and if the
                // folder is missing createTempFile throws an IOException.
                File tempDir = new File(getCachePath() + File.separator + Confs.getTempShareImageName());

                tempDir.mkdir();

                File imageFile = File.createTempFile("temp", ".jpg", tempDir);

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // JPEG at quality 80, buffered fully in memory and then written in a single call.
                b.compress(Bitmap.CompressFormat.JPEG, 80, bytes);

                FileOutputStream fo = new FileOutputStream(imageFile);
                fo.write(bytes.toByteArray());

                fo.close();

                if ((tipoShare == 2) || (tipoShare == 1) || (tipoShare == 4)) {

                    // The FileProvider authority is the package name plus .fileprovider and has to
                    // match the provider the app declares.
                    File newFile = new File(imageFile.getAbsolutePath());

                    Uri contentUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", newFile);

                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

                } else if (tipoShare == 3) {
                    tempPath = imageFile.getAbsolutePath();
                }
            } catch (FileNotFoundException fnfe) {
                fnfe.printStackTrace();
            } catch (IOException ioe) {

                ioe.printStackTrace();
            }
        }

        // Sharing codes wait for the interstitial; the callback's shown flag is ignored and the
        // intent starts either way. registerShare runs only when startActivity did not throw.
        if ((tipoShare == 0) || (tipoShare == 1) || (tipoShare == 2) || (tipoShare == 4)) {
            Anuncios.showInterstitial(activity, new Anuncios.OnIntersticialCompleted() {
                @Override
                public void onCompleted(boolean shown) {
                    try {
                        appContext.startActivity(shareIntent);

                        midia.registerShare(appContext, tipoShare);

                    } catch (android.content.ActivityNotFoundException ex) {
                        // Code 4 has no toast here, so a missing handler for the unbound intent
                        // gives no message.
                        if (tipoShare == 0) {
                            Toasty.normal(appContext, R.string.whatsapp_uninstalled, Toast.LENGTH_SHORT).show();
                        } else if (tipoShare == 1) {
                            Toasty.normal(appContext, R.string.facebook_uninstalled, Toast.LENGTH_SHORT).show();
                        } else if (tipoShare == 2) {
                            Toasty.normal(appContext, R.string.instagram_uninstalled, Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            });
        } else if (tipoShare == 3) {
            // Code 3: below API 29 without write permission the user is asked and nothing is saved
            // in this call. On API 29 and later the MediaStore path runs on the calling thread;
            // older versions move the file into the image folder as img_<id>.jpg and broadcast a
            // media scan.
            File tempFile = new File(tempPath);

            if (tempFile.exists()) {

                if (!hasStoragePermission()) {
                    requestStoragePermission(activity, 0);
                }

                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    saveImageToGallery(tempFile, activity, new ApplicationExecutors());
                }

                else {
                    File path = getImageFolder();

                    File newFile = new File(path.getPath(), "/img_" + Long.toString(midia.getId()) + ".jpg");

                    tempFile.renameTo(newFile);

                    Utilidades.scanFile(Utilidades.appContext, newFile);

                    Toasty.normal(appContext, R.string.saved_to_pictures, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toasty.normal(appContext, R.string.image_not_loaded, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Loads the media image with Glide and writes it as a quality-100 JPEG. For codes 0, 1, 2 and
     * 4 it then starts an image share that carries the trimmed caption; any other code writes the
     * file and stops.
     */
    public static void compartilharPromocao(Midia midia, ViewHolderMidiaPromocao holder, int tipoShare) {
        Glide.with(getContext()).asBitmap().load(midia.getUrlImagem()).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition transition) {
                try {
                    File tempDir = new File(Utilidades.getCachePath() + File.separator + Confs.getTempShareImageName());

                    tempDir.mkdir();

                    File imageFile = File.createTempFile("temp", ".jpg", tempDir);

                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                    FileOutputStream fo = new FileOutputStream(imageFile);
                    fo.write(bytes.toByteArray());
                    fo.close();

                    File newFile = new File(imageFile.getAbsolutePath());

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);

                    Uri contentUri = FileProvider.getUriForFile(Utilidades.getContext(), Utilidades.getContext().getPackageName() + ".fileprovider", newFile);

                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.setType("image/*");

                    if ((tipoShare == 0) || (tipoShare == 1) || (tipoShare == 2) || (tipoShare == 4)) {
                        if (tipoShare == 0) {
                            shareIntent.setPackage("com.whatsapp");
                        } else if (tipoShare == 1) {
                            shareIntent.setPackage("com.facebook.katana");
                        } else if (tipoShare == 2) {
                            shareIntent.setPackage("com.instagram.android");
                        }

                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

                        // A caption that is blank after trimming is left out instead of being sent
                        // as empty text.
                        if (!midia.getLegenda().trim().equals("")) {
                            shareIntent.putExtra(Intent.EXTRA_TEXT, midia.getLegenda().trim());
                        }

                        try {
                            appContext.startActivity(shareIntent);
                        } catch (ActivityNotFoundException ex) {
                            if (tipoShare == 0) {
                                Toasty.normal(appContext, R.string.whatsapp_uninstalled, Toast.LENGTH_SHORT).show();
                            } else if (tipoShare == 1) {
                                Toasty.normal(appContext, R.string.facebook_uninstalled, Toast.LENGTH_SHORT).show();
                            } else if (tipoShare == 2) {
                                Toasty.normal(appContext, R.string.instagram_uninstalled, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (FileNotFoundException fnfe) {
                    fnfe.printStackTrace();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    /**
     * Shows a chooser built from buildShareApps(tipoBusca) when that list holds more than the
     * always-present generic entry, and otherwise goes straight to a generic ACTION_SEND. listener
     * runs only after an item is picked in the dialog; the direct path never calls it.
     */
    public static void showShareDialog(Activity activity, int idMidia,
                                       int tipoBusca, String type, Uri imageUri,
                                       final String text, boolean adCompleted, int tipoMidia, TipoShare tipoShare, boolean updateTemplatePhoto, OnShareSelected listener) {

        ArrayList<AppShare> shares = buildShareApps(tipoBusca);

        // A size of 1 means only the generic entry, which buildShareApps appends last on every
        // call.
        if (shares.size() > 1) {

            AdapterAppsShare adapter = new AdapterAppsShare(activity, R.layout.share_dialog_item, shares);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogCustom);

            builder.setTitle(appContext.getString(R.string.share_by));

            // which is the tapped row index; it matches the order in shares because the adapter is
            // built from the same list.
            builder.setAdapter(adapter, (dialog, which) -> {
                performShare(shares.get(which), activity, imageUri, type, text, idMidia, adCompleted, tipoMidia, tipoShare, updateTemplatePhoto);

                listener.onShareSelected();
            });


            Dialog alertDialog = builder.create();

            // A finishing activity cannot host a dialog window, so in that case the dialog is not
            // shown and no share happens.
            if (!activity.isFinishing()) {
                alertDialog.show();
            }

        } else {

            // Same generic entry as the last one from buildShareApps: null package and key geral.
            AppShare appShare = new AppShare(null, Intent.ACTION_SEND, "Mais", R.drawable.more_big, "geral");

            performShare(appShare, activity, imageUri, type, text, idMidia, adCompleted, tipoMidia, tipoShare, updateTemplatePhoto);

        }
    }

    /**
     * Lists share targets for a content code in display order, keeping only installed apps. Codes
     * 3 and 11 drop the status entry, codes 3, 9 and 11 drop the second social entry, and only 1,
     * 2 and 7 add the feed and story entries. The generic entry is appended on every call, so the
     * list is never empty. Example: code 9 with every probed app present gives 5 entries: the two
     * for the first package, the two trailing messaging entries and the generic one.
     */
    private static ArrayList buildShareApps(int shareCode) {
        ArrayList<AppShare> shares = new ArrayList<AppShare>();
        if (whatsappInstalled) {
            shares.add(new AppShare("com.whatsapp", Intent.ACTION_SEND, "Whatsapp", R.drawable.whatsapp_big, "whatsapp"));
            // The single & is a non-short-circuit boolean and; both sides are plain comparisons,
            // so the result is the same as with &&.
            if ((shareCode != 3) & (shareCode != 11)) {
                shares.add(new AppShare("com.whatsapp", Intent.ACTION_SEND, "Whatsapp status", R.drawable.whatsapp_big, "whatsapp_status"));
            }
        }

        if ((shareCode != 9) & (shareCode != 3) & (shareCode != 11)) {

            if (facebookInstalled) shares.add(new AppShare("com.facebook.katana", Intent.ACTION_SEND, "Facebook", R.drawable.facebook_big, "facebook"));
        }

        if ((shareCode == 1) || (shareCode == 2) || (shareCode == 7)) {
            if(instagramInstalled) {
                shares.add(new AppShare("com.instagram.android", "com.instagram.share.ADD_TO_FEED", "Instagram", R.drawable.instagram_big, "instagram_feed"));

                shares.add(new AppShare("com.instagram.android", "com.instagram.share.ADD_TO_STORY", "Instagram stories", R.drawable.instagram_big, "instagram_story"));
            }
        }


        if (messengerInstalled) shares.add(new AppShare("com.facebook.orca", Intent.ACTION_SEND, "Messenger", R.drawable.messenger_big, "messenger"));

        if (telegramInstalled) {
            shares.add(new AppShare("org.telegram.messenger", Intent.ACTION_SEND, "Telegram", R.drawable.telegram_big, "telegram"));
        }
        shares.add(new AppShare(null, Intent.ACTION_SEND, "Mais", R.drawable.more_big, "geral"));

        return shares;
    }

    /**
     * Maps an AppShare key to the numeric share code posted to the server, e.g. geral gives 4; an
     * unknown key gives -1. Code 3 is never produced here, since elsewhere it stands for saving to
     * the gallery.
     */
    private static int getShareCode(String title) {
        int toReturn = -1;
        switch (title) {
            case "whatsapp":
                toReturn = 0;
                break;
            case "facebook":
                toReturn = 1;
                break;
            case "instagram_feed":
                toReturn = 2;
                break;
            case "geral":
                toReturn = 4;
                break;
            case "whatsapp_status":
                toReturn = 5;
                break;
            case "instagram_story":
                toReturn = 6;
                break;
            case "messenger":
                toReturn = 7;
                break;
            case "telegram":
                toReturn = 8;
                break;
        }

        return toReturn;
    }

    /**
     * External cache path plus templates, created on demand; getExternalCachePath falls back to
     * the internal cache, so this still resolves without external storage.
     */
    public static File getTemplatesDir(Context context) {
        File outDir = new File(Utilidades.getExternalCachePath(context) + "/templates/");
        if (!outDir.exists())
            outDir.mkdirs();
        return outDir.getAbsoluteFile();
    }

    /**
     * templates/images under the cache path, created on demand.
     */
    public static File getImagesDir(Context context) {
        File outDir = new File(getTemplatesDir(context), "/images/");
        if (!outDir.exists())
            outDir.mkdirs();
        return outDir.getAbsoluteFile();
    }

    /**
     * .temp under the cache path, created on demand.
     */
    public static File getTempDir(Context context) {
        File outDir = new File(Utilidades.getExternalCachePath(context) + "/.temp/");
        if (!outDir.exists())
            outDir.mkdirs();
        return outDir.getAbsoluteFile();
    }

    /**
     * The file is named after the base name of id, so an id such as pics/abc.png maps to abc.jpg
     * whatever its extension.
     */
    public static File getImageFile(String id, Context context) {
        File outDir = getImagesDir(context);
        return new File(outDir, Utilidades.getBaseName(id) + ".jpg");
    }

    /**
     * Reads the per-install id from the Dados file under key rand; an empty string means none was
     * stored yet, so a 32-character one is generated and saved. The result goes to Confs.deviceId,
     * which sendShareStats posts as di.
     */
    public static void initUniqueId() {
        String uid = Utilidades.getStringPref("Dados", "rand");

        if (uid.equals("")) {
            uid = Utilidades.randomAlphanumeric(32);
            Utilidades.putStringPref("Dados", "rand", uid);
        }

        Confs.deviceId = uid;
        Log.i("uniqueID", uid);
    }

    /**
     * Draws each of size positions independently and uniformly from the 36 digits and lowercase
     * letters.
     */
    private static String randomAlphanumeric(int size) {
        String allowed = "0123456789qwertyuiopasdfghjklzxcvbnm";
        Random rng = new Random();

        StringBuilder sb = new StringBuilder(size);
        for (int i = 0; i < size; i++) {
            sb.append(allowed.charAt(rng.nextInt(allowed.length())));
        }

        return sb.toString();
    }

    /**
     * null picks the per-version or remote-config base, and a non-null value is used as given; an
     * empty result restores the previous base. Every derived URL is then rebuilt from the new
     * base, so callers that copied an older Confs URL keep the old one.
     */
    public static void updateBaseUrl(String newUrl) {

        String oldBaseUrl = Confs.baseUrl;

        if (newUrl == null) {
            if (Build.VERSION.SDK_INT == 21) {
                Confs.baseUrl = "http://203.0.113.10/";
            } else if (Build.VERSION.SDK_INT == 22) {
                Confs.baseUrl = "http://203.0.113.10/";
            } else {
                // The remote-config key is itself read from a string resource.
                Confs.baseUrl = Utilidades.getRemoteConfig().getString(appContext.getString(R.string.base_url));
            }
        } else Confs.baseUrl = newUrl;

        // Keeps an empty remote value from wiping out a working base URL.
        if (Confs.baseUrl.equals(""))
            Confs.baseUrl = oldBaseUrl;

        Confs.midiasUrl = Confs.baseUrl + Confs.midiasJsonPath;

        Confs.chavesUrl = Confs.baseUrl + Confs.chavesJsonPath;

        Confs.maisAppsUrl = Confs.baseUrl + Confs.maisAppsJsonPath;

        Confs.pesquisaUrl = Confs.baseUrl + Confs.pesquisaJsonPath;

        Confs.wcImagesUrl = Confs.baseUrl + "wc_imagens/";

        Confs.vozesUrl = Confs.baseUrl + Confs.vozesMusicasJsonPath;

        Confs.postsSwipeUrl = Confs.baseUrl + Confs.postsSwipeJsonPath;

    }

    /**
     * Puts the story view in editing mode with a grey frame, 32 dp controls converted to pixels,
     * white backgrounds, and its frame rate and bitrate settings.
     */
    public static void configureStoryView(GlStoryView view) {
        view.setMode(StoryMode.Editing);

        // media frame
        view.setFrameBorderWidth(10);
        view.setFrameBorderColor(Color.GRAY);

        view.setViewControllersSize((int) dpToPx(32));

        view.setDrawableActionTemplateSize((int) dpToPx(32));

        view.setBackgroundColor(Color.WHITE);
        view.setFrameBackgroundColor(Color.WHITE);

        view.setFrameRate(30);
        view.setBitrate(8000000);
    }

    /**
     * Picks black or white to contrast with a color, using the weighted sum 0.299 R + 0.587 G +
     * 0.114 B in integer arithmetic. Example: red (255,0,0) gives 76, below 128, so white; yellow
     * (255,255,0) gives 225, so black.
     */
    public static int getContrastColor(int color) {
        // perceived brightness of the color
        return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000 >= 128.0 ? Color.BLACK : Color.WHITE;
    }

    /**
     * Decides whether a file of targetFileSize fits in targetDir and evicts the oldest entries
     * when needed. The limit is the smaller of maxSpace and what the folder could grow to, its
     * current size plus usable space. Example: folder 40 MB, free 100 MB, max 50 MB gives a limit
     * of 50; a 60 MB file is rejected at once and a 5 MB file passes. A 15 MB file makes 55 MB, so
     * the oldest entries are removed until the sum drops below 50.
     */
    public static boolean hasEnoughSpace(File targetDir, long targetFileSize, long maxSpace) {

        long dirSize = Utilidades.getFolderSize(targetDir);

        long freeSpace = Utilidades.getFreeSpace(targetDir);

        long maxAppSize = dirSize + freeSpace;

        maxSpace = (maxSpace < maxAppSize) ? maxSpace : maxAppSize;

        boolean toReturn;

        if (targetFileSize > maxSpace) {
            toReturn = false;
        } else if ((targetFileSize + dirSize) < maxSpace) {
            toReturn = true;
        } else {

            // deletes the oldest files until the new one fits
            while (true) {

                if ((targetFileSize + dirSize) < maxSpace) {

                    if ((targetFileSize + dirSize) <= maxSpace) {
                        toReturn = true;
                    } else {
                        toReturn = false;
                    }

                    break;
                } else {

                    // Entry 0 is the oldest by lastModified; if it is a folder its direct files go
                    // first so that delete can succeed, and the folder size is measured again
                    // after each removal.
                    File[] files = Utilidades.sortFilesByDate(targetDir);


                    Utilidades.deleteFilesIn(files[0]);

                    files[0].delete();


                    dirSize = Utilidades.getFolderSize(targetDir);
                }
            }
        }

        return toReturn;
    }

    /**
     * Orders dir's entries by ascending lastModified, oldest first. dir must be an existing
     * readable directory: listFiles returns null otherwise, and the sort would then throw.
     */
    public static File[] sortFilesByDate(File dir) {
        File[] files = dir.listFiles();

        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
            }
        });

        return files;
    }

    /**
     * Shows a blocking progress dialog while the video is fetched through the cache, then hands
     * the file to saveVideoAsync. A null file is handled as a failure, which closes the dialog and
     * logs an analytics event. idMidia goes into saveVideoAsync's tipoBusca slot and action into
     * tipoCompartilhar.
     */
    public static void downloadVideoThenAction(String url, int idMidia, int action, Activity activity, int fileSize) {
        ProgressDialog progress = new ProgressDialog(activity);

        progress.setMessage(activity.getString(R.string.loading_template));
        progress.setIndeterminate(false);
        progress.setCanceledOnTouchOutside(false);
        progress.setCancelable(false);

        progress.show();
        VideoCacheExoPlayer.fetchFile(Uri.parse(url), new VideoCacheExoPlayer.ListenerFilePrepared() {
            @Override
            public void onFilePrepared(File file) {
                if (file == null) {
                    onError(null);
                    return;
                }
                progress.dismiss();

                saveVideoAsync(file, idMidia, action, activity);
            }

            // Reached both from the fetcher and from the null-file branch above.
            public void onError(Exception e) {
                progress.dismiss();

                Analytics.trackEvent("download", "video", "erro_download", idMidia);
            }
        });
    }

    /**
     * Same download as downloadVideoThenAction, but it builds the content URI on a background
     * thread before the ad and share steps in prepareVideoForShare.
     */
    public static void downloadAndProcessVideo(String url, int idMidia, int action, Activity activity) {
        ProgressDialog progress = new ProgressDialog(activity);
        ApplicationExecutors applicationExecutors = new ApplicationExecutors();

        progress.setMessage(activity.getString(R.string.loading_template));
        progress.setIndeterminate(false);
        progress.setCanceledOnTouchOutside(false);
        progress.setCancelable(false);

        progress.show();
        VideoCacheExoPlayer.fetchFile(Uri.parse(url), new VideoCacheExoPlayer.ListenerFilePrepared() {
            @Override
            public void onFilePrepared(File file) {
                if (file == null) {
                    onError(null);
                    return;
                }
                progress.dismiss();

                applicationExecutors.getBackgroundExecutor().execute(() -> prepareVideoForShare(file, applicationExecutors, activity, action, idMidia));
            }

            public void onError(Exception e) {
                progress.dismiss();

                Analytics.trackEvent("download", "video", "erro_download", idMidia);
            }
        });
    }

    /**
     * Same steps as downloadAndProcessVideo.
     */
    public static void downloadAndShareVideo(String url, int idMidia, int action, Activity activity) {
        ProgressDialog progress = new ProgressDialog(activity);
        ApplicationExecutors applicationExecutors = new ApplicationExecutors();

        progress.setMessage(activity.getString(R.string.loading_template));
        progress.setIndeterminate(false);
        progress.setCanceledOnTouchOutside(false);
        progress.setCancelable(false);

        progress.show();
        VideoCacheExoPlayer.fetchFile(Uri.parse(url), new VideoCacheExoPlayer.ListenerFilePrepared() {
            @Override
            public void onFilePrepared(File file) {
                if (file == null) {
                    onError(null);
                    return;
                }
                progress.dismiss();

                applicationExecutors.getBackgroundExecutor().execute(() -> prepareVideoForShare(file, applicationExecutors, activity, action, idMidia));
            }

            public void onError(Exception e) {
                progress.dismiss();

                Analytics.trackEvent("download", "video", "erro_download", idMidia);
            }
        });
    }

    /**
     * Fetches and decodes the image with Fresco, with callbacks on the main thread, writes it to a
     * fresh temp JPEG and hands it to shareImageAsync with no watermark coin spent.
     */
    public static void shareImageFromUrl(int idMidia, String url, int action, Activity activity) {
        Dialog loadDialog = Utilidades.showLoadingDialog(activity);

        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build();

        Fresco.getImagePipeline().fetchDecodedImage(request, activity).subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                Utilidades.dismissSafely(loadDialog);

                try {
                    File tempDir = new File(Utilidades.getCachePath() + File.separator + Confs.getTempShareImageName());

                    tempDir.mkdir();

                    File imageFile = File.createTempFile("temp", ".jpg", tempDir);

                    FileOutputStream fo = new FileOutputStream(imageFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fo);
                    fo.close();

                    shareImageAsync(imageFile, idMidia, action, false, activity);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }

            // A failed fetch only closes the loading dialog.
            @Override
            protected void onFailureImpl(DataSource dataSource) {
                Utilidades.dismissSafely(loadDialog);
            }
        }, ContextCompat.getMainExecutor(activity));
    }

    /**
     * Unboxes a list of Integer; any other element type throws ClassCastException and a null
     * element throws NullPointerException. An empty list gives an empty array.
     */
    public static int[] toIntArray(List list) {
        int[] ret = new int[list.size()];

        for (int i = 0; i <= list.size() - 1; i++) {

            ret[i] = (Integer) list.get(i);
        }
        return ret;
    }

    /**
     * Every preference helper goes through here; file names are case-sensitive, so Dados and dados
     * are separate files.
     */
    public static SharedPreferences getPrefs(String categoria, int modo) {
        return appContext.getSharedPreferences(categoria, modo);
    }

    /**
     * apply updates the in-memory copy at once and writes to disk asynchronously, so a read right
     * after it already sees the new value.
     */
    public static void putIntPref(String categoria, String chave, int valor) {
        SharedPreferences settings = getPrefs(categoria, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(chave, valor);
        editor.apply();
    }

    public static void putStringPref(String categoria, String chave, String valor) {
        SharedPreferences settings = getPrefs(categoria, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(chave, valor);
        editor.apply();
    }

    public static void putLongPref(String categoria, String chave, long valor) {
        SharedPreferences settings = getPrefs(categoria, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(chave, valor);
        editor.apply();
    }

    public static void putBooleanPref(String categoria, String chave, boolean valor) {
        SharedPreferences settings = getPrefs(categoria, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(chave, valor);
        editor.apply();
    }

    /**
     * Missing int and long keys read as 0; getStringPref defaults to the empty string and
     * getBoolPref to false.
     */
    public static int getIntPref(String categoria, String chave) {
        SharedPreferences settings = getPrefs(categoria, Context.MODE_PRIVATE);
        return settings.getInt(chave, 0);
    }

    public static long getLongPref(String categoria, String chave) {
        SharedPreferences settings = getPrefs(categoria, Context.MODE_PRIVATE);
        return settings.getLong(chave, 0);
    }

    public static String getStringPref(String categoria, String chave) {
        SharedPreferences settings = getPrefs(categoria, Context.MODE_PRIVATE);
        return settings.getString(chave, "");
    }

    public static boolean getBoolPref(String categoria, String chave) {
        SharedPreferences settings = getPrefs(categoria, Context.MODE_PRIVATE);
        return settings.getBoolean(chave, false);
    }

    /**
     * px = dp × density; at density 2.0, 32 dp gives 64 px.
     */
    public static float dpToPx(float dp) {
        Resources r = appContext.getResources();
        float px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;
    }

    /**
     * True when every listed permission is granted; a null context, a null array or an empty array
     * also gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Requests the set from getMediaPermissions; the result arrives in the activity's permission
     * callback under requestCode.
     */
    public static void requestMediaPermissions(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, getMediaPermissions(), requestCode);
    }

    /**
     * Asks for legacy write access; hasStoragePermission treats API 29 and later as granted, so
     * this request matters only below that level.
     */
    public static void requestStoragePermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    public static boolean hasMediaPermissions() {
        return hasPermissions(appContext, getMediaPermissions());
    }

    /**
     * API 33 and later need the separate image and video read permissions; API 29 to 32 with
     * scoped storage need read access; older versions, or an app still on legacy storage, need
     * write access, which also covers reading.
     */
    private static String[] getMediaPermissions() {

        ArrayList<String> permissions = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
            permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        return permissions.toArray(new String[0]);

    }

    /**
     * API 29 and later count as granted because the MediaStore insert path used there needs no
     * storage permission for the app's own files.
     */
    public static boolean hasStoragePermission() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) || (ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Strips leading and trailing runs of line breaks, carriage returns and '|' characters from
     * title, subtitle and footer; inside the brackets | is a literal character. It then joins the
     * non-blank parts with blank lines and, after the interstitial, shares them as plain text with
     * media type 9.
     */
    public static void compartilharTextoProprio(Midia midia, int tipoCompartilhar, Activity activity) {


        String stringShare = midia.getTitulo().replaceAll("^[\n|\r]+", "").replaceAll("[\n|\r]+$", "");

        String partString = midia.getSubtitulo().replaceAll("^[\n|\r]+", "").replaceAll("[\n|\r]+$", "");

        String legendString = midia.getRodape().replaceAll("^[\n|\r]+", "").replaceAll("[\n|\r]+$", "");

        String finalText = joinTextParts(stringShare, partString, legendString);


        Anuncios.showInterstitial(activity, new Anuncios.OnIntersticialCompleted() {
            @Override
            public void onCompleted(boolean shown) {
                // Code 0 goes straight to the first probed package only when it is installed;
                // every other case opens the chooser with a listener that does nothing.
                if ((tipoCompartilhar == 0) & whatsappInstalled) {

                    Utilidades.shareMediaDefault(new AppShare("com.whatsapp", Intent.ACTION_SEND, "Whatsapp", R.drawable.whatsapp_big, "whatsapp"), activity, null,
                            "text/plain", finalText, midia.getId(), shown, 9);
                } else {


                    Utilidades.shareWithListener(activity, midia.getId(), 9, "text/plain", null, finalText, shown, 9, new OnShareSelected() {
                        @Override
                        public void onShareSelected() {
                        }
                    });


                }
            }
        });


    }


    /**
     * Deletes only dir's direct children; File.delete fails on a non-empty subfolder, so nested
     * content survives. A non-directory is ignored.
     */
    public static void deleteFilesIn(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();

            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    new File(dir, children[i]).delete();
                }
            }
        }
    }

    /**
     * Sums file lengths recursively; a missing folder or an unreadable listing counts as 0.
     */
    public static long getFolderSize(File dir) {
        long size = 0;

        if (dir.exists()) {
            File[] children = dir.listFiles();
            if (children != null && children.length > 0) {

                for (int i = 0; i < children.length; i++) {
                    size += children[i].isDirectory() ? getFolderSize(children[i]) : children[i].length();
                }
            }
        }

        return size;
    }

    /**
     * Bytes available to this app on dir's volume, which can be less than the raw free space.
     */
    public static long getFreeSpace(File dir) {
        return dir.getUsableSpace();
    }

    /**
     * Inverse of dpToPx: 1080 px at density 3.0 gives 360 dp.
     */
    public static float pxToDp(float px) {
        Resources r = appContext.getResources();
        float dp = px / (r.getDisplayMetrics().density);
        return dp;
    }

    /**
     * Computed once and cached in Confs.cachePath; it ends with a separator, so callers append
     * names directly.
     */
    public static String getCachePath() {
        if (Confs.cachePath == null) {
            Confs.cachePath = getExternalCachePath(appContext);
        }

        return Confs.cachePath;
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * Uses the first external cache dir when it exists and the internal cache dir otherwise; a
     * separator is appended in both cases.
     */
    public static String getExternalCachePath(Context context) {

        File[] filesDirs = ContextCompat.getExternalCacheDirs(context);

        String path = (filesDirs.length == 0 || filesDirs[0] == null) ? context.getCacheDir().getPath() : ContextCompat.getExternalCacheDirs(context)[0].getPath();

        path += File.separator;

        return path;
    }

    /**
     * External storage root when usable, otherwise the data directory; a separator is appended.
     */
    public static String getExternalStoragePath(Context context) {

        String path = (isExternalStorageAvailable() && Environment.getExternalStorageDirectory() != null) ? Environment.getExternalStorageDirectory().getPath() : Environment.getDataDirectory().getPath();

        path += File.separator;

        return path;
    }

    // tests if external storage is available
    private static boolean isExternalStorageAvailable() {

        boolean state = false;

        String extStorageState = Environment.getExternalStorageState();

        // Non-removable storage counts as available even when its state is not reported as
        // mounted.
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            state = true;
        } else if (!Environment.isExternalStorageRemovable()) {
            state = true;
        }

        return state;
    }

    /**
     * Builds <storage root><localized gifs label> - <app name> and creates it if missing; the
     * MediaStore branches use only this folder's name as the relative path under Pictures.
     */
    public static File getGifFolder() {
        File path = new File(Utilidades.getStoragePath() + appContext.getString(R.string.gifs) + " - " + appContext.getString(R.string.app_name));

        if (!path.exists()) {
            path.mkdirs();
        }

        return path;
    }


    /**
     * Same pattern with the videos label; the API 29+ branch uses only its name under Movies.
     */
    public static File getVideoFolder() {
        File path = new File(Utilidades.getStoragePath() + appContext.getString(R.string.videos) + " - " + appContext.getString(R.string.app_name));

        if (!path.exists()) {
            path.mkdirs();
        }

        return path;
    }

    /**
     * Same pattern with the images label; the API 29+ branch uses only its name under Pictures.
     */
    public static File getImageFolder() {
        File path = new File(Utilidades.getStoragePath() + appContext.getString(R.string.images) + " - " + appContext.getString(R.string.app_name));

        if (!path.exists()) {
            path.mkdirs();
        }

        return path;
    }

    /**
     * Cached in Confs.storagePath on first use.
     */
    public static String getStoragePath() {
        if (Confs.storagePath == null) {
            Confs.storagePath = getExternalStoragePath(appContext);
        }

        return Confs.storagePath;
    }

    public static String getFileExtension(String filename) {
        return FilenameUtils.getExtension(filename);
    }

    /**
     * Strips the directory part and the last extension: dir/clip.final.mp4 gives clip.final.
     */
    public static String getFileNameWithoutExtension(String filename) {
        return filename.substring(filename.lastIndexOf("/") + 1).replaceFirst("[.][^.]+$", "");
    }

    /**
     * Judges by the extension only, not the file content.
     */
    public static boolean isGifFile(String filename) {
        boolean imageTypes = false;

        String type = URLConnection.guessContentTypeFromName(filename);
        imageTypes = type != null && type.startsWith("image/gif");

        return imageTypes;
    }

    public static boolean isVideoFile(String filename) {
        boolean videoTypes = false;

        String type = URLConnection.guessContentTypeFromName(filename);
        videoTypes = type != null && type.startsWith("video");

        return videoTypes;
    }


    /**
     * Base name without directory or extension, e.g. pics/abc.png gives abc.
     */
    public static String getBaseName(String url) {
        return FileNameUtils.getBaseName(url);
    }

    /**
     * Deletes the files in the temp folder that the share flows write to; the folder itself, and
     * any nested folder that still holds content, stay.
     */
    public static void clearTempFiles() {
        File tempDir = new File(Utilidades.getCachePath() + File.separator + Confs.getTempShareImageName());

        if (tempDir.exists()) {
            if (tempDir.listFiles() != null) {
                File[] files = tempDir.listFiles();

                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Channels exist only on API 26 and later; creating an existing id again is allowed and just
     * updates its name and description.
     */
    public static void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(appContext.getString(R.string.channel_id), appContext.getString(R.string.channel_name), NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(appContext.getString(R.string.channel_description));

            NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Wraps the drawable for compatible tinting and returns the wrapper, which on newer API levels
     * may be the same object.
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        Drawable drawableCopy = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawableCopy, color);
        return drawableCopy;
    }

    /**
     * Shows a non-cancelable dialog holding only a padded spinner and returns it; back and outside
     * taps are disabled, so callers close it with dismissSafely.
     */
    public static Dialog showLoadingDialog(Context context) {


        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);

        // Create the new progress bar

        final ProgressBar progressBar = new ProgressBar(context);

        // Set some padding around the progress bar
        progressBar.setPadding(
                (int) Utilidades.dpToPx(8),
                (int) Utilidades.dpToPx(8),
                (int) Utilidades.dpToPx(8),
                (int) Utilidades.dpToPx(8)
        );

        // Set the progress bar as the dialog View
        builder1.setView(progressBar);
        builder1.setCancelable(false);

        // Display the alert dialog and retrieve a reference of it
        Dialog loadDialog = builder1.create();


        loadDialog.show();
        return loadDialog;
    }

    /**
     * Dismisses only a showing dialog and records any failure, such as a dialog whose window is
     * already gone, in Crashlytics instead of crashing.
     */
    public static void dismissSafely(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    private static void dismissDialog(AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
    }

    /**
     * Starts the template editor from the application context, which requires
     * FLAG_ACTIVITY_NEW_TASK, passing projectFile, idMidia and isGif as extras.
     */
    static void startTemplateEditor(String projectFile, int idMidia, boolean isGif) {
        Intent startTemplateIntent = new Intent(getContext(), ActivityTemplateUser.class);
        // Add extras
        startTemplateIntent.putExtra("projectFile", projectFile);
        startTemplateIntent.putExtra("idMidia", idMidia);
        startTemplateIntent.putExtra("isGif", isGif);
        // Add flag to start a new Activity
        startTemplateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Start Intent
        getContext().startActivity(startTemplateIntent);
    }

    /**
     * Created lazily with the stored context on the first call.
     */
    public static BancoDadosFavoritos getFavoritesDb() {
        if (favoritesDb == null)
            favoritesDb = new BancoDadosFavoritos(Utilidades.getContext());

        return favoritesDb;
    }

    public static DBRecommendViewed getRecommendDb() {
        if (recommendDb == null)
            recommendDb = new DBRecommendViewed(Utilidades.getContext());

        return recommendDb;
    }


    /**
     * Returns the enabled flag, so a disabled package counts as not installed; an unknown package
     * gives false.
     */
    public static boolean isPackageInstalled(String packagename) {
        PackageManager pm = appContext.getPackageManager();
        boolean installed = false;
        try {
            installed = pm.getApplicationInfo(packagename, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Scales by powers of 1024 with at most one decimal: 1536 gives 1.5Kb (group 1) and 5,000,000
     * gives 4.8MB (group 2). Zero or negative input returns 0 with no unit, and the default locale
     * decides the decimal separator.
     */
    public static String formatBytes(long bytes) {

        if (bytes <= 0) return "0";

        final String[] units = new String[]{"B", "Kb", "MB", "GB", "TB"};

        int digitGroups = (int) (Math.log10(bytes) / Math.log10(1024));

        return new DecimalFormat("#,##0.#").format(bytes / Math.pow(1024, digitGroups)) + units[digitGroups];
    }

    /**
     * Shows a non-cancelable dialog and, when ads are on, loads a banner into its storesAd slot
     * with result as the listener; with ads off, result.onLoaded fires immediately so the caller
     * can go on. The caller dismisses the returned dialog.
     */
    public static Dialog showBannerDialog(Activity activity, Anuncios.OnBannerResult result) {
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.inters_ad, null);
        b.setView(view);
        b.setCancelable(false);
        Dialog d = b.create();

        d.show();

        if (Confs.adsEnabled) {
            LinearLayoutCompat launchAd = view.findViewById(R.id.storesAd);

            launchAd.addView(Anuncios.createBannerWithListener(activity, launchAd, result));
        } else {
            result.onLoaded();
        }

        return d;
    }

    /**
     * Same as showBannerDialog but with the adaptive banner.
     */
    public static Dialog showAdaptiveBannerDialog(Activity activity, Anuncios.OnBannerResult result) {
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.inters_ad, null);
        b.setView(view);
        b.setCancelable(false);
        Dialog d = b.create();

        d.show();

        if (Confs.adsEnabled) {
            LinearLayoutCompat launchAd = view.findViewById(R.id.storesAd);

            launchAd.addView(Anuncios.createAdaptiveBanner(activity, launchAd, result));
        } else {
            result.onLoaded();
        }

        return d;
    }

    /**
     * Copies in 1 KB chunks and overwrites dst; both streams close through try-with-resources, and
     * errors are printed, not thrown.
     */
    public static void copyFile(File src, File dst) {
        try (InputStream in = new FileInputStream(src)) {
            try (OutputStream out = new FileOutputStream(dst)) {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    public static void shareFileInBackground(File file, int tipoBusca, int tipoCompartilhar, Activity activity) {
        ApplicationExecutors applicationExecutors = new ApplicationExecutors();

        applicationExecutors.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {

                Uri contentUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", file);

                applicationExecutors.getMainThreadExecutor().execute(() -> {

                    Anuncios.showInterstitial(activity, boolean_action -> {

                        if ((tipoCompartilhar == 0) & whatsappInstalled) {
                            Utilidades.shareMediaDefault(new AppShare("com.whatsapp", Intent.ACTION_SEND, "Whatsapp", R.drawable.whatsapp_big, "whatsapp"), activity,
                                    contentUri, "image/*", "", tipoBusca, boolean_action, 1);
                        } else
                            Utilidades.shareWithListener(activity, tipoBusca, 1, "image/*", contentUri, "", boolean_action, 1, new OnShareSelected() {
                                @Override
                                public void onShareSelected() {

                                }
                            });

                    });
                });
            }
        });
    }

    /**
     * Entry point of the video chain: URI on the background executor, interstitial on the main
     * thread through showInterstitialOnce, then shareAfterAd.
     */
    public static void saveVideoAsync(File file, int tipoBusca, int tipoCompartilhar, Activity activity) {
        ApplicationExecutors applicationExecutors = new ApplicationExecutors();

        applicationExecutors.getBackgroundExecutor().execute(() -> prepareVideoForShare(file, applicationExecutors, activity, tipoCompartilhar, tipoBusca));
    }

    private static void prepareVideoForShare(File file, ApplicationExecutors applicationExecutors, Activity activity, int tipoCompartilhar, int tipoBusca) {
        Uri contentUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", file);

        applicationExecutors.getMainThreadExecutor().execute(() -> showAdThenShare(activity, tipoCompartilhar, applicationExecutors, file, contentUri, tipoBusca));
    }

    private static void showAdThenShare(Activity activity, int tipoCompartilhar, ApplicationExecutors applicationExecutors, File file, Uri contentUri, int tipoBusca) {
        Anuncios.showInterstitialOnce(activity, boolean_action -> shareAfterAd(tipoCompartilhar, applicationExecutors, file, activity, contentUri, tipoBusca, boolean_action));
    }

    /**
     * Code 3 saves on the background executor, code 0 with the app present shares directly, and
     * anything else opens the chooser; every path reports TipoShare.QuoteTemplate with media type
     * 13.
     */
    private static void shareAfterAd(int tipoCompartilhar, ApplicationExecutors applicationExecutors, File file, Activity activity, Uri contentUri, int tipoBusca, boolean boolean_action) {
        if (tipoCompartilhar == 3) {
            applicationExecutors.getBackgroundExecutor().execute(() -> saveVideoToGallery(file, activity, applicationExecutors));
        } else if ((tipoCompartilhar == 0) & whatsappInstalled) {
            Utilidades.shareMediaTypedDefault(new AppShare("com.whatsapp", Intent.ACTION_SEND, "Whatsapp", R.drawable.whatsapp_big, "whatsapp"), activity,
                    contentUri, "video/*", "", tipoBusca, boolean_action, 13, TipoShare.QuoteTemplate);
        } else
            Utilidades.shareWithListener(activity, tipoBusca, 13, "video/*", contentUri, "", boolean_action, 13, TipoShare.QuoteTemplate, new Utilidades.OnShareSelected() {
                @Override
                public void onShareSelected() {
                }
            });
    }

    /**
     * On API 29 and later it inserts a MediaStore row under Movies/<video folder name> and streams
     * the file into it, leaving the cache file in place. Below that it moves the file into the
     * video folder and broadcasts a scan. The toast is posted to the main thread because this runs
     * on the background executor.
     */
    private static void saveVideoToGallery(File file, Activity activity, ApplicationExecutors applicationExecutors) {
        try {
            if (file.exists()) {

                OutputStream outputStream;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    ContentResolver resolver = appContext.getContentResolver();

                    ContentValues values = new ContentValues();

                    // Display names combine a prefix with the time value from SystemClockUs.
                    values.put(MediaStore.Video.Media.DISPLAY_NAME, "VIDEO_" + new SystemClockUs().getTimeUs());
                    values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Movies/" + Utilidades.getVideoFolder().getName());

                    Uri videoUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

                    outputStream = resolver.openOutputStream(videoUri);

                    try (InputStream initialStream = appContext.getContentResolver().openInputStream(Uri.fromFile(file))) {
                        IOUtils.copy(initialStream, outputStream);
                    } finally {
                        outputStream.close();
                    }
                } else {
                    File path = Utilidades.getVideoFolder();

                    File newFile = new File(path.getPath(), "/video_" + new SystemClockUs().getTimeUs() + ".mp4");

                    file.renameTo(newFile);

                    Utilidades.scanFile(activity, newFile);

                }
                applicationExecutors.getMainThreadExecutor().execute(() -> Toasty.normal(appContext, R.string.saved_to_movies, Toast.LENGTH_SHORT).show());

                Analytics.logEventWithParam("compartilhou", "rede_social", "download");
            }
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Image counterpart of saveVideoAsync; hasSpentWatermarkCoin travels through to performShare's
     * updateTemplatePhoto and is posted as updatedTemplatePhoto 1 or 0.
     */
    public static void shareImageAsync(File newFile, int tipoBusca, int tipoCompartilhar, boolean hasSpentWatermarkCoin, Activity activity) {
        ApplicationExecutors applicationExecutors = new ApplicationExecutors();

        applicationExecutors.getBackgroundExecutor().execute(() -> prepareImageForShare(newFile, applicationExecutors, activity, tipoCompartilhar, tipoBusca, hasSpentWatermarkCoin));
    }

    private static void prepareImageForShare(File file, ApplicationExecutors applicationExecutors, Activity activity, int tipoCompartilhar, int tipoBusca, boolean hasSpentWatermarkCoin) {
        Uri contentUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", file);

        applicationExecutors.getMainThreadExecutor().execute(() -> showAdThenShareImage(activity, tipoCompartilhar, applicationExecutors, file, contentUri, tipoBusca, hasSpentWatermarkCoin));
    }

    private static void showAdThenShareImage(Activity activity, int tipoCompartilhar, ApplicationExecutors applicationExecutors, File file, Uri contentUri, int tipoBusca, boolean hasSpentWatermarkCoin) {
        Anuncios.showInterstitialNow(activity, boolean_action -> shareImageAfterAd(tipoCompartilhar, applicationExecutors, file, activity, contentUri, tipoBusca, hasSpentWatermarkCoin, boolean_action));
    }

    /**
     * Like shareAfterAd but with TipoShare.Template and the watermark flag; the chooser path calls
     * showShareDialog directly so that the flag is kept.
     */
    private static void shareImageAfterAd(int tipoCompartilhar, ApplicationExecutors applicationExecutors, File file, Activity activity, Uri contentUri, int tipoBusca, boolean hasSpentWatermarkCoin, boolean boolean_action) {
        if (tipoCompartilhar == 3) {
            applicationExecutors.getBackgroundExecutor().execute(() -> saveImageToGallery(file, activity, applicationExecutors));
        } else if ((tipoCompartilhar == 0) & whatsappInstalled) {
            Utilidades.performShare(new AppShare("com.whatsapp", Intent.ACTION_SEND, "Whatsapp", R.drawable.whatsapp_big, "whatsapp"), activity, contentUri,
                    "image/*", "", tipoBusca, boolean_action, 13, TipoShare.Template, hasSpentWatermarkCoin);
        } else
            Utilidades.showShareDialog(activity, tipoBusca, 13, "image/*", contentUri, "", boolean_action, 13, TipoShare.Template, hasSpentWatermarkCoin, new OnShareSelected() {
                @Override
                public void onShareSelected() {
                }
            });
    }

    /**
     * Same save steps as saveVideoToGallery, for JPEGs under Pictures, with a permission check
     * first: without permission the request is made and nothing is saved in this call.
     */
    private static void saveImageToGallery(File file, Activity activity, ApplicationExecutors applicationExecutors) {
        try {
            if (file.exists()) {
                if (!(Utilidades.hasStoragePermission()))
                    Utilidades.requestStoragePermission(activity, 0);
                else {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                        ContentResolver resolver = appContext.getContentResolver();

                        ContentValues values = new ContentValues();

                        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + new SystemClockUs().getTimeUs());
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/" + Utilidades.getImageFolder().getName());

                        Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                        try (OutputStream outputStream = resolver.openOutputStream(imageUri);
                             InputStream initialStream = appContext.getContentResolver().openInputStream(Uri.fromFile(file))) {
                            IOUtils.copy(initialStream, outputStream);
                        }

                    } else {
                        File path = Utilidades.getImageFolder();

                        File newFile = new File(path.getPath(), "/img_" + new SystemClockUs().getTimeUs() + ".jpg");

                        file.renameTo(newFile);

                        Utilidades.scanFile(appContext, newFile);
                    }

                    applicationExecutors.getMainThreadExecutor().execute(() -> {
                        Toasty.normal(appContext, R.string.saved_to_pictures, Toast.LENGTH_SHORT).show();
                    });

                    Analytics.logEventWithParam("compartilhou", "rede_social", "download");
                }
            }
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Opens a cached template_<id>.dq file directly. Otherwise it makes room in the cache
     * templates folder, capped at 50 × 1024 × 1024 = 52,428,800 bytes, and downloads the file with
     * the Utilidades$16 handler. The request is tagged chave plus from, so requests can be
     * cancelled per caller by that tag.
     */
    public static void openTemplate(Activity activity, int idMidia, String templateUrl, boolean isGif, long fileSize, String from) {

        File templatesDir = new File(Utilidades.getCachePath() + "/templates/");
        if (!templatesDir.exists())
            templatesDir.mkdirs();

        File templateFile = new File(templatesDir, "template_" + idMidia + ".dq");

        if (templateFile.exists()) {
            Utilidades.startTemplateEditor(templateFile.getAbsolutePath(), idMidia, isGif);
        } else {
            Dialog loadDialog = Utilidades.showLoadingDialog(activity);

            // hasEnoughSpace may delete older templates to make room before it returns true.
            if (Utilidades.hasEnoughSpace(templatesDir, fileSize, 50 * 1024 * 1024)) {

                Log.i("adaa_", Confs.getTemplatesUrl() + templateUrl);

                ASyncHttpProvider.getClient().get(Utilidades.getContext(), Confs.getTemplatesUrl() + templateUrl,
                        new Utilidades$16(templateFile, idMidia, templateFile, isGif, loadDialog, activity)).setTag("chave" + from);
            } else {
                Utilidades.dismissSafely(loadDialog);

                Toasty.normal(Utilidades.getContext(), R.string.error_no_space_available_minimum_50Mb, Toast.LENGTH_LONG).show();

                Analytics.trackEvent("download", "template", "erro_download_sem_espaco", (long) idMidia);
            }
        }
    }

    /**
     * Posts the language, the country and the given offset to inc_gmt.php under the base URL; the
     * reply is only logged.
     */
    public static void sendTimezone(Context context, int timeZoneOffset) {

        RequestParams rp = new RequestParams();
        rp.put("hashSeg", "HASH_SEG_PLACEHOLDER");

        rp.put("idioma", Confs.languageCode);
        rp.put("codePais", Confs.countryCode);

        rp.put("gmt", timeZoneOffset);

        ASyncHttpProvider.getClient().post(context, Confs.baseUrl + "inc_gmt.php", rp, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Log.i("adaa_", "success: " + new String(response));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
            }
        });
    }

    /**
     * Calls exactly one of the two callbacks. Premium needs the entitlement to exist, be active
     * and expire after now; only in that case are ads turned off in Confs.
     */
    public static void checkRemoveAdsEntitlement(CustomerInfo info, Utilidades.OnProcessCustomer opc) {
        EntitlementInfo entitlement = info.getEntitlements().get("Remove ads Android");

        if (entitlement != null) {
            if (entitlement.isActive()) {
                // User has access to the entitlement.

                if (entitlement.getExpirationDate().after(new Date())) {
                    opc.onPremium();

                    Confs.adsEnabled = false;

                } else {
                    opc.onNotPremium();
                }
            } else {
                opc.onNotPremium();
            }
        } else {
            opc.onNotPremium();
        }
    }

    private static void saveReviewShownTime() {
        Utilidades.putLongPref("Geral", "ultExibInAppReview", System.currentTimeMillis());
    }

    /**
     * Runs only when the remote flag is on, the access count has reached inappreview_qtd_acessos,
     * canShowReview allows it and the prefetched ReviewInfo is ready; otherwise it does nothing.
     * The time is stored once the flow completes; the Play review API does not report whether a
     * dialog appeared, so every completed launch counts.
     */
    public static void maybeRequestReview(Activity activity) {
        if (getRemoteConfig().getBoolean("inappreview_enabled")) {
            Log.i("adaaa_", "review 1");

            // The single & still evaluates canShowReview, which only reads preferences.
            if ((Confs.clickCount >= getRemoteConfig().getLong("inappreview_qtd_acessos")) & canShowReview()) {
                Log.i("adaaa_", "review 2");

                ReviewInfo info = reviewInfo;

                if (info != null) {
                    reviewManager.launchReviewFlow(activity, info).addOnCompleteListener(task -> saveReviewShownTime());
                }
            }
        }
    }

    /**
     * 0 means never shown. Whole days come from integer division: 36 hours elapsed is 1 day, so
     * with an interval of 2 the review stays blocked.
     */
    public static boolean canShowReview() {

        long lastShow = Utilidades.getLongPref("Geral", "ultExibInAppReview");

        if (lastShow == 0) return true;

        long eclapsedTime = System.currentTimeMillis() - lastShow;

        long diffDays = eclapsedTime / (24 * 60 * 60 * 1000);

        if (diffDays >= getRemoteConfig().getLong("inappreview_intervalo_dias")) return true;

        return false;
    }

    /**
     * Returns false without showing anything if neither accesses nor shares grew by their remote
     * thresholds since the last display, if the display count already exceeds its remote maximum,
     * if it was shown in this process, or if the user already went to the store. Example:
     * thresholds 10 accesses and 3 shares, last shown at 20 and 4, now 25 and 8: accesses grew 5
     * and shares grew 4, so the shares clause lets it through.
     */
    public static boolean showAskReviewDialog(Activity activity) {
        // The display-count test uses >, so with a remote maximum of 2 the dialog can still appear
        // a third time.
        if ((Confs.clickCount - getLongPref("Dados", "lastCountAcessosShowedAskReview") < getRemoteConfig().getLong("daily_quotes_android_review_count_access")
                && Confs.shareCount - getLongPref("Dados", "lastCountSharesShowedAskReview") < getRemoteConfig().getLong("daily_quotes_android_review_count_shares"))
                || getLongPref("Dados", "countShowedAskReview") > getRemoteConfig().getLong("daily_quotes_android_review_count_showed")
                || askReviewShown
                || getBoolPref("dados", "commentedAskReview")) {
            return false;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_avaliar, null);
        builder.setView(view);

        AlertDialog dialog = builder.create();
        dialog.show();

        view.findViewById(R.id.avaliar_agora).setOnClickListener(v -> openStoreForReview(activity, v));
        view.findViewById(R.id.avaliar_fechar).setOnClickListener(v -> dismissDialog(dialog, v));

        // Records the current counters as the new baseline and bumps the display count, so the
        // next check measures growth from this point.
        putLongPref("Dados", "lastCountAcessosShowedAskReview", Confs.clickCount);
        putLongPref("Dados", "lastCountSharesShowedAskReview", Confs.shareCount);
        putLongPref("Dados", "countShowedAskReview", getLongPref("Dados", "countShowedAskReview") + 1L);

        askReviewShown = true;

        return true;
    }

    /**
     * Tries the store app's market scheme first and the store web page if no app handles it;
     * either way the user is then marked as having commented, which blocks future asks.
     */
    private static void openStoreForReview(Activity activity, View view) {
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        try {
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }

        putBooleanPref("dados", "commentedAskReview", true);
    }

    public static void saveUpdateShownTime() {
        Utilidades.putLongPref("Geral", "ultExibInAppUpdate", System.currentTimeMillis());
    }

    /**
     * Same day-count rule as canShowReview, using the inappupdate_intervalo_dias threshold and the
     * time saved by saveUpdateShownTime.
     */
    public static boolean shouldShowInAppUpdate() {
        long lastShow = Utilidades.getLongPref("Geral", "ultExibInAppUpdate");

        if (lastShow == 0) return true;

        long eclapsedTime = System.currentTimeMillis() - lastShow;

        long diffDays = eclapsedTime / (24 * 60 * 60 * 1000);

        if (diffDays >= getRemoteConfig().getLong("inappupdate_intervalo_dias")) {
            return true;
        }

        return false;
    }

    /**
     * The formatter uses the default time zone, not the calendar's GMT one, so the result is the
     * device offset in RFC 822 form, e.g. -0300.
     */
    public static String getTimezoneOffsetString() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        SimpleDateFormat tz = new SimpleDateFormat("Z", Locale.getDefault());
        String gmt = tz.format(cal.getTime());

        return gmt;
    }

    /**
     * Takes the sign and hour digits of that offset and drops the minutes: -0300 gives -3 and
     * +0530 gives 5. Values above 12 or below -12 are clamped, so +1300 gives 12, and a parse
     * failure leaves 0.
     */
    public static int getTimezoneOffsetHours() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        SimpleDateFormat tz = new SimpleDateFormat("Z");
        String gmt = tz.format(cal.getTime());

        int timezoneNumber = 0;

        try {
            timezoneNumber = Integer.parseInt(gmt.substring(0, 3));
        } catch (Exception e) {

        }

        if (timezoneNumber > 12) {
            timezoneNumber = 12;
        } else if (timezoneNumber < -12) {
            timezoneNumber = -12;
        }

        return timezoneNumber;
    }

    /**
     * GIF counterpart of shareImageAsync; the MIME type comes from the extension map for gif.
     */
    public static void shareGifAsync(File newFile, int tipoBusca, int tipoCompartilhar, boolean hasSpentWatermarkCoin, Activity activity) {
        ApplicationExecutors applicationExecutors = new ApplicationExecutors();

        applicationExecutors.getBackgroundExecutor().execute(() -> prepareGifForShare(newFile, applicationExecutors, activity, tipoCompartilhar, tipoBusca, hasSpentWatermarkCoin));
    }

    private static void prepareGifForShare(File file, ApplicationExecutors applicationExecutors, Activity activity, int tipoCompartilhar, int tipoBusca, boolean hasSpentWatermarkCoin) {
        Uri contentUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", file);

        applicationExecutors.getMainThreadExecutor().execute(() -> showAdThenShareGif(activity, tipoCompartilhar, applicationExecutors, file, contentUri, tipoBusca, hasSpentWatermarkCoin));
    }

    private static void showAdThenShareGif(Activity activity, int tipoCompartilhar, ApplicationExecutors applicationExecutors, File file, Uri contentUri, int tipoBusca, boolean hasSpentWatermarkCoin) {
        Anuncios.showInterstitialNow(activity, boolean_action -> shareGifAfterAd(tipoCompartilhar, applicationExecutors, file, activity, contentUri, tipoBusca, hasSpentWatermarkCoin, boolean_action));
    }

    private static void shareGifAfterAd(int tipoCompartilhar, ApplicationExecutors applicationExecutors, File file, Activity activity, Uri contentUri, int tipoBusca, boolean hasSpentWatermarkCoin, boolean boolean_action) {
        if (tipoCompartilhar == 3) {
            applicationExecutors.getBackgroundExecutor().execute(() -> saveGifToGallery(file, activity, applicationExecutors));
        } else if ((tipoCompartilhar == 0) & whatsappInstalled) {
            Utilidades.performShare(new AppShare("com.whatsapp", Intent.ACTION_SEND, "Whatsapp", R.drawable.whatsapp_big, "whatsapp"), activity, contentUri,
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension("gif"), "", tipoBusca, boolean_action, 13, TipoShare.Template, hasSpentWatermarkCoin);
        } else
            Utilidades.showShareDialog(activity, tipoBusca, 13, MimeTypeMap.getSingleton().getMimeTypeFromExtension("gif"), contentUri, "", boolean_action, 13, TipoShare.Template,
                    hasSpentWatermarkCoin, new OnShareSelected() {
                        @Override
                        public void onShareSelected() {
                        }
                    });
    }

    /**
     * Same save steps as saveVideoToGallery, but into the images collection under Pictures/<gif
     * folder name> with the gif MIME type and its own toast.
     */
    private static void saveGifToGallery(File file, Activity activity, ApplicationExecutors applicationExecutors) {
        try {
            if (file.exists()) {


                OutputStream outputStream;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    ContentResolver resolver = appContext.getContentResolver();

                    ContentValues values = new ContentValues();

                    values.put(MediaStore.Images.Media.DISPLAY_NAME, "GIF_" + new SystemClockUs().getTimeUs());
                    values.put(MediaStore.Images.Media.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension("gif"));
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/" + Utilidades.getGifFolder().getName());

                    Uri videoUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    outputStream = resolver.openOutputStream(videoUri);

                    try (InputStream initialStream = appContext.getContentResolver().openInputStream(Uri.fromFile(file))) {
                        IOUtils.copy(initialStream, outputStream);
                    } finally {
                        outputStream.close();
                    }
                } else {
                    File path = Utilidades.getGifFolder();

                    File newFile = new File(path.getPath(), "/gif_" + new SystemClockUs().getTimeUs() + ".gif");

                    file.renameTo(newFile);

                    Utilidades.scanFile(activity, newFile);

                }
                applicationExecutors.getMainThreadExecutor().execute(() -> Toasty.normal(appContext, R.string.gif_salvo, Toast.LENGTH_SHORT).show());

                Analytics.logEventWithParam("compartilhou", "rede_social", "download");
            }

        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Reads the whole file into one array; the length is cast to int, so the file must be under 2
     * GB. Any IOException is printed and null returned.
     */
    public static byte[] readFileBytes(File f) {
        byte[] b = null;

        try {
            try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
                b = new byte[(int) raf.length()];
                raf.readFully(b);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return b;
    }


    /**
     * Boxes i and skips ids already present, so the list never holds duplicates.
     */
    public static void addViewedItem(int i) {
        if (!viewedItems.contains(i))
            viewedItems.add(i);
    }

    /**
     * Refreshes the recommendation database, drops id, joins the rest with a trailing | and
     * empties the list. The cast makes remove match by value and not by index. Example: [5, 9, 12]
     * with id 9 gives 5|12|.
     */
    public static String consumeViewedItems(int id) {
        StringBuilder viewedItemsString = new StringBuilder();

        Utilidades.getRecommendDb().refresh();

        viewedItems.remove((Integer) id);

        for (Object viewedItem : viewedItems) {
            viewedItemsString.append(viewedItem).append("|");
        }

        viewedItems.clear();

        return viewedItemsString.toString();
    }

    /**
     * Does nothing unless Confs.notificationsEnabled is set, and only then are viewed items
     * consumed, so they accumulate while it is off. Posts the share to inc_shares_midia2.php
     * without handling the reply, then updates user data and records any failure.
     */
    public static void sendShareStats(Context context, int idMidia, int codeShare, TipoShare tipoShare, boolean updateTemplatePhoto) {
        if (Confs.notificationsEnabled) {

            RequestParams rp = new RequestParams();
            rp.put("hashSeg", "HASH_SEG_PLACEHOLDER");

            rp.put("di", Confs.deviceId);

            rp.put("idioma", Confs.languageCode);
            rp.put("codePais", Confs.countryCode);

            rp.put("gmt", Utilidades.getTimezoneOffsetString());

            rp.put("os", "android");

            rp.put("id", Long.toString(idMidia));
            rp.put("tipo", Integer.toString(codeShare));

            rp.put("tipoShare", tipoShare.getValue());

            rp.put("itemsViewed", Utilidades.consumeViewedItems(idMidia));

            rp.put("updatedTemplatePhoto", updateTemplatePhoto ? "1" : "0");

            ASyncHttpProvider.getClient().post(context, Confs.baseUrl + "inc_shares_midia2.php", rp, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {


                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                }
            });

            try {
                DadosUsuario.update();
            } catch (Exception e) {
                try {
                    FirebaseCrashlytics.getInstance().recordException(e);
                } catch (Exception ex) {

                }
            }
        }
    }

    /**
     * Starts from 0, so an empty array or one holding only negative values returns 0.
     */
    public static int maxOf(int[] a) {
        int max = 0;               // start with max = 0
        for (int i : a) {
            if (i > max) max = i;
        }
        return max;
    }

    /**
     * Starts from the first element; an empty array returns 0.
     */
    public static int minOf(int[] a) {
        int min = 0;
        if (a.length > 0) {
            min = a[0];
            for (int i : a) {
                if (i < min) min = i;
            }
        }
        return min;
    }

    /**
     * Asks the media scanner to index a file written outside MediaStore, as the save paths below
     * API 29 do.
     */
    public static void scanFile(Context context, File file) {
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanFileIntent.setData(Uri.fromFile(file));
        context.sendBroadcast(scanFileIntent);
    }

    /**
     * Example: 125 gives 02:05; minutes do not roll over into hours, so 3725 gives 62:05.
     */
    public static String formatMinutesSeconds(int seconds) {
        int minutes = seconds / 60;
        int rest = seconds % 60;

        NumberFormat format = new DecimalFormat("00");

        return format.format(minutes) + ":" + format.format(rest);
    }

    /**
     * Jumps to the first row, then dispatches a nested pre-scroll of -Integer.MAX_VALUE so a
     * nested-scrolling parent can consume the upward scroll and expand fully; failures are
     * recorded.
     */
    public static void scrollToTop(RecyclerView recyclerView) {
        try {
            recyclerView.scrollToPosition(0);
            recyclerView.startNestedScroll(View.SCROLL_AXIS_VERTICAL);
            recyclerView.dispatchNestedPreScroll(0, -Integer.MAX_VALUE, null, null);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Appends title and then original, each after a blank line only when the text so far is
     * non-blank; blank parts are skipped. Example: (Hi, blank, Bye) gives Hi, a blank line, then
     * Bye; (blank, T, blank) gives T.
     */
    public static String joinTextParts(String message, String title, String original) {
        message += title.trim().equals("") ? "" : (message.trim().equals("") ? "" : "\n\n") + title;

        message += original.trim().equals("") ? "" : (message.trim().equals("") ? "" : "\n\n") + original;

        return message;
    }

    /**
     * logException and logError both record the exception in Crashlytics in the same way.
     */
    public static void logException(Exception ex) {
        FirebaseCrashlytics.getInstance().recordException(ex);
    }

    public static void logError(Exception ex) {
        FirebaseCrashlytics.getInstance().recordException(ex);
    }

    public static FirebaseRemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    /**
     * Posts an error code and message to erro_retornar_json.php under the base URL; every response
     * callback is empty, so delivery is not checked.
     */
    public static void sendErrorToServer(int idErro, String erro) {
        RequestParams rp = new RequestParams();
        rp.put("hashSeg", "HASH_SEG_PLACEHOLDER");

        rp.put("tipo_erro", Integer.toString(idErro));
        rp.put("erro", erro);

        ASyncHttpProvider.getClient().post(appContext, Confs.baseUrl + "erro_retornar_json.php", rp, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onRetry(int retryNo) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {

            }
        });
    }

    /**
     * Runs the video share chain with TipoShare.Template and the watermark flag. Inside the
     * anonymous Runnable, its own static showAdThenShare, shareAfterAd and saveVideoToGallery
     * shadow the outer ones; the inner save method repeats the outer one step for step.
     */
    public static void shareVideoFromFile(File socialFile, int tipoBusca, int tipoCompartilhar, boolean hasSpentWatermarkCoin, Activity activity) {
        ApplicationExecutors applicationExecutors = new ApplicationExecutors();

        applicationExecutors.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Uri contentUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", socialFile);

                applicationExecutors.getMainThreadExecutor().execute(() -> showAdThenShare(activity, tipoCompartilhar, applicationExecutors, socialFile, contentUri, tipoBusca, hasSpentWatermarkCoin));
            }

            private static void showAdThenShare(Activity activity, int tipoCompartilhar, ApplicationExecutors applicationExecutors, File file, Uri contentUri, int tipoBusca, boolean hasSpentWatermarkCoin) {
                Anuncios.showInterstitialNow(activity, adFinished -> shareAfterAd(tipoCompartilhar, applicationExecutors, file, activity, contentUri, tipoBusca, hasSpentWatermarkCoin, adFinished));
            }

            private static void shareAfterAd(int tipoCompartilhar, ApplicationExecutors applicationExecutors, File socialFile, Activity activity, Uri contentUri, int tipoBusca, boolean hasSpentWatermarkCoin, boolean adFinished) {
                if (tipoCompartilhar == 3) {
                    applicationExecutors.getBackgroundExecutor().execute(() -> saveVideoToGallery(socialFile, activity, applicationExecutors));
                } else if ((tipoCompartilhar == 0) & whatsappInstalled) {
                    Utilidades.performShare(new AppShare("com.whatsapp", Intent.ACTION_SEND, "Whatsapp", R.drawable.whatsapp_big, "whatsapp"), activity,
                            contentUri, "video/*", "", tipoBusca, adFinished, 13, TipoShare.Template, hasSpentWatermarkCoin);
                } else
                    Utilidades.showShareDialog(activity, tipoBusca, 13, "video/*", contentUri, "", adFinished, 13, TipoShare.Template, hasSpentWatermarkCoin, new OnShareSelected() {
                        @Override
                        public void onShareSelected() {
                        }
                    });

            }

            private static void saveVideoToGallery(File file, Activity activity, ApplicationExecutors applicationExecutors) {
                try {
                    if (file.exists()) {

                        OutputStream outputStream;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                            ContentResolver resolver = appContext.getContentResolver();

                            ContentValues values = new ContentValues();

                            values.put(MediaStore.Video.Media.DISPLAY_NAME, "VIDEO_" + new SystemClockUs().getTimeUs());
                            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Movies/" + Utilidades.getVideoFolder().getName());

                            Uri videoUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

                            outputStream = resolver.openOutputStream(videoUri);

                            try (InputStream initialStream = appContext.getContentResolver().openInputStream(Uri.fromFile(file))) {
                                IOUtils.copy(initialStream, outputStream);
                            } finally {
                                outputStream.close();
                            }
                        } else {
                            File path = Utilidades.getVideoFolder();

                            File newFile = new File(path.getPath(), "/video_" + new SystemClockUs().getTimeUs() + ".mp4");

                            file.renameTo(newFile);

                            Utilidades.scanFile(activity, newFile);

                        }
                        applicationExecutors.getMainThreadExecutor().execute(() -> Toasty.normal(appContext, R.string.saved_to_movies, Toast.LENGTH_SHORT).show());

                        Analytics.logEventWithParam("compartilhou", "rede_social", "download");
                    }
                } catch (FileNotFoundException fnfe) {
                    fnfe.printStackTrace();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
    }

    /**
     * Loads the image with Glide, writes a quality-100 temp JPEG and builds its content URI. After
     * the interstitial it shares the image with text as media type 1: directly for code 0 when
     * that app is present, otherwise through the chooser.
     */
    public static void loadAndShareImage(String imageUrl, String text, int idMidia, int compartilharInt, Activity activity) {

        Glide.with(Utilidades.getContext()).asBitmap().load(imageUrl).into(
                new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition transition) {

                        try {
                            File tempDir = new File(Utilidades.getCachePath() + File.separator + Confs.getTempShareImageName());

                            tempDir.mkdir();

                            File imageFile = File.createTempFile("temp", ".jpg", tempDir);

                            FileOutputStream fo = new FileOutputStream(imageFile);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fo);
                            fo.close();

                            Uri contentUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", imageFile);

                            Anuncios.showInterstitial(activity, boolean_action -> {

                                if ((compartilharInt == 0) & whatsappInstalled) {
                                    Utilidades.shareMediaDefault(new AppShare("com.whatsapp", Intent.ACTION_SEND, "Whatsapp", R.drawable.whatsapp_big, "whatsapp"), activity, contentUri,
                                            "image/*", text, idMidia, boolean_action, 1);
                                } else
                                    Utilidades.shareWithListener(activity, idMidia, 1, "image/*", contentUri, text, boolean_action, 1, new OnShareSelected() {
                                        @Override
                                        public void onShareSelected() {

                                        }
                                    });

                            });
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                }
        );

    }

    /**
     * Delegates to openTemplate with the media's id, template URL, GIF flag and file size.
     */
    public static void abrirMidia(Activity activity, Midia midia, String from) {
        Utilidades.openTemplate(activity, midia.getId(), midia.getTemplateUrl(), midia.isGif(), midia.getFileSize(), from);
    }

    public static boolean isWhatsAppInstalled() {
        return whatsappInstalled;
    }

    /**
     * Start-up work after the constructor: the notification channel the pushed notifications use.
     */
    public static void init() {
        createNotificationChannel();
    }

    /**
     * Counts one more access to the app; the paywall, the review requests and the promotions
     * compare Confs.clickCount with their thresholds.
     */
    public static void onFreshLaunch() {
        // Example: a stored count of 4 makes clickCount 5, which is written back at once.
        Confs.clickCount = getIntPref("Dados", "qtdAcessos") + 1;
        putIntPref("Dados", "qtdAcessos", Confs.clickCount);
    }

    public static ActivityTracker getActivityTracker() {
        return activityTracker;
    }

    /**
     * Shares (0 WhatsApp, 4 chooser) or saves (3) the image at imageUrl, after a rewarded ad.
     */
    public static void compartilharImagem(String imageUrl, String text, int idMidia, int tipoCompartilhar, Activity activity) {
        Glide.with(getContext()).asBitmap().load(imageUrl).into(new Utilidades$3(activity, tipoCompartilhar, idMidia, text));
    }

    public static void compartilharVideo(String videoUrl, int idMidia, int tipoCompartilhar, Activity activity) {
        // The progress dialog is shown before the fetch starts and is passed to the callback
        // object together with the share inputs.
        VideoCacheExoPlayer.fetchFile(Uri.parse(videoUrl), new Utilidades$7(showDownloadProgress(activity), activity, tipoCompartilhar, new ApplicationExecutors(), idMidia));
    }

    /**
     * A GIF served as MP4.
     */
    public static void compartilharGif(String gifUrl, int idMidia, int tipoCompartilhar, Activity activity) {
        VideoCacheExoPlayer.fetchFile(Uri.parse(gifUrl), new Utilidades$10(showDownloadProgress(activity), activity, tipoCompartilhar, new ApplicationExecutors(), idMidia));
    }

    /**
     * A GIF file, shared or saved as it was downloaded.
     */
    public static void compartilharGifGifs(int idMidia, String gifUrl, int tipoCompartilhar, Activity activity) {
        Dialog loadDialog = Utilidades.showLoadingDialog(activity);

        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(gifUrl)).build();

        Fresco.getImagePipeline().fetchEncodedImage(request, activity)
                .subscribe(new Utilidades$11(activity, tipoCompartilhar, idMidia, loadDialog), ContextCompat.getMainExecutor(activity));
    }

    /**
     * tipoMidia is 3 for an audio and 11 for a spoken text.
     */
    public static void compartilharAudio(String audioUrl, int idMidia, int tipoCompartilhar, Activity activity, int tipoMidia) {
        // Same pattern as compartilharVideo; tipoMidia is passed through to the callback object.
        VideoCacheExoPlayer.fetchFile(Uri.parse(audioUrl), new Utilidades$8(showDownloadProgress(activity), activity, tipoCompartilhar, idMidia, tipoMidia));
    }

    /**
     * Shares or saves an image made by the quote-template editor.
     */
    public static void handleSavedImage(File file, int idMidia, int tipoCompartilhar, Activity activity) {
        ApplicationExecutors applicationExecutors = new ApplicationExecutors();

        applicationExecutors.getBackgroundExecutor().execute(new Utilidades$4(file, applicationExecutors, activity, tipoCompartilhar, idMidia));
    }

    /**
     * Shows a non-cancelable please-wait dialog and returns it so that whoever receives it can
     * close it.
     */
    private static ProgressDialog showDownloadProgress(Activity activity) {
        ProgressDialog progress = new ProgressDialog(activity);

        progress.setMessage(activity.getString(R.string.please_wait));
        progress.setCanceledOnTouchOutside(false);
        progress.setCancelable(false);

        progress.show();
        return progress;
    }

    /**
     * The main screen reports its pauses here.
     */
    public static class ActivityTracker {
        public void onPaused() {
        }
    }

    /**
     * Called by showShareDialog after an app is picked from its list; the single-option path never
     * calls it.
     */
    interface OnShareSelected {
        void onShareSelected();
    }

    /**
     * Kind of shared content; getValue is the number that sendShareStats posts as tipoShare.
     */
    public enum TipoShare {
        Midia(0),

        Template(1),

        QuoteTemplate(2);

        private final int value;

        TipoShare(final int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * checkRemoveAdsEntitlement calls exactly one of these per invocation.
     */
    public interface OnProcessCustomer {
        void onNotPremium();

        void onPremium();
    }
}
