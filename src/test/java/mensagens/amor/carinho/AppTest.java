package mensagens.amor.carinho;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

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

    /** Each test is a new process: the next test's Aplicacao sets Utilidades up again (remote config, base URL). */
    @After
    public void endProcess() throws Exception {
        Field appContext = Utilidades.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        appContext.set(null, null);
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
}
