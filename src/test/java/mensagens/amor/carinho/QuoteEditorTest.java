/*
 * Runs the quote-template editor directly with text extras and item 901, once the main app has
 * started. It checks the layouts sheet thumbnails, fallback texts, the geometry on a chosen
 * layout, a random quote drawn from the server data, the background colour, the save path, and a
 * serializer round trip. start() returns only once the author text object reports a width above 1,
 * so tests act on a drawn story. tap() clicks a button, drains the main looper and returns the
 * newest dialog. layouts() builds on it, sizing the sheet's list by hand so both thumbnails can be
 * read.
 */
package mensagens.amor.carinho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.application.GlStoryView;
import com.example.application.media.text.GenerateText;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import mensagens.amor.carinho.quotetemplates.ActivityQuoteTemplateUser;
import mensagens.amor.carinho.quotetemplates.Objects.MediaQuote;
import mensagens.amor.carinho.quotetemplates.Objects.RelativePositionX;
import mensagens.amor.carinho.quotetemplates.Objects.RelativePositionY;
import mensagens.amor.carinho.quotetemplates.Objects.RelativeSize;
import mensagens.amor.carinho.quotetemplates.Objects.TextQuote;
import mensagens.amor.carinho.quotetemplates.Serializers.CustomDeserializerMediaQuote;
import mensagens.amor.carinho.quotetemplates.Serializers.CustomSerializerMediaQuote;

/**
 * The quote editor's jobs. Nothing in the app starts it: the test starts it with the extras its
 * code reads (an own text's highlight, quote and author) and the content server's layouts.
 */
public class QuoteEditorTest extends StoryViewTest {

    /**
     * The editor built by start(), shared by the test's later steps.
     */
    private ActivityQuoteTemplateUser editor;
    /**
     * The editor's story view, whose objects the assertions read.
     */
    private GlStoryView story;

    private void start() throws Exception {
        // Default extras: highlight "Oi", quote "Uma frase", author "Eu".
        start(new Intent().putExtra("textHighlight", "Oi").putExtra("textQuote", "Uma frase").putExtra("textAuthor", "Eu"));
    }

    private void start(Intent extras) throws Exception {
        // The app is started through its main entry first. The editor is then built on its own
        // with idMidia 901 and the given extras merged in.
        startApp(new Intent(Intent.ACTION_MAIN));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityQuoteTemplateUser.class).putExtra("idMidia", 901).putExtras(extras);
        editor = Robolectric.buildActivity(ActivityQuoteTemplateUser.class, intent).setup().get();
        story = editor.findViewById(R.id.storyView);
        // Frames are played until the author text object has a width above 1, the sign used here
        // that the texts are laid out.
        play(story, () -> object(story, "author_text").optInt("width") > 1);
    }

    private Dialog tap(int button) {
        editor.findViewById(button).performClick();
        // Draining the looper lets the click's posted work show its dialog before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The layouts sheet, once each layout's thumbnail is drawn. */
    private RecyclerView layouts() throws Exception {
        RecyclerView layouts = tap(R.id.botao_1).findViewById(R.id.recyclerViewTemplates);
        // Waits until the server's two layouts are in the adapter.
        waitFor(() -> layouts.getAdapter().getItemCount() == 2);
        // Measured and laid out by hand at 1080×1600 so holders exist for both positions.
        layouts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        layouts.layout(0, 0, 1080, 1600);
        // Thumbnails are drawn after binding, so this waits for both bitmaps.
        waitFor(() -> thumbnail(layouts, 0) != null && thumbnail(layouts, 1) != null);
        return layouts;
    }

    private static Bitmap thumbnail(RecyclerView layouts, int position) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) layouts.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.qt_item_image)).getDrawable();
        // Null until the item's image has been given a drawable.
        return drawable == null ? null : drawable.getBitmap();
    }

    @Test
    public void listsTheServersLayoutsWithTheQuoteDrawnOnThem() throws Exception {
        start();
        RecyclerView layouts = layouts();
        // The layouts come from a single request to the templates endpoint.
        assertEquals(1, server.received("json_quote_templates.php").size());
        for (int position = 0; position < 2; position++) {
            Bitmap thumbnail = thumbnail(layouts, position);
            int dark = 0;
            for (int y = 0; y < thumbnail.getHeight(); y++)
                for (int x = 0; x < thumbnail.getWidth(); x++)
                    if (Color.red(thumbnail.getPixel(x, y)) < 100) dark++;
            assertTrue(dark > 20);
        }
    }

    @Test
    public void keepsItsOwnTextsForMissingExtras() throws Exception {
        // Only the quote is given. The highlight and author must keep the editor's own texts.
        start(new Intent().putExtra("textQuote", "Uma frase"));
        assertEquals("Uma frase", story.findObjectById("quote_text").getText().getText());
        assertEquals("Roberto Shinyashiki", story.findObjectById("author_text").getText().getText());
        assertEquals("Bom dia", story.findObjectById("main_text").getText().getText());
    }

    @Test
    public void drawsTheQuoteOnTheChosenLayout() throws Exception {
        start();
        layouts().findViewHolderForAdapterPosition(1).itemView.performClick();
        // Waits for main_text's rotation of 8, the sign that layout 2 has been applied.
        frames(story, () -> object(story, "main_text").optInt("rotation") == 8);
        // Layout 2: the quote 84% of the 1080 px wide canvas, its height the text's, the author 60% wide.
        assertEquals(907, object(story, "quote_text").getInt("width"));
        // The slot's height must match the text's measured height within 2 px.
        assertEquals(story.findObjectById("quote_text").getText().getTextHeight(), object(story, "quote_text").getInt("height"), 2);
        assertEquals(648, object(story, "author_text").getInt("width"));
        assertEquals("Uma frase", story.findObjectById("quote_text").getText().getText());
        assertEquals("Eu", story.findObjectById("author_text").getText().getText());
    }

    @Test
    public void showsARandomQuoteFromTheServer() throws Exception {
        start();
        editor.findViewById(R.id.btn_random_quote).performClick();
        // Waits until the quote differs from the one passed in the extras.
        frames(story, () -> !story.findObjectById("quote_text").getText().getText().equals("Uma frase"));
        List<String> ownTexts = new ArrayList<>();
        for (JsonElement item : JsonParser.parseReader(new FileReader("stubs/server/data/dados.json")).getAsJsonObject().getAsJsonArray("midias"))
            if (item.getAsJsonObject().get("tipo").getAsInt() == 9) ownTexts.add(item.getAsJsonObject().get("texto_propria").getAsString());
        assertTrue(ownTexts.contains(story.findObjectById("quote_text").getText().getText()));
    }

    @Test
    public void paintsTheBackgroundWithTheChosenColour() throws Exception {
        start();
        RecyclerView colours = tap(R.id.btnBackground).findViewById(R.id.recycler_colors);
        colours.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        colours.layout(0, 0, 1080, 1000);
        // Picks the colour at position 3 of the list.
        colours.findViewHolderForAdapterPosition(3).itemView.performClick();
        // Waits until the background is stored in memory, the point at which the colour has been
        // applied.
        frames(story, () -> object(story, "background").optString("fileStorage").equals("Memory"));
        // Pixel (5,5) of the first item must be black.
        assertEquals(Color.BLACK, editor.getItems().get(0).getPixel(5, 5));
    }

    /** Robolectric has no encoder surface: the image save ends on its error path, which only closes the dialog. */
    @Test
    public void aTextSlotKeepsItsTextSettingsThroughTheSerializers() {
        // A single text slot placed and sized relative to the canvas, for the round trip below.
        ArrayList<MediaQuote> quotes = new ArrayList<>();
        quotes.add(new TextQuote("quote_text", new RelativePositionX("canvas", RelativePositionX.RelativeTypeX.FromLeft, 25),
                new RelativePositionY("canvas", RelativePositionY.RelativeTypeY.FromTop, 40f), new RelativeSize("canvas", 50f),
                new RelativeSize("canvas", 50f), 0, GenerateText.AlignText.ALIGN_TEXT_CENTER, GenerateText.AlignTextVertical.VERTICAL_ALIGN_TEXT_CENTER,
                "ArchitectsDaughter.ttf", true, false, false, 0, 0, 0, 0, true, 2, 0f, 80f));
        // The serializer and the deserializer are both registered for ArrayList, so the list goes
        // through both when written and read back.
        Gson gson = new GsonBuilder().registerTypeAdapter(ArrayList.class, new CustomSerializerMediaQuote())
                .registerTypeAdapter(ArrayList.class, new CustomDeserializerMediaQuote()).create();
        List<MediaQuote> read = gson.fromJson(gson.toJson(quotes, ArrayList.class), ArrayList.class);
        TextQuote quote = (TextQuote) read.get(0);
        // Four fields are joined into one string so a single failure shows them all. Size 80f
        // prints as 80.0.
        assertEquals("ArchitectsDaughter.ttf 80.0 2 true", quote.font + " " + quote.size + " " + quote.lines + " " + quote.bold);
    }

    @Test
    public void saveStopsAtTheEncoder() throws Exception {
        start();
        // btnSkip2 starts the save and shows a progress dialog.
        Dialog progress = tap(R.id.btnSkip2);
        // The dialog has no pb_export_image view.
        assertNull(progress.findViewById(R.id.pb_export_image));
        waitFor(() -> !progress.isShowing());
        assertNull(ShadowToast.getLatestToast());
        // The dialog closes with no toast and no screen started.
        assertNull(shadowOf(editor).getNextStartedActivity());
    }
}
