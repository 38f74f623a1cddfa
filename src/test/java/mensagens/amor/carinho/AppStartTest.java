/*
 * Launches the app through its splash screen, waits for the feed and its row pictures, then saves
 * the visible texts and a 1080x1920 rendering of the main screen. It then checks the feed request,
 * the tabs and the drawer. Both waits poll through AppTest.waitFor, which idles the main looper
 * between checks.
 */
package mensagens.amor.carinho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The start (the README's start command): the app launched from its launcher shows the main screen
 * with the first page of the feed from the content server, its tabs and its drawer; what it shows
 * is written to target/start/ (main-screen.txt and main-screen.png).
 */
public class AppStartTest extends AppTest {

    @Test
    public void launcherOpensMainScreenWithFeed() throws Exception {
        ActivityPrincipal main = startApp(new Intent(Intent.ACTION_MAIN));
        RecyclerView feed = main.findViewById(R.id.lista);
        // More than three feed items must come from the content server before the screen is laid
        // out.
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 3);

        View root = main.getWindow().getDecorView();
        // Drawn once the pictures of the rows that the screen shows have come.
        waitFor(() -> {
            // Measure and layout run on every poll, so rows bound after a late answer are laid out
            // and their ImageViews are checked.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            return picturesShown(feed);
        });
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        File out = new File("target/start");
        out.mkdirs();
        Files.writeString(new File(out, "main-screen.txt").toPath(), texts);
        Bitmap png = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(png));
        try (FileOutputStream f = new FileOutputStream(new File(out, "main-screen.png"))) {
            png.compress(Bitmap.CompressFormat.PNG, 100, f);
        }

        // All the polling made exactly one feed request, and it asked for page "0".
        assertEquals(1, server.received("json_midias_novo8.php").size());
        assertEquals("0", server.received("json_midias_novo8.php").get(0).get("pag"));
        assertTrue(((TabLayout) main.findViewById(R.id.tab_layout)).getTabCount() > 1);
        assertTrue(main.findViewById(R.id.nav_view) != null);
    }

    /**
     * True when every visible ImageView in the tree has a drawable; hidden subtrees count as done,
     * and views of other kinds pass.
     */
    private static boolean picturesShown(View view) {
        if (view.getVisibility() != View.VISIBLE) return true;
        if (view instanceof ImageView) return ((ImageView) view).getDrawable() != null;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (!picturesShown(((ViewGroup) view).getChildAt(i))) return false;
        return true;
    }

    /**
     * Appends each visible non-empty text, one per line, in depth-first child order, and skips
     * hidden subtrees.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
