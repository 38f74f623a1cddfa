package mensagens.amor.carinho;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import mensagens.amor.carinho.server.ContentServer;

/** Base of the app's tests: the content server stand-in on a free port, the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    protected static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ContentServer();
        System.setProperty("remoteconfig.base_url", server.start(0));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Robolectric makes a new Application for each test in one JVM: the app's process-wide state
     * is left as a new process has it, so that the next Application starts the app afresh.
     */
    @After
    public void endProcess() throws Exception {
        for (String name : new String[] {"appContext", "favoritesDb", "recommendDb", "askReviewShown"}) {
            Field field = Utilidades.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? false : null);
        }
        Confs.cachePath = null;
        Confs.storagePath = null;
        Confs.adsEnabled = true;
        if (VideoCacheExoPlayer.getCache() != null) VideoCacheExoPlayer.getCache().release();
        Confs.shownPromoIds.clear();
        // FileProvider keeps the folders of its paths, which are new for each test.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive from other threads). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Starts the app as Android does: the launcher ActivitySplash, then the screen it starts. */
    protected static ActivityPrincipal startApp(Intent launch) {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityPrincipal.class, next).setup().get();
    }

    /** The first row of the main screen's feed that the condition accepts, scrolled into view. */
    protected static RecyclerView.ViewHolder feedRow(ActivityPrincipal main, Predicate<RecyclerView.ViewHolder> condition)
            throws InterruptedException {
        RecyclerView feed = main.findViewById(R.id.lista);
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 3);
        for (int p = 0; p < feed.getAdapter().getItemCount(); p++) {
            feed.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder row = feed.findViewHolderForAdapterPosition(p);
            if (row != null && condition.test(row)) return row;
        }
        throw new AssertionError("no such row");
    }

    /** The ids of the media rows a list shows (ad and loading rows left out). */
    protected static List<Integer> ids(RecyclerView list) {
        List<Integer> ids = new ArrayList<>();
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            int type = list.getAdapter().getItemViewType(p);
            if (type != 5 && type != 6 && type != -1) ids.add((int) list.getAdapter().getItemId(p));
        }
        return ids;
    }

    protected static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }
}
