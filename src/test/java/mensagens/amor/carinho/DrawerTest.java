/*
 * Checks, in a Portuguese locale, that each navigation drawer item leads to the expected intent,
 * screen, bottom tab or dialog. The class hooks set two remoteconfig system properties before any
 * test and clear them after all tests. Each test forces Confs.languageCode to "pt", starts the
 * main activity, and puts the old code back afterwards. tap() runs a drawer menu action, drains
 * the main looper, then pops the next started activity, so consecutive taps in one test each read
 * their own intent.
 */
package mensagens.amor.carinho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import mensagens.amor.carinho.personalizar.ActivityPersonalizarAmor;
import mensagens.amor.carinho.personalizar.ActivityPersonalizarAniversario;

/** The drawer's items, in Portuguese and with the iOS link allowed by remote config. */
@Config(qualifiers = "pt")
public class DrawerTest extends AppTest {

    /**
     * The activity under test, rebuilt before every test.
     */
    private ActivityPrincipal main;
    /**
     * The value Confs held before the test. Confs.languageCode is static, so without the restore
     * every later test in the same process would also run in Portuguese.
     */
    private String language;

    @BeforeClass
    public static void allowIosLink() {
        // Set before any activity starts, so the iOS item is active and its share text ends with
        // the link that the iOS assertion expects.
        System.setProperty("remoteconfig.indicar_ios", "true");
        System.setProperty("remoteconfig.url_app_ios", "https://apps.example/ios");
    }

    @AfterClass
    public static void clearIosLink() {
        // Cleared once the class ends, so test classes that run later do not see the iOS link
        // turned on.
        System.clearProperty("remoteconfig.indicar_ios");
        System.clearProperty("remoteconfig.url_app_ios");
    }

    /** Confs reads the language once a process: this one starts in Portuguese. */
    @Before
    public void startInPortuguese() {
        language = Confs.languageCode;
        Confs.languageCode = "pt";
        main = startApp(new Intent(Intent.ACTION_MAIN));
    }

    @After
    public void restoreLanguage() {
        Confs.languageCode = language;
    }

    private Intent tap(int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Lets handlers posted by the menu action run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so the next tap cannot read this
        // one. Items that start nothing leave null here.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void itemsStartWhatTheirCodeNames() {
        assertEquals("market://search?q=pub:Sample Studio", tap(R.id.nav_mais_apps).getDataString());
        assertEquals("market://details?id=mensagens.amor.carinho", tap(R.id.nav_avalie).getDataString());
        assertTrue(tap(R.id.nav_compartilhar).getStringExtra(Intent.EXTRA_TEXT).endsWith(main.getString(R.string.url_google_play)));
        assertTrue(tap(R.id.nav_indicar_ios).getStringExtra(Intent.EXTRA_TEXT).endsWith(" https://apps.example/ios"));
        assertEquals("https://site.example/", tap(R.id.nav_modo_noturno).getDataString());
        assertEquals("https://www.facebook.com/sampleapp.page", tap(R.id.nav_facebook).getDataString());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(main.getPackageManager()).installPackage(facebook);
        assertTrue(tap(R.id.nav_facebook).getDataString().startsWith("fb://facewebmodal/"));
        assertEquals("https://www.instagram.com/sampleapp.page/", tap(R.id.nav_instagram).getDataString());
        assertEquals(ActivityFavoritos.class.getName(), tap(R.id.nav_frases_favoritas).getComponent().getClassName());
        assertEquals(ActivityPersonalizarAniversario.class.getName(), tap(R.id.nav_personaliza_aniversario).getComponent().getClassName());
        assertEquals(ActivityPersonalizarAmor.class.getName(), tap(R.id.nav_personaliza_amor).getComponent().getClassName());
        // This item starts no activity. It is checked through the selected bottom tab and the
        // primary navigation fragment instead.
        tap(R.id.nav_categoria_daily_quote);
        assertEquals(R.id.button_categorias, ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getSelectedItemId());
        assertTrue(main.getSupportFragmentManager().getPrimaryNavigationFragment() instanceof FragmentCategorias);
    }

    @Test
    public void privacyPolicyAndConsentOpenTheirDialogs() {
        tap(R.id.nav_politica_privacidade);
        // The privacy item opens a dialog holding a WebView, and the shadow reports the last URL
        // that view loaded.
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.web);
        assertEquals("https://site.example/politica-de-privacidade", shadowOf(web).getLastLoadedUrl());

        tap(R.id.nav_reset_consent);
        Dialog consent = ShadowDialog.getLatestDialog();
        ListView options = ((androidx.appcompat.app.AlertDialog) consent).getListView();
        // Clicking list option 1 is expected to store anunciosNaoPersonalizados as true in the
        // "Dados" preferences and to close the consent dialog.
        shadowOf(options).performItemClick(1);
        assertTrue(Utilidades.getBoolPref("Dados", "anunciosNaoPersonalizados"));
        assertTrue(!consent.isShowing());
    }
}
