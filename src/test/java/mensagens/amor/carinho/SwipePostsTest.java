package mensagens.amor.carinho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mensagens.amor.carinho.swipeposts.ActivitySwipePosts;
import mensagens.amor.carinho.swipeposts.AdapterSwipePosts;

/**
 * The swipe screen, opened by tapping an image row of the feed. Videos: no decoder under
 * Robolectric, so a playing video is the player's state (its file fetched through the cache,
 * ready, asked to play).
 */
public class SwipePostsTest extends AppTest {

    private ActivityController<ActivitySwipePosts> screen;
    private ViewPager2 pager;
    private AdapterSwipePosts adapter;

    private void openFromFeed() throws Exception {
        ActivityPrincipal main = startApp(new Intent(Intent.ACTION_MAIN));
        feedRow(main, row -> row.getItemViewType() == 1).itemView.findViewById(R.id.imagem).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        screen = Robolectric.buildActivity(ActivitySwipePosts.class, open).setup();
        pager = screen.get().findViewById(R.id.pager);
        adapter = (AdapterSwipePosts) pager.getAdapter();
        waitFor(() -> loaded() && adapter.getItemCount() > 1);
    }

    private boolean loaded() {
        return posts().stream().noneMatch(m -> m.getTipo() == -1);
    }

    private List<Midia> posts() {
        List<Midia> posts = new ArrayList<>();
        for (Object m : adapter.getMidias()) posts.add((Midia) m);
        return posts;
    }

    private View page(int position) throws InterruptedException {
        pager.setCurrentItem(position, false);
        waitFor(this::loaded);
        return ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void swipingShowsTheNextPostsInOrder() throws Exception {
        int before = server.received("json_posts_swipe.php").size();
        openFromFeed();
        for (int p = 1; p < adapter.getItemCount(); p++) page(p);

        List<Integer> ids = new ArrayList<>();
        for (Midia m : posts()) if (m.getId() != 0) ids.add(m.getId());
        // The key "amor" (1) of the tapped image 101: its images, videos, GIFs and templates in the server's order.
        assertEquals(List.of(101, 201, 801, 1301, 109, 209, 809, 1309, 117, 217, 817, 1317), ids);
        List<Map<String, String>> asked = server.received("json_posts_swipe.php");
        assertEquals(before + 2, asked.size());
        assertEquals("1", asked.get(before + 1).get("idChave"));
        assertEquals("101,201,801,1301,109,209,809", asked.get(before + 1).get("loadedPosts"));
    }

    @Test
    public void videoPlaysFromTheCacheAndItsPlayerIsReleased() throws Exception {
        openFromFeed();
        ViewGroup frame = page(1).findViewById(R.id.frm_video);
        ExoPlayer player = (ExoPlayer) ((PlayerView) frame.getChildAt(0)).getPlayer();
        String video = posts().get(1).getVideoUrl();
        waitFor(() -> player.getPlaybackState() == Player.STATE_READY
                && VideoCacheExoPlayer.getCache().getKeys().contains(video));
        assertEquals(video, player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue(player.getPlayWhenReady());

        page(5);
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        screen.pause().stop().destroy();
        assertTrue(player.isReleased());
    }
}
