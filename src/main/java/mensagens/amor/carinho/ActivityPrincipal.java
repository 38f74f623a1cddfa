/*
 * Runs the app's main screen: a drawer menu, a bottom navigation bar that swaps four content
 * fragments, a tab strip and a category preview strip for the media list, a grid/list toggle, a
 * banner slot, and optional flexible in-app update and subscription paywall flows. onCreate wires
 * these up in order. It loads user data and saved preferences into Confs, trims the menus by
 * language, remote config and consent state, and refreshes push topic subscriptions on background
 * executors. It then clicks the media tab so switchFragment adds the first fragment. The static
 * Confs values (gridMode, adsEnabled, adCount, languageCode) drive both the menus and the paywall
 * rules. Results come back through onActivityResult, for the review prompt and the update flow,
 * and through the paywall result callback, which removes ads.
 */
package mensagens.amor.carinho;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.TooltipCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.ui.revenuecatui.ExperimentalPreviewRevenueCatUIPurchasesAPI;
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallActivityLauncher;
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallResult;
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallResultHandler;
import com.revenuecat.purchases.ui.revenuecatui.fonts.ParcelizableFontProvider;

import es.dmoral.toasty.Toasty;

import java.io.File;

import mensagens.amor.carinho.notification.NotificationUtil;
import mensagens.amor.carinho.personalizar.ActivityPersonalizarAmor;
import mensagens.amor.carinho.personalizar.ActivityPersonalizarAniversario;
import mensagens.amor.carinho.previewcategorias.RecyclerViewPreviewCategory;
import mensagens.amor.carinho.stickers.AddStickerPackActivity;
import mensagens.amor.carinho.stickers.FragmentStickers;

/**
 * Main activity. It inherits sticker pack handling from AddStickerPackActivity, gets drawer clicks
 * through onNavigationItemSelected and gets paywall outcomes through
 * onActivityResult(PaywallResult). The annotation opts in to the experimental paywall UI API that
 * paywallLauncher uses.
 */
@ExperimentalPreviewRevenueCatUIPurchasesAPI
public class ActivityPrincipal extends AddStickerPackActivity implements NavigationView.OnNavigationItemSelectedListener , PaywallResultHandler{

    private NavigationView navigationView;
    private BottomNavigationView bottomNavigation;

    /**
     * Read once from remote config in onCreate. onResume relies on it to know that
     * appUpdateManager was created.
     */
    private boolean inAppUpdateEnabled = false;
    private AppUpdateManager appUpdateManager;
    /**
     * Set only when startFlexibleUpdate actually starts an update flow, so onDestroy checks it for
     * null before unregistering.
     */
    private InstallStateUpdatedListener installListener;

    private DrawerLayout drawerLayout;

    // Id of the bottom navigation item currently shown.
    private int currentFragmentId = -1;

    private TabLayout tabLayout = null;
    private RecyclerView recyclerView = null;
    /**
     * Created in onCreate before the first showPaywall call. A launched paywall reports back to
     * this activity's onActivityResult(PaywallResult).
     */
    private PaywallActivityLauncher paywallLauncher;

    // Loading state of the privacy policy web page.
    private boolean webPageReady = true;
    /**
     * Set when a URL override arrives while a page is still loading. The next onPageFinished is
     * then treated as part of the redirect and leaves the progress bar visible.
     */
    private boolean urlRedirected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash screen is installed before super.onCreate so it can take over from the launch
        // theme.
        SplashScreen.installSplashScreen(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        // Loading user data is best effort. On failure the exception goes to Crashlytics and
        // adCount keeps its previous value. The inner try keeps a Crashlytics failure from
        // breaking startup.
        try {
            DadosUsuario.load();
            Confs.adCount = DadosUsuario.getShareCount();
        } catch (Exception e1) {
            try {
                FirebaseCrashlytics.getInstance().recordException(e1);
            } catch (Exception ignored) {}
        }
        Intent intent = getIntent();
        // A launch from a notification carries idNotificacao. Only positive ids are reported as
        // opened, so 0 sends nothing.
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey("idNotificacao")) {
                int idNotificacao = this.getIntent().getExtras().getInt("idNotificacao");
                if (idNotificacao > 0) {
                    NotificationUtil.sendOpenedStats(idNotificacao);
                }
            }
        }

        try {
            // Confs.gridMode holds the grid/list choice. It is read before the first fragment is
            // shown, so the media list starts in the saved mode.
            Confs.gridMode = Utilidades.getBoolPref("geral", "viewGrid");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        navigationView = findViewById(R.id.nav_view);
        bottomNavigation = findViewById(R.id.bottom_navigation);
        tabLayout = findViewById(R.id.tab_layout);
        recyclerView = findViewById(R.id.rvrecyclerview);

        // Only Portuguese keeps the first tab. Other languages remove it, so every remaining tab
        // moves down one position, which changes which tab onTabSelected treats as position 0.
        if (Confs.languageCode.equals("pt")) {
            View viewTabCategorias = tabLayout.getTabAt(0).view;
            viewTabCategorias.setVisibility(View.VISIBLE);
        } else {
            tabLayout.removeTabAt(0);
        }

        drawerLayout  = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        // ConsentHelper is initialised here, before its getInstance() is queried below for the
        // reset-consent item.
        ConsentHelper.init(this);

        // onFreshLaunch runs only on a new launch, not when the activity is recreated from saved
        // state.
        if (savedInstanceState == null) {
            Utilidades.onFreshLaunch();
        }

        // If inflating the main bottom menu throws, the partly built menu is cleared and
        // menu_navigation2 is inflated instead.
        try {
            bottomNavigation.inflateMenu(R.menu.menu_navigation);
        } catch (Exception e3) {
            FirebaseCrashlytics.getInstance().recordException(e3);
            bottomNavigation.getMenu().clear();
            bottomNavigation.inflateMenu(R.menu.menu_navigation2);
        }
        // The templates tab is hidden on API 22 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            bottomNavigation.getMenu().findItem(R.id.button_templates).setVisible(false);
        }

        // The topic subscriptions run on background executors so they do not block onCreate. The
        // blocks after this one compare a stored value with the current one and re-subscribe only
        // when the two differ.
        new ApplicationExecutors().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Subscribe to the notification topic
                FirebaseMessaging.getInstance().subscribeToTopic("notificacao_versao_3");
            }
        });

        new ApplicationExecutors().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Moves the device off the topic named after the stored version number and onto
                // topic 252. For example, a stored 240 unsubscribes from "240", subscribes to
                // "252" and stores 252, so later launches skip this block.
                int oldVersion = Utilidades.getIntPref("dados", "versaoAntiga");

                if (oldVersion < 252) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("" + oldVersion);
                    FirebaseMessaging.getInstance().subscribeToTopic("252");

                    Utilidades.putIntPref("dados", "versaoAntiga", 252);
                }
            }
        });

        new ApplicationExecutors().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // When the language differs from the stored one, the old language topic is
                // dropped, the new one is joined and the new code is stored.
                String idiomaAntigo = Utilidades.getStringPref("dados", "idiomaAntigo");

                if (!idiomaAntigo.equals(Confs.languageCode)) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(idiomaAntigo);
                    FirebaseMessaging.getInstance().subscribeToTopic(Confs.languageCode);
                    Log.i("adaa_", "subs: " + Confs.languageCode);

                    Utilidades.putStringPref("dados", "idiomaAntigo", Confs.languageCode);
                }
            }
        });

        new ApplicationExecutors().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The country topic is the country code plus an underscore, so a code XX becomes
                // topic "XX_". It is swapped only when it differs from the stored topic.
                String paisAtual = Confs.countryCode + "_";
                String paisAntigo = Utilidades.getStringPref("dados", "paisAntigo");

                if (!paisAntigo.equals(paisAtual)) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(paisAntigo);
                    FirebaseMessaging.getInstance().subscribeToTopic(paisAtual);

                    Utilidades.putStringPref("dados", "paisAntigo", paisAtual);
                }
            }
        });

        new ApplicationExecutors().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The tag is "GMT_" followed by Confs.gmtOffsetHours, so a code of 3 gives "GMT_3".
                // A final copy is captured for the main-thread task.
                int timeZone = Confs.gmtOffsetHours;
                final int timeZoneFinal = timeZone;
                String tag = "GMT_" + timeZone;

                String gmt = Utilidades.getStringPref("dados", "gmt");

                // if there's no one time zone saved or is a new one, replace
                if (!gmt.equals(tag)) {
                    Log.i("adaa_", "subs: " + tag);
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(gmt);
                    FirebaseMessaging.getInstance().subscribeToTopic(tag);

                    Utilidades.putStringPref("dados", "gmt", tag);

                        // Utilidades.sendTimezone is called only when the tag changed. It runs on
                        // the main thread executor and gets the application context.
                        new ApplicationExecutors().getMainThreadExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                Utilidades.sendTimezone(getApplicationContext(), timeZoneFinal);
                            }
                        });
                    }
            }
        });

        // When the activity is opened with a "chave" extra, a rewarded video plays first.
        // ActivityAbrirChave then opens with that extra's string value. The loop matches only that
        // single key.
        if (getIntent().getExtras() != null) {
            for (final String key : getIntent().getExtras().keySet()) {
                if (key.equals("chave")) {
                    Anuncios.showRewardedVideo(ActivityPrincipal.this, new Anuncios.OnIntersticialCompleted() {
                        @Override
                        public void onCompleted(boolean withReward) {
                            String nomeChave;
                            nomeChave = getIntent().getExtras().getString(key);

                            Intent intent_ = new Intent(ActivityPrincipal.this, ActivityAbrirChave.class);
                            intent_.putExtra("nomeChave", nomeChave);
                            // Request code 1111 marks a rewarded finish. onActivityResult here
                            // reacts only to 1001, so only the unrewarded path leads to the review
                            // prompt.
                            startActivityForResult(intent_, (withReward ? 1111: 1001));
                        }
                    });
                }
            }
        }

        // The banner goes into llAdView. reloadMediaFragment hides this container once ads are
        // removed.
        Anuncios.showBannerDetail(this, (LinearLayout) findViewById(R.id.llAdView));
        initExtras();

        // Night mode and the two social page links are offered only in Portuguese.
        if (!Confs.languageCode.equals("pt")) {
            this.navigationView.getMenu().removeItem(R.id.nav_modo_noturno);
            this.navigationView.getMenu().removeItem(R.id.nav_instagram);
            this.navigationView.getMenu().removeItem(R.id.nav_facebook);
        }

        // The subscribe and restore items use the same gates as showPaywall: ads on, API 24 or
        // higher, the remote subscription flag set, and a language other than Russian.
        if (!Confs.adsEnabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                || !Utilidades.getRemoteConfig().getBoolean("daily_quotes_android_subscription_enabled")
                || Confs.languageCode.equals("ru")) {
            this.navigationView.getMenu().removeItem(R.id.nav_restore_purchases);
            this.navigationView.getMenu().removeItem(R.id.nav_assinar);
        }

        if (!Utilidades.getRemoteConfig().getBoolean("indicar_ios")) {
            navigationView.getMenu().removeItem(R.id.nav_indicar_ios);
        }

        // Whether the privacy policy entry appears depends on a remote config key whose name comes
        // from string resources.
        if (!Utilidades.getRemoteConfig().getBoolean(getString(R.string.remote_consent_key))) {
            this.navigationView.getMenu().removeItem(R.id.nav_politica_privacidade);
        }

        // The reset-consent item stays only when the consent state calls for a privacy options
        // entry point.
        if (!ConsentHelper.getInstance().isPrivacyOptionsRequired()) {
            this.navigationView.getMenu().removeItem(R.id.nav_reset_consent);
        }

        inAppUpdateEnabled = Utilidades.getRemoteConfig().getBoolean("inappupdate_enabled");

        // The update check is asynchronous. startFlexibleUpdate runs only when the info fetch
        // succeeds, and no failure listener is attached.
        if (inAppUpdateEnabled) {
            appUpdateManager = AppUpdateManagerFactory.create(this);
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> startFlexibleUpdate(appUpdateInfo));
        }

        // Each tab's content description holds an id resource name. getIdentifier turns it into an
        // id, which is stored as the tab id and later passed to FragmentMidias.selectTab; a name
        // with no match gives 0. The description is then replaced by the visible text. Every tab
        // needs a content description and a custom view containing tab_textview, or this loop
        // throws.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i).view.getTab();
            int viewId = getResources().getIdentifier(tab.getContentDescription().toString(), "id", getPackageName());
            tab.setId(viewId);

            tab.setContentDescription(tab.getText());
            View custom = tab.getCustomView();
            TextView textView = custom.findViewById(R.id.tab_textview);
            textView.setText(tab.getText());

            // Clearing the tooltip removes the long-press label from the tab's custom view.
            TooltipCompat.setTooltipText(tab.getCustomView(), null);
        }

        AppCompatImageButton buttonListAsGrid = findViewById(R.id.button_list_as_grid);

        // Only the media tab shows the tab strip, the preview strip and the grid toggle; the other
        // three tabs hide them. Any id, known or not, returns true, so the item is always shown as
        // selected.
        bottomNavigation.setOnItemSelectedListener(item -> {
            int id = item.getItemId();

            if (id == R.id.button_midias) {
                switchFragment(new FragmentMidias(), FragmentMidias.class.getSimpleName(), id);
                tabLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                buttonListAsGrid.setVisibility(View.VISIBLE);
            } else if (id == R.id.button_categorias) {
                switchFragment(new FragmentCategorias(), FragmentCategorias.class.getSimpleName(), id);
                tabLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                buttonListAsGrid.setVisibility(View.GONE);
            } else if (id == R.id.button_templates) {
                switchFragment(new FragmentTemplates(), FragmentTemplates.class.getSimpleName(), id);
                tabLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                buttonListAsGrid.setVisibility(View.GONE);
            } else if (id == R.id.button_stickers) {
                switchFragment(new FragmentStickers(), FragmentStickers.class.getSimpleName(), id);
                tabLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                buttonListAsGrid.setVisibility(View.GONE);
            }

            return true;
        });

        // start the fragment on fragment midias
        bottomNavigation.findViewById(R.id.button_midias).performClick();

        // The icon matches the mode loaded from preferences earlier in onCreate.
        if (Confs.gridMode) {
            try {
                buttonListAsGrid.setImageDrawable(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_toggle_list_grid_on));
            } catch (Exception e4) {
                FirebaseCrashlytics.getInstance().recordException(e4);
            }
        } else {
            try {
                buttonListAsGrid.setImageDrawable(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_toggle_list_grid_off));
            } catch (Exception e5) {
                FirebaseCrashlytics.getInstance().recordException(e5);
            }
        }

        // Each click flips the shared mode, logs it, saves it and updates the icon. It then asks
        // the media fragment, found by its class-name tag, to redraw if it implements
        // FragmentChangeableGridList.
        buttonListAsGrid.setOnClickListener(v -> {
            Confs.gridMode = !Confs.gridMode; // toggle mode

            Analytics.logEventWithParam("alterou_lista", (Confs.gridMode ? "grid": "lista"), "");
            Utilidades.putBooleanPref("geral", "viewGrid", Confs.gridMode);

            if (Confs.gridMode) {

                buttonListAsGrid.setImageDrawable(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_toggle_list_grid_on));
            } else {

                buttonListAsGrid.setImageDrawable(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_toggle_list_grid_off));
            }

            Fragment fragmentAtual = getSupportFragmentManager().findFragmentByTag(FragmentMidias.class.getSimpleName());

            if (fragmentAtual != null && fragmentAtual instanceof FragmentChangeableGridList) {
                ((FragmentChangeableGridList) fragmentAtual).onViewModeChanged();
            }
        });

        // Selecting a tab passes its resolved id to FragmentMidias. The category preview strip
        // shows only while the tab at position 0 is selected.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Fragment fragmentMidias = getSupportFragmentManager().findFragmentByTag(FragmentMidias.class.getSimpleName());

                if (fragmentMidias != null && fragmentMidias instanceof FragmentMidias)
                    ((FragmentMidias) fragmentMidias).selectTab(tab.getId());

                if (tab.getPosition() == 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The launcher is built before showPaywall(false), which may open the paywall at launch if
        // the access or share counters have reached their remote limits.
        paywallLauncher = new PaywallActivityLauncher(this, this);

        showPaywall(false);

        // Back closes an open drawer first. Otherwise it finishes the activity, with no fragment
        // back stack handling.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    finish();
                }
            }
        });

        // The preview adapter receives the bottom navigation view. The staggered grid uses two
        // spans in horizontal orientation, which lays the items out in two rows.
        RecyclerViewPreviewCategory recyclerViewPreviewCategory = new RecyclerViewPreviewCategory(this, bottomNavigation);
        recyclerView.setAdapter(recyclerViewPreviewCategory);
        StaggeredGridLayoutManager sglm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(sglm);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_principal, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        Drawable d = getDrawable(R.drawable.ic_search_white_24dp);
        // The search icon is tinted black before it is set on the menu item.
        item.setIcon(Utilidades.tintDrawable(d, Color.BLACK));

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending HTTP requests are cancelled. The update listener is unregistered only if
        // startFlexibleUpdate registered one.
        ASyncHttpProvider.getClient().cancelAllRequests(true);

        if (appUpdateManager != null && installListener != null) {
            appUpdateManager.unregisterListener(installListener);
        }

        // delete the temporary shared image
        File imageToDelete = new File(Utilidades.getCachePath() + File.separator + Confs.getTempShareImageName());
        Utilidades.deleteFilesIn(imageToDelete);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The method always returns true. The search item opens ActivitySearch, and other items
        // are left to the superclass call.
        super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.action_search) {
            Intent intent_ = new Intent(this, ActivitySearch.class);
            startActivity(intent_);
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.i("adaaa_", "paused");
        Utilidades.getActivityTracker().onPaused();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 0 shows the share permission toasts and code 1 the download ones. An empty
        // grantResults, as on a cancelled request, counts as denied.
        switch (requestCode) {
            case 0: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toasty.normal(this, R.string.toast_permitiu_compartilhar, Toast.LENGTH_LONG).show();
                } else {
                    Toasty.normal(this, R.string.toast_recusou_compartilhar, Toast.LENGTH_LONG).show();
                }
            }break;
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toasty.normal(this, R.string.toast_permitiu_baixar, Toast.LENGTH_LONG).show();
                } else {
                    Toasty.normal(this, R.string.toast_recusou_baixar, Toast.LENGTH_LONG).show();
                }
            }break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Catches an update that finished downloading while the activity was in the background, so
        // the restart snackbar shows on every resume while the status is DOWNLOADED.
        if (inAppUpdateEnabled) {
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> checkDownloadedUpdate(appUpdateInfo));

        }
    }

    private void checkDownloadedUpdate(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateSnackbar();
        }
    }

    private void completeUpdate(View view) {
        // Called from the snackbar action to install the downloaded flexible update, which
        // restarts the app.
        appUpdateManager.completeUpdate();
    }

    private void showUpdateSnackbar() {
        // The snackbar stays until acted on and is moved to the top. The cast requires the
        // snackbar's parent layout to be a CoordinatorLayout.
        Snackbar snackbar =
                Snackbar.make(
                        findViewById(R.id.main),
                        R.string.snack_update_to_latest_update_description,
                        Snackbar.LENGTH_INDEFINITE);

        View snackView = snackbar.getView();

        final CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackView.getLayoutParams();
        params.gravity = Gravity.TOP;
        snackView.setLayoutParams(params);
        snackbar.setAction(R.string.dialog_restart, view -> completeUpdate(view));
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.show();
    }

    private void reloadMediaFragment() {
        // Called after a purchase or restore grants premium. Ads are turned off in Confs, the
        // banner is hidden and the media fragment is told to drop its ads. Because adsEnabled is
        // now false, later showPaywall calls return early.
        Confs.adsEnabled = false;
        LinearLayout bannerDetail = findViewById(R.id.llAdView);
        bannerDetail.setVisibility(View.GONE);

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FragmentMidias.class.getSimpleName());

        if ((fragment != null) && fragment instanceof FragmentChangeableGridList) {
            ((FragmentChangeableGridList)fragment).onAdsRemoved();
        }
    }

    /**
     * Opens the subscription paywall. Nothing happens below API 24, in Russian, with ads off or
     * with the remote flag off. forceShow skips the counters. Otherwise, before the first showing
     * the paywall stays hidden only while both the access count and the shares since the last
     * showing are under their remote limits; after the first showing only the share count matters.
     * Example with a share limit of 5 and 10 stored shares: adCount 14 gives 4 and returns, while
     * adCount 15 gives 5 and shows.
     */
    private void showPaywall(boolean forceShow) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (Confs.languageCode.equals("ru")) {
                return;
            }

            if (!Confs.adsEnabled)
                return;

            if (!Utilidades.getRemoteConfig().getBoolean("daily_quotes_android_subscription_enabled")) {
                return;
            }

            if (!forceShow) {
                if (!Utilidades.getBoolPref("Dados", "showedPaywallFirstTime")) {
                    if (Confs.clickCount < Utilidades.getRemoteConfig().getLong("daily_quotes_android_subscription_count_access")
                            && (Confs.adCount - Utilidades.getLongPref("Dados", "lastCountSharesShowedPaywall")) < Utilidades.getRemoteConfig().getLong("daily_quotes_android_subscription_count_share")) {
                        return;
                    }
                } else {
                    // show the paywall again only after a number of shares
                    if ((Confs.adCount - Utilidades.getLongPref("Dados", "lastCountSharesShowedPaywall")) < Utilidades.getRemoteConfig().getLong("daily_quotes_android_subscription_count_share")) {
                        return;
                    }
                }
            }

            Log.i("adaaa_", "Paywall showed");
            // The paywall is launched only after offerings arrive. On error nothing opens and
            // neither preference changes, so the next qualifying call tries again.
            Purchases.getSharedInstance()
                    .getOfferings(new ReceiveOfferingsCallback() {
                        @Override
                        public void onReceived(Offerings offerings) {
                            try {
                                paywallLauncher.launch(
                                        (Offering) null,
                                        (ParcelizableFontProvider) null,
                                        true
                                );

                                // Storing adCount here restarts the share count, so the next
                                // automatic showing needs another full share limit of shares.
                                Utilidades.putBooleanPref("Dados", "showedPaywallFirstTime", true);
                                Utilidades.putLongPref("Dados", "lastCountSharesShowedPaywall", Confs.adCount);
                            } catch (Exception e) {
                                Utilidades.logException(e);
                            }
                        }

                        @Override
                        public void onError(PurchasesError purchasesError) {

                        }
                    });
        }
    }

    // Contract de validação de compras
    @Override
    public void onActivityResult(PaywallResult paywallResult) {
        // Only a purchase or a restore removes ads. Any other result changes nothing.
        if ((paywallResult instanceof PaywallResult.Restored) || (paywallResult instanceof PaywallResult.Purchased)) {
            reloadMediaFragment();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens the store search. When no app handles market links, it falls back to this app's
        // store web page.
        if (id == R.id.nav_mais_apps) {
            Intent goToMarket = new Intent("android.intent.action.VIEW", Uri.parse("market://search?q=pub:Sample Studio"));
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException ex) {
                startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        } else if (id == R.id.nav_avalie) {
            // Opens this app's store listing, with the same web fallback as above.
            String url = "market://details?id=" + getPackageName();
            Intent goToMarket = new Intent("android.intent.action.VIEW", Uri.parse(url));
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException ex) {
                startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        } else if (id == R.id.nav_compartilhar) {
            // Shares a text with the store link. If no app can receive it, the exception is
            // swallowed and nothing happens.
            try {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.confira_este_link_aplicativo)
                        + " " + getString(R.string.url_google_play));
                startActivity(sendIntent);
            } catch (ActivityNotFoundException ignored) {

            }
        } else if (id == R.id.nav_indicar_ios) {
            try {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Same share flow, but the link comes from the remote config value url_app_ios.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.confira_este_link_aplicativo)
                        + " " + Utilidades.getRemoteConfig().getString("url_app_ios"));
                startActivity(sendIntent);
            } catch (ActivityNotFoundException ignored) {

            }
        } else if (id == R.id.nav_assinar) {
            showPaywall(true);
        } else if (id == R.id.nav_frases_favoritas) {
            // Favourites and both personalisation screens open after a rewarded video. They use
            // the same 1111/1001 request codes as the "chave" launch.
            Anuncios.showRewardedVideo(ActivityPrincipal.this, new Anuncios.OnIntersticialCompleted() {
                @Override
                public void onCompleted(boolean withReward) {
                    Intent intent_ = new Intent(ActivityPrincipal.this, ActivityFavoritos.class);
                    startActivityForResult(intent_, (withReward ? 1111: 1001));
                }
            });
        } else if (id == R.id.nav_categoria_daily_quote) {
            // Selecting the categories item runs the bottom navigation listener, which switches
            // fragments and hides the media controls.
            bottomNavigation.setSelectedItemId(R.id.button_categorias);
        } else if (id == R.id.nav_personaliza_aniversario) {
            Anuncios.showRewardedVideo(ActivityPrincipal.this, new Anuncios.OnIntersticialCompleted() {
                @Override
                public void onCompleted(boolean withReward) {
                    Intent intent_ = new Intent(ActivityPrincipal.this, ActivityPersonalizarAniversario.class);
                    startActivityForResult(intent_, (withReward ? 1111: 1001));
                }
            });
        } else if (id == R.id.nav_personaliza_amor) {
            Anuncios.showRewardedVideo(ActivityPrincipal.this, new Anuncios.OnIntersticialCompleted() {
                @Override
                public void onCompleted(boolean withReward) {
                    Intent intent_ = new Intent(ActivityPrincipal.this, ActivityPersonalizarAmor.class);
                    startActivityForResult(intent_, (withReward ? 1111: 1001));
                }
            });
        } else if (id == R.id.nav_modo_noturno) {
            Intent browserIntent_ = new Intent(Intent.ACTION_VIEW, Uri.parse("https://site.example/"));
            startActivity(browserIntent_);
        } else if (id == R.id.nav_facebook) {
            // The in-app deep link is used only when the native app's package is installed. If it
            // is not, getPackageInfo throws and the web page opens instead.
            Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=https://www.facebook.com/sampleapp.page"));
            try {
                getPackageManager().getPackageInfo("com.facebook.katana", 0);
            } catch (Exception ignored) {
                facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sampleapp.page"));
            }
            startActivity(facebookIntent);
        } else if (id == R.id.nav_instagram) {
            Intent browserIntent_ = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/sampleapp.page/"));
            startActivity(browserIntent_);
        } else if (id == R.id.nav_politica_privacidade) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPrincipal.this);
            builder.setTitle(R.string.politica_privacidade);
            // The dialog loads the policy URL from remote config, using a key name from resources,
            // and hides the progress bar once loading settles.
            LinearLayout inputLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_privacy_policy, null);

            ProgressBar progressBar = inputLayout.findViewById(R.id.progressbar);

            WebView webViewPrivacyPolicy = (WebView) inputLayout.findViewById(R.id.web);

            webViewPrivacyPolicy.loadUrl(Utilidades.getRemoteConfig().getString(getString(R.string.url_politica_privacidade_remote)));
            builder.setView(inputLayout);

            // Loading is tracked in the activity fields webPageReady and urlRedirected, and every
            // link loads in this same WebView. Trace: a page starts (ready false), a redirect
            // arrives before it finishes (redirected true), the first onPageFinished only clears
            // redirected, and the redirect target's onPageFinished sets ready and hides the
            // progress bar.
            webViewPrivacyPolicy.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    webPageReady = false;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    if (!webPageReady) {
                        urlRedirected = true;
                    }

                    webPageReady = false;
                    webViewPrivacyPolicy.loadUrl(url);

                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    if (!urlRedirected) {
                        webPageReady = true;
                    }

                    if (webPageReady && !urlRedirected) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        urlRedirected = false;
                    }
                }
            });

            builder.setNegativeButton(R.string.dialog_fechar, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.show();
        } else if (id == R.id.nav_reset_consent) {
            ConsentHelper.showPrivacyOptions();
        } else if (id == R.id.nav_restore_purchases) {
            // A loading dialog covers the restore. Every callback path dismisses it, and the
            // premium path removes ads first.
            final Dialog dialog = Utilidades.showLoadingDialog(ActivityPrincipal.this);
            Purchases.getSharedInstance().restorePurchases(new ReceiveCustomerInfoCallback() {
                @Override
                public void onError(PurchasesError error) {
                    Utilidades.dismissSafely(dialog);
                }

                @Override
                public void onReceived(CustomerInfo customerInfo) {

                    Utilidades.checkRemoveAdsEntitlement(customerInfo, new Utilidades.OnProcessCustomer() {
                        @Override
                        public void onNotPremium() {
                            Utilidades.dismissSafely(dialog);

                        }

                        @Override
                        public void onPremium() {
                            reloadMediaFragment();
                            Utilidades.dismissSafely(dialog);
                        }
                    });
                }
            });
        }

        // Every item closes the drawer and reports the selection as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    private void onInstallStateChanged(InstallState state) {
        // A download finishing in the background, reported through the registered install
        // listener, brings up the restart snackbar.
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateSnackbar();
        }
    }

    private void startFlexibleUpdate(AppUpdateInfo appUpdateInfo) {
        // 0 matches the library's value for the flexible update type, kept here in a local
        // variable.
        int FLEXIBLE = 0;

        // The flow starts only when an update is available, the flexible type is allowed and
        // Utilidades.shouldShowInAppUpdate agrees. Its result returns to onActivityResult with
        // request code 2001.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(FLEXIBLE)
                && Utilidades.shouldShowInAppUpdate()) {
            try {
                // The listener is registered before the flow starts so that a download finishing
                // later still brings up the snackbar.
                installListener = state -> onInstallStateChanged(state);

                appUpdateManager.registerListener(installListener);

                appUpdateManager.startUpdateFlowForResult(appUpdateInfo,
                        FLEXIBLE,
                        this,
                       2001);
            } catch (IntentSender.SendIntentException ex) {
                ex.printStackTrace();
            }
        }
    }

    public void initExtras() {

    }

    /**
     * Shows one content fragment at a time by hiding and showing fragments, never removing them,
     * so each one keeps its state. Re-selecting the current id only scrolls a FragmentResetScroll
     * to the top. Otherwise the primary navigation fragment, which marks the visible one, is
     * hidden. The fragment with the tag is then shown, or newFragment is added, and it becomes the
     * new primary. The tag must equal newFragment's simple class name, because the re-select path
     * looks the fragment up that way.
     */
    public void switchFragment(Fragment newFragment, String fragmentTag, int fragmentId) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (this.currentFragmentId == fragmentId) {
            Fragment oldFragment = fragmentManager.findFragmentByTag(newFragment.getClass().getSimpleName());

            if (oldFragment != null && oldFragment instanceof FragmentResetScroll) {
                Utilidades.scrollToTop(((FragmentResetScroll) oldFragment).scrollView);
            }
        } else {
            Fragment currentFragment = fragmentManager.getPrimaryNavigationFragment();

            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }

            Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);

            if (fragment == null) {
                transaction.add(R.id.fragment_container, newFragment, fragmentTag);
            } else {
                transaction.show(fragment);
                // The existing instance takes the place of the fresh one, so the existing one
                // becomes primary and the new object is dropped.
                newFragment = fragment;
            }

            transaction.setPrimaryNavigationFragment(newFragment);
            transaction.setReorderingAllowed(true);
            // Committing now runs the transaction at once, so findFragmentByTag sees the result
            // right away. State loss is tolerated if this runs after the state has been saved.
            transaction.commitNowAllowingStateLoss();
        }

        // Updated on both paths, including a re-select.
        this.currentFragmentId = fragmentId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1001 is the request code for screens opened without a reward.
        // Utilidades.maybeRequestReview runs only when showAskReviewDialog returns false.
        if (requestCode == 1001) {
            if (!Utilidades.showAskReviewDialog(this)) {
                Utilidades.maybeRequestReview(this);
            }
        } else if (requestCode == 2001) {
            // Both OK and cancel end the update flow. Any other result code leaves it as it is.
            if (resultCode == RESULT_OK) {
                Utilidades.saveUpdateShownTime();
            } else if (resultCode == RESULT_CANCELED) {
                Utilidades.saveUpdateShownTime();
            }
        }
    }
}
