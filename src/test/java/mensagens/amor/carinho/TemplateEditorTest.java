/*
 * Tests the template editor against two templates from the fake content server: opening them,
 * filling the text and photo slots, painting the background, cutting a person out, previewing and
 * exporting. open() launches the app, taps the template in the templates tab and builds the editor
 * from the started intent. It then stores the editor and its GlStoryView in fields that the
 * helpers use. Because no GL thread runs, every change is awaited by driving frames until the
 * project JSON shows it. The last test checks the template cache's space check on its own thread.
 */
package mensagens.amor.carinho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.example.application.GlStoryView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.mlkit.common.internal.MlKitInitProvider;
import com.jaredrummler.android.colorpicker.ColorPickerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import mensagens.amor.carinho.tempatescommons.ActivityTemplateUser;
import mensagens.amor.carinho.tempatescommons.ActivityTemplateUserPreview;
import mensagens.amor.carinho.tempatescommons.Fragments.FragmentColorsBackground;

/**
 * The template editor's jobs, on the content server's template archives opened from the templates
 * tab: 1301 is a still template, 1303 a video one whose photo slot cuts the person out.
 */
public class TemplateEditorTest extends StoryViewTest {

    /**
     * Set by open(); the helpers read both, so open() runs first in each test.
     */
    private ActivityTemplateUser editor;
    private GlStoryView story;

    /** Taps the template of the templates tab with the given id, then opens the editor the app starts, on its download. */
    private void open(int id) throws Exception {
        ActivityPrincipal main = startApp(new Intent(Intent.ACTION_MAIN));
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.button_templates);
        shadowOf(Looper.getMainLooper()).idle();
        // The templates list is reached through its fragment, found by tag.
        RecyclerView list = main.getSupportFragmentManager().findFragmentByTag("FragmentTemplates").requireView().findViewById(R.id.lista);
        ((ViewHolderMidiaGrid) FeedTest.row(list, id)).imagem.performClick();
        // The app downloads the template before starting the editor, so the test waits until that
        // start is recorded.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        editor = Robolectric.buildActivity(ActivityTemplateUser.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        story = editor.findViewById(R.id.video_view);
        // The editor's text button becomes visible only after the template has loaded and frames
        // have been drawn.
        play(story, () -> editor.findViewById(R.id.text_edit_button).getVisibility() == View.VISIBLE);
    }

    /**
     * Clicks the button, lets posted work run and returns whichever dialog opened last.
     */
    private Dialog tap(int button) {
        editor.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private void name(String name) throws Exception {
        // The text dialog's container holds the placeholder field as its first child. Its starting
        // text is "nome".
        EditText field = (EditText) ((ViewGroup) tap(R.id.text_edit_button).findViewById(R.id.textContainer)).getChildAt(0);
        assertEquals("nome", field.getText().toString());
        field.requestFocus();
        field.setText(name);
        // Frames are drawn until the text object's text ends in a new line followed by the name,
        // the point at which the edit has reached the project.
        frames(story, () -> object(story, "texto").optJSONObject("text").optString("text").endsWith("\n" + name));
    }

    /** The system picker (the image picker's stand-in) returns the file. */
    private void pick(File file) throws Exception {
        editor.findViewById(R.id.action_button).performClick();
        // The picker returns RESULT_OK with the file's URI as its data.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The photo slot starts out as "ZIP"; any other storage value shows that the picked file
        // has replaced it.
        frames(story, () -> !object(story, "foto").optString("fileStorage").equals("ZIP"));
    }

    private Dialog paint(int position) throws Exception {
        Dialog sheet = tap(R.id.background_button);
        RecyclerView colours = sheet.findViewById(R.id.recycler_colors);
        // The sheet's list is never laid out in this test environment, so it is measured and laid
        // out at 1080 x 1000 by hand to create the view holders.
        colours.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        colours.layout(0, 0, 1080, 1000);
        colours.findViewHolderForAdapterPosition(position).itemView.performClick();
        // A painted background is kept in memory, so the storage value changes to "Memory".
        frames(story, () -> object(story, "background").optString("fileStorage").equals("Memory"));
        return sheet;
    }

    @Test
    public void opensTheTemplateWithItsSlotsAndFillsItsPlaceholder() throws Exception {
        open(1301);
        // Objects are listed in draw order: background, photo slot, then text.
        assertEquals("[background, foto, texto]", story.getAllMediaObjects().stream().map(o -> o.getId()).toList().toString());
        assertTrue(story.findObjectById("foto").isReplaceable() && story.findObjectById("foto").acceptsVideo() && story.findObjectById("foto").acceptsGif());
        name("Maria");
        // The placeholder line is replaced by the name, after the template's own text.
        assertEquals("Meu coração é todo seu, hoje e sempre.\nMaria", story.findObjectById("texto").getText().getText());
    }

    @Test
    public void fillsTheSlotWithThePickedPhoto() throws Exception {
        open(1301);
        File blue = photo("azul.png", Color.BLUE, Color.BLUE);
        pick(blue);
        // A picked file is stored as "Local" with its own path, not copied into the archive.
        assertEquals("Local", object(story, "foto").getString("fileStorage"));
        assertTrue(object(story, "foto").getString("file").endsWith("/azul.png"));
    }

    @Test
    public void paintsTheBackgroundWithTheChosenColour() throws Exception {
        open(1301);
        Dialog sheet = paint(3);
        // For an in-memory object, the "file" value is an index into the editor's list of bitmaps.
        // Colour 3 paints it black.
        assertEquals(Color.BLACK, editor.getItems().get(Integer.parseInt(object(story, "background").getString("file"))).getPixel(5, 5));
        // Picking a preset colour closes the sheet.
        assertFalse(sheet.isShowing());
    }

    @Test
    public void freeColourWaitsForTheRewardedAdAndKeepsTheSheetOpen() throws Exception {
        open(1301);
        Dialog sheet = tap(R.id.background_button);
        ((TabLayout) sheet.findViewById(R.id.tabBackgrounds)).getTabAt(2).select();
        View gate = sheet.findViewById(R.id.container_color_picker_rewarded);
        assertEquals(View.VISIBLE, gate.getVisibility());
        gate.performClick();
        waitFor(() -> gate.getVisibility() == View.GONE);
        // Watching the ad records when it was shown, as a time above zero.
        assertTrue(FragmentColorsBackground.getLastRewardedShownTime() > 0);
        ((ColorPickerView) sheet.findViewById(R.id.colorPicker)).setColor(Color.BLUE, true);
        frames(story, () -> object(story, "background").optString("fileStorage").equals("Memory"));
        // Here the painted background is read from index 0 of the bitmap list.
        assertEquals(Color.BLUE, editor.getItems().get(0).getPixel(5, 5));
        // Unlike a preset colour, the free picker leaves the sheet open.
        assertTrue(sheet.isShowing());
    }

    @Test
    public void cutsThePersonOutOfThePickedPhoto() throws Exception {
        // The ML Kit init provider is registered so that the segmentation behind the cut-out can
        // start.
        Robolectric.setupContentProvider(MlKitInitProvider.class, "mensagens.amor.carinho.mlkitinitprovider");
        open(1303);
        pick(photo("pessoa.png", Color.GREEN, Color.BLACK));
        assertEquals("Memory", object(story, "foto").getString("fileStorage"));
        Bitmap cut = editor.getItems().get(Integer.parseInt(object(story, "foto").getString("file")));
        // The photo's 20 x 20 black square spans 10 to 30, so pixel (2, 2) lies in the removed
        // background and (20, 20) in the kept person.
        assertEquals(Color.TRANSPARENT, cut.getPixel(2, 2));
        assertEquals(Color.BLACK, cut.getPixel(20, 20));
    }

    @Test
    public void previewPlaysTheEditedCopy() throws Exception {
        open(1301);
        name("Maria");
        File blue = photo("azul.png", Color.BLUE, Color.BLUE);
        pick(blue);
        paint(3);
        editor.findViewById(R.id.preview_button).performClick();
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent intent = shadowOf(editor).getNextStartedActivity();
        // The preview receives a copy of the project, not the downloaded template's file.
        assertFalse(intent.getStringExtra("projectFile").contains("template_1301"));
        ActivityTemplateUserPreview preview = Robolectric.buildActivity(ActivityTemplateUserPreview.class, intent).setup().get();
        GlStoryView played = preview.findViewById(R.id.story);
        play(played, () -> played.findObjectById("texto") != null);
        assertTrue(played.findObjectById("texto").getText().getText().endsWith("\nMaria"));
        // The picked photo reaches the preview under the same file value.
        assertEquals(object(story, "foto").getString("file"), object(played, "foto").getString("file"));
        // In the preview the background comes from the archive again.
        assertEquals("ZIP", object(played, "background").getString("fileStorage"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one second of looper time the progress bar reads at least 20.
        assertTrue(((ProgressBar) preview.findViewById(R.id.progress_bar)).getProgress() >= 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // After five seconds in all, the preview has finished itself.
        assertTrue(preview.isFinishing());
    }

    /** Robolectric has no encoder surface: the still export ends on its error path, which only closes the dialog. */
    @Test
    public void stillExportStopsAtTheEncoder() throws Exception {
        open(1301);
        Dialog progress = tap(R.id.video_button);
        // The still export's dialog has no progress bar.
        assertNull(progress.findViewById(R.id.progress));
        waitFor(() -> !progress.isShowing());
        assertNull(ShadowToast.getLatestToast());
        // The failure ends with no toast and no started activity.
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    /** The video export renders behind the banner dialog; without an encoder surface it reports the failure. */
    @Test
    public void videoExportReportsTheEncoderFailure() throws Exception {
        open(1303);
        Dialog banner = tap(R.id.apk_export_button);
        // The video export's dialog does carry a progress bar.
        assertTrue(banner.findViewById(R.id.progress) instanceof ProgressBar);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The failure is reported with the export_failed string, and the dialog is closed.
        assertEquals(editor.getString(R.string.export_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(banner.isShowing());
    }

    @Test
    public void aFullTemplateCacheMakesRoomThroughItsOldestFolder() throws Exception {
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "templates");
        // The images folder is given the oldest modification time, making it the folder chosen to
        // free space.
        File images = new File(cache, "images"); // where the editor keeps its photos
        images.mkdirs();
        Files.write(new File(images, "photo.jpg").toPath(), new byte[15]);
        images.setLastModified(1000);
        Files.write(new File(cache, "template.tar").toPath(), new byte[3]);
        boolean[] fits = new boolean[1];
        // The check runs on its own daemon thread, joined for at most ten seconds. If it hangs,
        // fits stays false and the test fails instead of blocking.
        Thread check = new Thread(() -> fits[0] = Utilidades.hasEnoughSpace(cache, 10, 20));
        check.setDaemon(true);
        check.start();
        check.join(10_000);
        // Space is found after clearing the oldest folder.
        assertTrue(fits[0]);
    }
}
