/*
 * Opens each card maker from the main screen's drawer, picks a background tile, types a name,
 * chooses the second phrase in the dialog and shares the card. The words a card draws are caught
 * by a Canvas whose drawText records its string. The shared PNG is read back through the
 * FileProvider URI in the send intent to check its size, the background colour at its corner, and
 * that text covers more than a thousand pixels. The birthday test repeats this with an empty name
 * and with a name holding a dollar sign.
 */
package mensagens.amor.carinho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import mensagens.amor.carinho.personalizar.ActivityPersonalizarAmor;
import mensagens.amor.carinho.personalizar.ActivityPersonalizarAniversario;
import mensagens.amor.carinho.personalizar.Background;

/** The card makers, opened from the drawer: name, phrase, background, and the PNG that share sends. */
public class CardMakerTest extends AppTest {

    @Test
    public void loveCardDrawsNameAndPhraseOnUnlockedBackgroundAndSharesPng() throws Exception {
        Activity card = open(R.id.nav_personaliza_amor, ActivityPersonalizarAmor.class);
        LinearLayout tiles = card.findViewById(R.id.container_fundos);
        // The fifth background tile stays hidden until the reward tile has been used.
        assertEquals(View.GONE, tiles.getChildAt(4).getVisibility());
        tiles.getChildAt(7).performClick(); // the reward tile: no fill, and the gate lets the user on
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tiles.getChildAt(4).getVisibility());
        tiles.getChildAt(4).performClick(); // background_liberdade, #FFF59D
        // The name field, background view and phrase list have different ids in each card maker,
        // so make takes them as arguments.
        List<String> words = make(card, R.id.text_nome_amor, R.id.background_image, "Ana", R.id.recycler_view_frases);
        assertTrue(words.contains("Ana") && words.contains("presente."));
        // 0xFFFFF59D is the chosen tile's colour with full alpha, expected at the shared card's
        // top-left pixel.
        assertCardShared(card, R.id.action_share, 0xFFFFF59D);
    }

    @Test
    public void birthdayCardDrawsNameAndPhraseAndAnEmptyNameLeavesThePhrase() throws Exception {
        Activity card = open(R.id.nav_personaliza_aniversario, ActivityPersonalizarAniversario.class);
        ((LinearLayout) card.findViewById(R.id.container)).getChildAt(2).performClick(); // c_aniversario
        List<String> words = make(card, R.id.nomeEditText, R.id.background, "Bia", R.id.recyclerView);
        assertTrue(words.contains("Bia") && words.contains("felicidades"));
        assertCardShared(card, R.id.action_compartilhar, 0xFFFFCC80);
        words.remove("Bia"); // the code puts the empty name in the phrase as it is
        // The second phrase is picked again, so only the name changes: with it empty, the drawn
        // words must equal the earlier ones without "Bia", in the same order.
        assertEquals(words, make(card, R.id.nomeEditText, R.id.background, "", R.id.recyclerView));
        assertCardShared(card, R.id.action_compartilhar, 0xFFFFCC80);
        assertTrue(make(card, R.id.nomeEditText, R.id.background, "Ke$ha", R.id.recyclerView).contains("Ke$ha")); // a name is plain text
    }

    /**
     * Each call launches the app afresh, runs the drawer item, checks that it started the expected
     * screen, and builds that screen from the started intent.
     */
    private static Activity open(int drawerItem, Class<? extends Activity> screen) {
        Confs.cachePath = null; // each test has its own app directories
        ActivityPrincipal main = startApp(new Intent(Intent.ACTION_MAIN));
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(drawerItem, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** Types the name, picks the second phrase in the dialog, and returns the words the card draws. */
    private static List<String> make(Activity card, int nameField, int background, String name, int phraseList) {
        EditText field = card.findViewById(nameField);
        field.setText(name);
        ViewGroup form = (ViewGroup) field.getParent();
        // The phrase button is taken as the field's next sibling in its parent, so this depends on
        // that layout order.
        form.getChildAt(form.indexOfChild(field) + 1).performClick(); // "Escolher a frase"
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Pending main-looper work runs before the dialog list's rows are read; the second row is
        // the one clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) dialog.findViewById(phraseList)).getChildAt(1).performClick();
        // Picking a phrase must close the dialog.
        assertFalse(dialog.isShowing());
        List<String> words = new ArrayList<>();
        ((Background) card.findViewById(background)).drawText(new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)) {
            // Each string passed to this drawText overload is recorded instead of drawn; the
            // checks look up single words, so they rely on each call carrying one word.
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                words.add(text);
            }
        });
        return words;
    }

    private static void assertCardShared(Activity card, int shareItem, int background) throws Exception {
        // A FileProvider is created for the app's authority, so the content URI in the share
        // intent can be opened through the content resolver.
        Robolectric.buildContentProvider(FileProvider.class)
                .create(card.getPackageManager().resolveContentProvider("mensagens.amor.carinho.fileprovider", PackageManager.GET_META_DATA));
        shadowOf(card).clickMenuItem(shareItem);
        // Share starts the send for a result, and its intent carries the PNG under EXTRA_STREAM.
        ShadowActivity.IntentForResult share = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, share.intent.getAction());
        assertEquals(1001, share.requestCode); // the interstitial: stand-in, no fill
        Bitmap png;
        try (InputStream in = card.getContentResolver().openInputStream((Uri) share.intent.getParcelableExtra(Intent.EXTRA_STREAM))) {
            png = BitmapFactory.decodeStream(in);
        }
        assertEquals(600, png.getWidth());
        assertEquals(background, png.getPixel(0, 0));
        int text = 0;
        // Pixels that differ from the background are counted over all 600 × 600 = 360,000; more
        // than 1000 of them shows the text reached the shared image.
        for (int x = 0; x < 600; x++) for (int y = 0; y < 600; y++) if (png.getPixel(x, y) != background) text++;
        assertTrue(text > 1000);
    }
}
