/*
 * Tests the swipe screen opened from a feed image: the order in which posts page in, the end of
 * the list, video playback and each post's buttons. openFromFeed launches the app, taps the first
 * image row and builds ActivitySwipePosts from the intent that tap started. It then stores the
 * controller, pager and adapter in fields that every other helper reads, so it must run first in
 * each test. page() moves the pager and waits until no placeholder post is left. Paging through
 * every position is what drives the adapter to fetch further pages from the fake server.
 */
package mensagens.amor.carinho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mensagens.amor.carinho.swipeposts.ActivitySwipePosts;
import mensagens.amor.carinho.swipeposts.AdapterSwipePosts;
import mensagens.amor.carinho.tempatescommons.ActivityTemplateUser;

/**
 * The swipe screen, opened by tapping an image row of the feed. Videos: no decoder under
 * Robolectric, so a playing video is the player's state (its file fetched through the cache,
 * ready, asked to play).
 */
public class SwipePostsTest extends AppTest {

    /**
     * Set by openFromFeed. The helpers below fail with a NullPointerException if they are called
     * before it.
     */
    private ActivityController<ActivitySwipePosts> screen;
    private ViewPager2 pager;
    private AdapterSwipePosts adapter;

    private void openFromFeed() throws Exception {
        openFromFeed(0);
    }

    /** A non-zero id opens the tapped post under that id, as a post that its key's list does not hold. */
    private void openFromFeed(int asId) throws Exception {
        ActivityPrincipal main = startApp(new Intent(Intent.ACTION_MAIN));
        // Picks the first feed row whose view type is 1 and taps its image.
        feedRow(main, row -> row.getItemViewType() == 1).itemView.findViewById(R.id.imagem).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Rewriting the id makes the screen treat the post as one its key's list does not contain.
        // The extra has to be put back, because the change is made on a deserialised copy.
        if (asId != 0) {
            Midia post = (Midia) open.getSerializableExtra("media");
            post.setId(asId);
            open.putExtra("media", post);
        }
        // Robolectric does not launch started activities, so the screen is built from the recorded
        // intent.
        screen = Robolectric.buildActivity(ActivitySwipePosts.class, open).setup();
        pager = screen.get().findViewById(R.id.pager);
        adapter = (AdapterSwipePosts) pager.getAdapter();
        // Waits until the first page has loaded and holds more than the tapped post.
        waitFor(() -> loaded() && adapter.getItemCount() > 1);
    }

    private boolean loaded() {
        // A post of type -1 counts as not loaded yet. The screen is loaded only when no such entry
        // is left.
        return posts().stream().noneMatch(m -> m.getTipo() == -1);
    }

    private List<Midia> posts() {
        List<Midia> posts = new ArrayList<>();
        // The adapter exposes its list as plain objects, so each entry is cast to Midia here.
        for (Object m : adapter.getMidias()) posts.add((Midia) m);
        return posts;
    }

    private int position(int id) {
        List<Midia> posts = posts();
        // Returns the first index holding the id. A missing id fails the test instead of returning
        // -1.
        for (int p = 0; p < posts.size(); p++) if (posts.get(p).getId() == id) return p;
        throw new AssertionError("no post " + id);
    }

    private View page(int position) throws InterruptedException {
        // Passing false moves to the page without the smooth-scroll animation.
        pager.setCurrentItem(position, false);
        waitFor(this::loaded);
        // Child 0 of a ViewPager2 is its inner RecyclerView, which holds the page's view holder.
        return ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void swipingShowsTheNextPostsInOrder() throws Exception {
        // The fake server's request log outlives each test, so the count is taken relative to this
        // value.
        int before = server.received("json_posts_swipe.php").size();
        openFromFeed();
        ImageView image = page(0).findViewById(R.id.imv);
        waitFor(() -> image.getDrawable() != null);
        // The GIF's still (Glide) under Fresco's animation.
        SimpleDraweeView gif = page(position(801)).findViewById(R.id.svg);
        // A GIF post shows a Glide still as Fresco's placeholder until its animation controller is
        // attached; both must be present.
        waitFor(() -> gif.getHierarchy().hasPlaceholderImage() && gif.getController() != null);
        // Visiting every page is what makes the adapter request the next page of posts.
        for (int p = 1; p < adapter.getItemCount(); p++) page(p);

        List<Integer> ids = new ArrayList<>();
        // Entries with id 0 are left out of the comparison.
        for (Midia m : posts()) if (m.getId() != 0) ids.add(m.getId());
        // The key "amor" (1) of the tapped image 101: its images, videos, GIFs and templates in the server's order.
        assertEquals(List.of(101, 201, 801, 1301, 109, 209, 809, 1309, 117, 217, 817, 1317), ids);
        List<Map<String, String>> asked = server.received("json_posts_swipe.php");
        // Paging to the end takes exactly two requests after the count taken at the start.
        assertEquals(before + 2, asked.size());
        assertEquals("1", asked.get(before + 1).get("idChave"));
        // The second request sends the key and the ids already shown, in order, so the server can
        // skip them.
        assertEquals("101,201,801,1301,109,209,809", asked.get(before + 1).get("loadedPosts"));
    }

    @Test
    public void anEmptyLastPageLeavesNoLoadingPage() throws Exception {
        // The key "amor" then holds 12 other posts: two full pages of 6, then an empty one.
        openFromFeed(100);
        // page() waits for loaded(), so a placeholder left after the empty page would make it time
        // out.
        for (int p = 1; p < adapter.getItemCount(); p++) page(p);
        // 13 is the tapped post plus the key's 12 others, with no extra entry.
        assertEquals(13, posts().stream().filter(m -> m.getId() != 0).count());
    }

    @Test
    public void videoPlaysFromTheCacheAndItsPlayerIsReleased() throws Exception {
        openFromFeed();
        // Position 1 holds a video post, whose player sits as child 0 of its frame.
        ViewGroup frame = page(1).findViewById(R.id.frm_video);
        ExoPlayer player = (ExoPlayer) ((PlayerView) frame.getChildAt(0)).getPlayer();
        String video = posts().get(1).getVideoUrl();
        // There is no decoder, so playback is judged by the player reaching STATE_READY and the
        // URL appearing among the cache's keys.
        waitFor(() -> player.getPlaybackState() == Player.STATE_READY
                && VideoCacheExoPlayer.getCache().getKeys().contains(video));
        assertEquals(video, player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue(player.getPlayWhenReady());

        // Moving five pages away stops the player, which drops back to STATE_IDLE.
        page(5);
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        // Destroying the screen must release the player, not merely stop it.
        screen.pause().stop().destroy();
        assertTrue(player.isReleased());
    }

    @Test
    public void postActionsDoWhatTheirButtonsSay() throws Exception {
        openFromFeed();
        View post = page(position(109));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        // The favourite button stores the post by its id.
        post.findViewById(R.id.bt_img).performClick();
        assertTrue(Utilidades.getFavoritesDb().isFavorite(109));
        post.findViewById(R.id.bt_share).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.get().getSystemService(Context.CLIPBOARD_SERVICE);
        // Share copies the category, text and author, separated by blank lines, to the clipboard.
        assertEquals("Amor\n\nTe amo mais a cada amanhecer.\n\nAutor desconhecido", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        post.findViewById(R.id.bt_audio).performClick();
        Intent voice = app.getNextStartedActivity();
        assertEquals(ActivityVisualizarAudioTexto.class.getName(), voice.getComponent().getClassName());
        assertEquals(109, voice.getIntExtra("idMidia", 0));
        ((ViewGroup) post.findViewById(R.id.item_card_grup_chips_chaves)).getChildAt(0).performClick();
        assertEquals("1", app.getNextStartedActivity().getStringExtra("idChave"));
        post.findViewById(R.id.bt_whats).performClick();
        // The image share is started only after some background work, hence the wait before
        // reading it.
        waitFor(() -> app.peekNextStartedActivity() != null);
        Intent share = app.getNextStartedActivity();
        assertEquals("image/*", share.getType());
        assertTrue(share.hasExtra(Intent.EXTRA_STREAM));
        post.findViewById(R.id.bt_salvar).performClick();
        // Saving inserts an image into MediaStore named IMG_ followed by the post id; the wait
        // covers the asynchronous insert.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements().stream()
                .anyMatch(i -> "IMG_109".equals(i.getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME))));

        View template = page(position(1301));
        // Template posts hide the plain share button.
        assertEquals(View.GONE, template.findViewById(R.id.bt_share).getVisibility());
        template.findViewById(R.id.bt_categoria_mensagem).performClick();
        // The editor is started after background work, so the test waits for the intent.
        waitFor(() -> app.peekNextStartedActivity() != null);
        Intent editor = app.getNextStartedActivity();
        assertEquals(ActivityTemplateUser.class.getName(), editor.getComponent().getClassName());
        assertEquals(1301, editor.getIntExtra("idMidia", 0));
    }
}
