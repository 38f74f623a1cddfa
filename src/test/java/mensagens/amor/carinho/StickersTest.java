/*
 * Tests the stickers tab, the pack detail screen, the add-to-WhatsApp request and the content
 * provider that answers it. Each test starts the app, opens the stickers tab, and either opens the
 * pack or taps the card after it. The add test reads back the authority and pack id that the app
 * put in its intent. It then queries the provider exactly as the receiving app would, so the app's
 * intent and the provider's URIs must stay in step. Every test depends on the provider being
 * registered before it runs.
 */
package mensagens.amor.carinho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;

import mensagens.amor.carinho.stickers.ActivityDetalhesPacote;
import mensagens.amor.carinho.stickers.DialogDetalheSticker;
import mensagens.amor.carinho.stickers.StickerContentProvider;

/** The stickers tab, the pack screen, "add to WhatsApp" and the provider that WhatsApp reads. */
public class StickersTest extends AppTest {

    /**
     * Authority the provider is registered under. The add test takes its own authority from the
     * intent, so its queries only reach this provider if the app hands out this same value.
     */
    private static final String AUTHORITY = "mensagens.amor.carinho.stickercontentprovider";

    @Before
    public void registerProvider() {
        // Runs before each test, so that the pack list, the pack screen's tray image and the
        // test's own queries all reach this provider through a ContentResolver.
        Robolectric.setupContentProvider(StickerContentProvider.class, AUTHORITY);
    }

    @Test
    public void stickersTabListsThePackAndItsScreenShowsStickersCountAndSize() throws Exception {
        ActivityPrincipal main = startApp(new Intent(Intent.ACTION_MAIN));
        RecyclerView packs = openStickersTab(main);
        // Child 0 is the pack row. The "more stickers" card follows it as child 1.
        assertEquals("Amor e Carinho", ((TextView) packs.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("5 stickers", ((TextView) packs.getChildAt(0).findViewById(R.id.count)).getText().toString());
        Activity screen = openPack(main, packs);
        assertEquals("5 stickers", ((TextView) screen.findViewById(R.id.textView16)).getText().toString());
        // Size text exactly as the pack screen formats it for this pack's files.
        assertEquals("4.9 kB", ((TextView) screen.findViewById(R.id.textSize)).getText().toString());
        assertNotNull(((ImageView) screen.findViewById(R.id.imageView)).getDrawable()); // the first sticker, from the provider
        RecyclerView grid = screen.findViewById(R.id.stickerList);
        // Idling the main looper lets the grid bind, so all five cells exist as children before
        // they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, grid.getChildCount());
        // Tapping any cell (here the second) must open the sticker detail dialog and leave it
        // showing.
        grid.getChildAt(1).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogDetalheSticker && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void addSendsThePackToWhatsAppWhichReadsTheProviderAndACancelWithValidationErrorShowsTheMessage() throws Exception {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Puts a package named com.whatsapp in the shadow package manager before the app starts;
        // the add intent is then expected to target that package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        ActivityPrincipal main = startApp(new Intent(Intent.ACTION_MAIN));
        Activity screen = openPack(main, openStickersTab(main));
        screen.findViewById(R.id.add_button).performClick();
        // The add button starts an activity for a result, so the intent is read from the
        // for-result queue together with its request code.
        ShadowActivity.IntentForResult add = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(200, add.requestCode);
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", add.intent.getAction());
        assertEquals("com.whatsapp", add.intent.getPackage());
        assertEquals("Amor e Carinho", add.intent.getStringExtra("sticker_pack_name"));

        // What WhatsApp reads from the authority and id it was given
        String id = add.intent.getStringExtra("sticker_pack_id");
        // Every URI below is built from the authority and id the app sent, not from this class's
        // AUTHORITY constant.
        String base = "content://" + add.intent.getStringExtra("sticker_pack_authority");
        ContentResolver resolver = screen.getContentResolver();
        try (Cursor all = resolver.query(Uri.parse(base + "/metadata"), null, null, null, null);
             Cursor pack = resolver.query(Uri.parse(base + "/metadata/" + id), null, null, null, null);
             Cursor stickers = resolver.query(Uri.parse(base + "/stickers/" + id), null, null, null, null)) {
            // The bare metadata path lists every pack, and this app has one.
            assertEquals(1, all.getCount());
            pack.moveToFirst();
            // moveToFirst is needed before reading, because a fresh cursor sits before its first
            // row.
            assertEquals("tray.png", pack.getString(pack.getColumnIndexOrThrow("sticker_pack_icon")));
            assertEquals(5, stickers.getCount());
            while (stickers.moveToNext()) {
                // The first column of each sticker row names the file under the asset path. Every
                // sticker image must decode to a width of 512.
                assertEquals(512, decode(resolver, base + "/stickers_asset/" + id + "/" + stickers.getString(0)).outWidth);
            }
            // The tray icon is served from the same asset path as the stickers, under the file
            // name given in the metadata.
            assertEquals(96, decode(resolver, base + "/stickers_asset/" + id + "/tray.png").outHeight);
        }

        // The receiving app's answer is simulated as a cancel carrying a validation_error extra.
        // Idling the looper lets the screen post its dialog.
        shadowOf(screen).receiveResult(add.intent, Activity.RESULT_CANCELED, new Intent().putExtra("validation_error", "tray too big"));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog shows the app's own error string, not the "tray too big" text from the extra.
        assertEquals(screen.getString(R.string.error_adding_sticker_pack), ((TextView) message.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void moreStickersCardWithoutAStoreAppOpensTheStickerAppsWebPage() throws Exception {
        RecyclerView packs = openStickersTab(startApp(new Intent(Intent.ACTION_MAIN)));
        // With checkActivities(true), starting an activity that nothing resolves throws. The
        // card's link can therefore only open if some activity declares it handles it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        // The browser component accepts VIEW intents with the http scheme, so the card's http link
        // resolves to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
        // Child 1 is the "more stickers" card. Only the web URL can resolve here, so that is the
        // one the card opens.
        packs.getChildAt(1).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.example.stickers.love.affection.friendship",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    /**
     * Taps the bottom bar's stickers button and returns the pack list once both its rows are
     * bound.
     */
    private static RecyclerView openStickersTab(ActivityPrincipal main) throws InterruptedException {
        main.findViewById(R.id.button_stickers).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView packs = main.findViewById(R.id.lista_pacotes);
        // waitFor polls until the list has bound the pack row and the card; reading children
        // earlier would find none.
        waitFor(() -> packs.getChildCount() == 2); // the pack and the "more stickers" card
        return packs;
    }

    private static Activity openPack(ActivityPrincipal main, RecyclerView packs) {
        packs.getChildAt(0).performClick();
        // Robolectric records a started activity but does not launch it, so the intent is taken
        // from main's shadow and the screen is built from it.
        Intent started = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityDetalhesPacote.class, started).setup().get();
    }

    private static BitmapFactory.Options decode(ContentResolver resolver, String uri) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeStream fill only outWidth and outHeight, without
        // allocating the image's pixels.
        options.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(Uri.parse(uri))) {
            BitmapFactory.decodeStream(in, null, options);
        }
        return options;
    }
}
