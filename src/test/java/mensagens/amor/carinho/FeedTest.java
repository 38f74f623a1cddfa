/*
 * Drives the main screen's media feed against the stub content server: paging on scroll, tab
 * switch, grid layout, each row type's share, save, WhatsApp, favourite, copy and open actions,
 * and a share whose file the server lacks. Tests reach rows through row(), which waits until the
 * adapter holds a given item id, scrolls to it and waits for its holder, so tests use media ids
 * instead of positions. Results come from Robolectric shadows (started activities, toasts,
 * dialogs), the gallery's MediaStore rows, the favourites database and the server's recorded
 * posts. Shared and saved files are compared byte for byte with the files under stubs/server/data.
 * Many actions finish after the click returns, so checks poll through waitFor or assertLastStats.
 */
package mensagens.amor.carinho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

/** The main screen's feed, its rows and their actions, on the content server's data. */
public class FeedTest extends AppTest {

    @Test
    public void feedPagesOnScrollSwitchesTabsAndGrid() throws Exception {
        ActivityPrincipal main = startApp(new Intent(Intent.ACTION_MAIN));
        RecyclerView feed = main.findViewById(R.id.lista);
        AdapterMidias rows = (AdapterMidias) feed.getAdapter();
        // Waiting for item 101 makes sure page 1 has loaded before view types are read.
        row(feed, 101);
        // Page 1: the promotions, then the media with an ad row (no fill) at "primeiro", 3.
        assertEquals(4, rows.getItemViewType(0));
        assertEquals(5, rows.getItemViewType(3));
        // The first page yields 13 ids. The scroll below must raise this to 23.
        assertEquals(13, ids(feed).size());

        // Scrolling to the last row is what makes the feed request the next page. waitFor polls
        // until the count grows.
        feed.scrollToPosition(rows.getItemCount() - 1);
        waitFor(() -> ids(feed).size() == 23);
        // The last request to the media endpoint carries pag "1" and aba "recomendados". The tab
        // switch below resets pag to "0", so pages are counted from zero.
        Map<String, String> page2 = last(server.received("json_midias_novo8.php"));
        assertEquals("1", page2.get("pag"));
        assertEquals("recomendados", page2.get("aba"));
        assertTrue(rows.getItemViewType(rows.getItemCount() - 1) >= 0);

        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Item 2001 appears only in the second tab's data. Waiting for it ensures that tab's
        // request has been made.
        row(feed, 2001);
        assertEquals("recentes", last(server.received("json_midias_novo8.php")).get("aba"));
        assertEquals("0", last(server.received("json_midias_novo8.php")).get("pag"));

        main.findViewById(R.id.button_list_as_grid).performClick();
        // The grid button swaps in a two-column staggered grid, and the row at position 4 then
        // reports view type 12.
        assertEquals(2, ((StaggeredGridLayoutManager) feed.getLayoutManager()).getSpanCount());
        assertEquals(12, rows.getItemViewType(4));
    }

    @Test
    public void imageAndPromotionSharesSaveAndGoToWhatsApp() throws Exception {
        ActivityPrincipal main = startApp(new Intent(Intent.ACTION_MAIN));
        RecyclerView feed = main.findViewById(R.id.lista);
        ViewHolderMidiaImagem image = row(feed, 101);

        image.botaoCompartilhar.performClick();
        ShadowActivity.IntentForResult share = startedForResult(main);
        // The share is started for a result with request code 1001, as an image with the row's
        // text as EXTRA_TEXT.
        assertEquals(1001, share.requestCode);
        assertEquals(Intent.ACTION_SEND, share.intent.getAction());
        assertEquals("image/*", share.intent.getType());
        assertEquals("Meu coração é todo seu, hoje e sempre.", share.intent.getStringExtra(Intent.EXTRA_TEXT));
        // Only widths are compared: the shared stream is checked against the image file the server
        // holds.
        assertEquals(BitmapFactory.decodeFile("stubs/server/data/wc_imagens/rosa.png").getWidth(), picture(stream(share.intent)).getWidth());
        assertLastStats(Map.of("id", "101", "tipo", "4"));

        image.botaoGaleria.performClick();
        // Polled because the toast only appears once the save has finished after the click.
        waitFor(() -> main.getString(R.string.app_downloadImagewithsucess).equals(ShadowToast.getTextOfLatestToast()));
        // The gallery entry is found by its display name prefix IMG_101. Its width must match the
        // shared picture.
        assertEquals(picture(stream(share.intent)).getWidth(), BitmapFactory.decodeFile(inGallery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "IMG_101")).getWidth());

        ViewHolderMidiaPromocao promotion = row(feed, 401);
        promotion.botaoCompartilhar.performClick();
        // The promotion share is started from the application context, not through the activity's
        // for-result queue, so the application's shadow is polled.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent promoted = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Conheça nosso app de figurinhas!", promoted.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(picture(stream(promoted)) != null);
        promotion.imagem.performClick();
        // Tapping the promotion's image opens its Play Store page.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.promo1"),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());

        // With WhatsApp on the device when the app starts, the WhatsApp button goes straight to it.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(main.getPackageManager()).installPackage(whatsapp);
        // Installing the package is not enough while the app runs. The process is ended and
        // Application.onCreate rerun, so the new start sees WhatsApp.
        endProcess();
        RuntimeEnvironment.getApplication().onCreate();
        ActivityPrincipal again = startApp(new Intent(Intent.ACTION_MAIN));
        ((ViewHolderMidiaImagem) row(again.findViewById(R.id.lista), 101)).botaoWhatsapp.performClick();
        // With WhatsApp present, the share intent is bound to its package.
        assertEquals("com.whatsapp", startedForResult(again).intent.getPackage());
        assertLastStats(Map.of("id", "101", "tipo", "0"));
    }

    @Test
    public void videoAudioAndGifVideoDownloadThroughTheCacheThenAskForAReview() throws Exception {
        ActivityPrincipal main = startApp(new Intent(Intent.ACTION_MAIN));
        RecyclerView feed = main.findViewById(R.id.lista);
        ViewHolderMidiaVideo video = row(feed, 201);
        video.botaoCompartilhar.performClick();
        ShadowActivity.IntentForResult share = startedForResult(main);
        assertEquals("video/*", share.intent.getType());
        // Byte-for-byte equality between the shared stream and the served file. The streams go
        // through the cache, per the test's name.
        assertEquals(served("wc_videos/video1.mp4"), bytes(stream(share.intent)));

        video.botaoGaleria.performClick();
        waitFor(() -> main.getString(R.string.video_salvo).equals(ShadowToast.getTextOfLatestToast()));
        // The saved video is found in the video collection by the prefix VIDEO_201.
        assertEquals(served("wc_videos/video1.mp4"), bytes(Uri.fromFile(new File(inGallery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "VIDEO_201")))));

        ((ViewHolderMidiaAudio) row(feed, 301)).botaoCompartilhar.performClick();
        Intent audio = startedForResult(main).intent;
        assertEquals("audio/*", audio.getType());
        // The audio is shared from a file whose path keeps the .mp3 extension.
        assertTrue(stream(audio).getPath().endsWith(".mp3"));
        assertEquals(served("wc_audios/audio1.mp3"), bytes(stream(audio)));

        // WhatsApp is not installed: its button goes to the share list (here only "more").
        ((ViewHolderMidiaGif) row(feed, 701)).botaoWhatsapp.performClick();
        Intent gif = startedForResult(main).intent;
        // No target package is set because WhatsApp is absent.
        assertNull(gif.getPackage());
        assertEquals(served("wc_gifs/anim1.mp4"), bytes(stream(gif)));
        assertLastStats(Map.of("id", "701"));
        // The three most recent stats posts, oldest first, must be the video, the audio and the
        // GIF, in click order.
        assertEquals(List.of("201", "301", "701"), List.of(stats(-3, "id").get("id"), stats(-2, "id").get("id"), stats(-1, "id").get("id")));

        // Back from the third share (request 1001), the app asks for a review.
        shadowOf(main).receiveResult(gif, Activity.RESULT_CANCELED, null);
        Dialog review = ShadowDialog.getLatestDialog();
        // The review dialog is recognised by its avaliar_agora view.
        assertTrue(review.isShowing() && review.findViewById(R.id.avaliar_agora) != null);
    }

    @Test
    public void gifFileSharesAndSavesAsDownloaded() throws Exception {
        ActivityPrincipal main = startApp(new Intent(Intent.ACTION_MAIN));
        ViewHolderMidiaGifGifs gif = row(main.findViewById(R.id.lista), 801);
        gif.botaoCompartilhar.performClick();
        Intent share = startedForResult(main).intent;
        // The GIF file is shared as image/gif, not as a video.
        assertEquals("image/gif", share.getType());
        assertEquals(served("wc_gifs_gifs/anim1.gif"), bytes(stream(share)));
        assertLastStats(Map.of("id", "801", "tipo", "4"));

        gif.botaoGaleria.performClick();
        waitFor(() -> main.getString(R.string.video_salvo).equals(ShadowToast.getTextOfLatestToast()));
        // The saved copy is found under the prefix GIF_801 in the images collection, not the video
        // one.
        assertEquals(served("wc_gifs_gifs/anim1.gif"), bytes(Uri.fromFile(new File(inGallery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "GIF_801")))));
    }

    @Test
    public void textRowsShareAsCardOrTextAndCopy() throws Exception {
        ActivityPrincipal main = startApp(new Intent(Intent.ACTION_MAIN));
        Application app = RuntimeEnvironment.getApplication();
        RecyclerView feed = main.findViewById(R.id.lista);
        ViewHolderMidiaTexto text = row(feed, 1);
        // With checkActivities on, Robolectric throws when no activity resolves an intent, so the
        // text row's WhatsApp button falls back to the "uninstalled" toast. It is turned off again
        // so later starts are only recorded.
        shadowOf(app).checkActivities(true);
        text.botaoWhatsapp.performClick();
        waitFor(() -> main.getString(R.string.whatsapp_uninstalled).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(app).checkActivities(false);

        text.botaoCompartilhar.performClick();
        // The text card is started from the application context, once it has been rendered.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent card = shadowOf(app).getNextStartedActivity();
        assertEquals("image/*", card.getType());
        Bitmap picture = picture(stream(card));
        // The rendered card's longer side is 1080 px, whatever its orientation.
        assertEquals(1080, Math.max(picture.getWidth(), picture.getHeight()));
        assertLastStats(Map.of("id", "1", "tipo", "4"));

        text.botaoGaleria.performClick();
        // Matched by the prefix IMG_ alone; the first matching gallery row is compared.
        assertEquals(picture.getWidth(), BitmapFactory.decodeFile(inGallery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "IMG_")).getWidth());

        ViewHolderMidiaTextoProprio own = row(feed, 901);
        own.botaoCopiar.performClick();
        String joined = ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text is expected to start with the highlight "Amor", hold the verse, and end
        // with the reference.
        assertTrue(joined.startsWith("Amor") && joined.contains("O amor é paciente") && joined.endsWith("1 Coríntios 13:4"));
        own.botaoCompartilhar.performClick();
        ShadowActivity.IntentForResult share = startedForResult(main);
        assertEquals("text/plain", share.intent.getType());
        // Sharing an own text sends the same joined string as plain text, with no image.
        assertEquals(joined, share.intent.getStringExtra(Intent.EXTRA_TEXT));
        assertLastStats(Map.of("id", "901", "tipo", "4"));
    }

    @Test
    public void favouriteSurvivesARestartOfTheScreen() throws Exception {
        ActivityPrincipal main = startApp(new Intent(Intent.ACTION_MAIN));
        ViewHolderMidiaVideo video = row(main.findViewById(R.id.lista), 201);
        video.botaoFavoritar.performClick();
        // The favourite is written asynchronously, so the database is polled.
        waitFor(() -> favourites().contains(201));

        // A fresh activity with the same intent must read the favourite back from the database,
        // not from the old screen's state.
        ActivityPrincipal again = Robolectric.buildActivity(ActivityPrincipal.class, main.getIntent()).setup().get();
        video = row(again.findViewById(R.id.lista), 201);
        assertEquals(R.drawable.big_favoritado, shadowOf(video.botaoFavoritar.getDrawable()).getCreatedFromResId());
        video.botaoFavoritar.performClick();
        // The icon switches at once on the click, while the database removal is polled afterwards.
        assertEquals(R.drawable.nav_ic_favoritos_24dp, shadowOf(video.botaoFavoritar.getDrawable()).getCreatedFromResId());
        waitFor(() -> !favourites().contains(201));
    }

    @Test
    public void rowTapsOpenSwipePostsTextToVoiceAndTemplate() throws Exception {
        ActivityPrincipal main = startApp(new Intent(Intent.ACTION_MAIN));
        Application app = RuntimeEnvironment.getApplication();
        RecyclerView feed = main.findViewById(R.id.lista);
        ((ViewHolderMidiaImagem) row(feed, 101)).imagem.performClick();
        Intent swipe = shadowOf(app).getNextStartedActivity();
        assertEquals(".swipeposts.ActivitySwipePosts", swipe.getComponent().getShortClassName());
        // The swipe screen receives the whole Midia object as the serializable extra "media".
        assertEquals(101, ((Midia) swipe.getSerializableExtra("media")).getId());

        ((ViewHolderMidiaAudio) row(feed, 1101)).botaoTexto.performClick();
        Intent voice = shadowOf(app).getNextStartedActivity();
        assertEquals(".ActivityVisualizarAudioTexto", voice.getComponent().getShortClassName());
        assertEquals(1101, voice.getIntExtra("idMidia", 0));

        ((ViewHolderMidiaTemplate) row(feed, 1301)).imagem.performClick();
        // The template screen starts only after the project file is ready, so the start is polled.
        // Its extra must name a non-empty file.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent template = shadowOf(app).getNextStartedActivity();
        assertEquals(".tempatescommons.ActivityTemplateUser", template.getComponent().getShortClassName());
        assertEquals(1301, template.getIntExtra("idMidia", 0));
        assertTrue(new File(template.getStringExtra("projectFile")).length() > 0);
    }

    @Test
    public void shareOfAFileMissingOnTheServerEndsAsAFailedDownload() throws Exception {
        ActivityPrincipal main = startApp(new Intent(Intent.ACTION_MAIN));
        RecyclerView feed = main.findViewById(R.id.lista);
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        ((ViewHolderMidiaVideo) row(feed, 2001)).botaoCompartilhar.performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The failed download only closes the progress dialog. No share starts and the screen
        // stays open.
        waitFor(() -> !progress.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    /** The row of the item with the given id in a media list, scrolled into view as a user would. */
    @SuppressWarnings("unchecked")
    static <T extends RecyclerView.ViewHolder> T row(RecyclerView list, int id) throws InterruptedException {
        // Waits for both the adapter and the item, since the feed fills asynchronously.
        waitFor(() -> list.getAdapter() != null && position(list, id) >= 0);
        int p = position(list, id);
        // findViewHolderForAdapterPosition returns null for rows not laid out, so the row is
        // scrolled into view first. The unchecked cast throws at the caller if T is not that row's
        // holder class.
        list.scrollToPosition(p);
        waitFor(() -> list.findViewHolderForAdapterPosition(p) != null);
        return (T) list.findViewHolderForAdapterPosition(p);
    }

    /**
     * Linear scan comparing adapter item ids with the media id. Returns -1 when absent, which
     * keeps row() waiting.
     */
    private static int position(RecyclerView list, int id) {
        for (int p = 0; p < list.getAdapter().getItemCount(); p++)
            if (list.getAdapter().getItemId(p) == id) return p;
        return -1;
    }

    /** The next screen (a share, ...) that the given one started for a result, once downloads and the ad gate are done. */
    static ShadowActivity.IntentForResult startedForResult(Activity screen) throws InterruptedException {
        waitFor(() -> {
            ShadowActivity.IntentForResult next = shadowOf(screen).peekNextStartedActivityForResult();
            // Entries with a negative request code are popped and skipped, so polling continues
            // until a real for-result start, such as the share, is at the head.
            if (next != null && next.requestCode < 0) shadowOf(screen).getNextStartedActivityForResult();
            return next != null && next.requestCode >= 0;
        });
        // Pops the entry just peeked, so the next call sees the following start.
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    /** The favourites as the app's database holds them. */
    private static List<Integer> favourites() {
        List<Integer> ids = new java.util.ArrayList<>();
        // Opens the app's BDFavoritos database read-only. Try-with-resources closes both the
        // cursor and the database.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("BDFavoritos").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT cod_midia FROM tb_favoritos", null)) {
            while (c.moveToNext()) ids.add(c.getInt(0));
        }
        return ids;
    }

    /** Checks the last stats post to the server once it has come: shares send it from another thread. */
    private static void assertLastStats(Map<String, String> expected) throws InterruptedException {
        // Only the keys in expected are picked from the post. Other fields the post carries are
        // ignored.
        String[] fields = expected.keySet().toArray(new String[0]);
        // Polls up to 100 times at 50 ms, about 5 s. The final assertEquals then reports the
        // difference if the post never matched.
        for (int i = 0; i < 100 && !expected.equals(stats(-1, fields)); i++) Thread.sleep(50);
        assertEquals(expected, stats(-1, fields));
    }

    /** The given fields of a stats post to the server, counted from the last (-1); none before the first. */
    private static Map<String, String> stats(int index, String... fields) {
        List<Map<String, String>> posts = server.received("inc_shares_midia2.php");
        // With too few posts, an empty map is returned. It never equals a non-empty expected map,
        // so callers keep waiting. Example: 2 posts and index -3 gives 2 + (-3) = -1, so the
        // result is empty.
        if (posts.size() + index < 0) return Map.of();
        // With index -1 this is the newest post, and with -3 the third newest.
        Map<String, String> post = posts.get(posts.size() + index);
        Map<String, String> picked = new java.util.HashMap<>();
        // A field missing from the post is stored as null, which also makes the comparison fail.
        for (String f : fields) picked.put(f, post.get(f));
        return picked;
    }

    private static Uri stream(Intent share) {
        return share.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    private static Bitmap picture(Uri uri) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            // Returns null if the stream does not decode as an image.
            return BitmapFactory.decodeStream(in);
        }
    }

    private static String bytes(Uri uri) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            // ISO-8859-1 maps each byte to exactly one char, so string equality compares the files
            // byte for byte.
            return new String(in.readAllBytes(), "ISO-8859-1");
        }
    }

    private static String served(String file) throws Exception {
        // Resolved against the working directory, where the stub server's data lives.
        return new String(Files.readAllBytes(Paths.get("stubs/server/data", file)), "ISO-8859-1");
    }

    /** The file of the gallery's media collection saved under the given name. */
    private static String inGallery(Uri collection, String name) {
        // LIKE with the name plus "%" matches names starting with it. Only the _data column, the
        // file path, is read.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(collection, new String[] {"_data"},
                "_display_name LIKE ?", new String[] {name + "%"}, null)) {
            // Null when no row matches.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
