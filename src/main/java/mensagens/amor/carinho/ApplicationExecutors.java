/*
 * Pairs a single background thread, which runs submitted tasks one at a time in submission order,
 * with an executor that posts tasks to the main looper. Each instance creates its own background
 * thread.
 */
package mensagens.amor.carinho;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ApplicationExecutors {

    private final Executor backgroundExecutor = Executors.newSingleThreadExecutor();
    private final Executor mainThreadExecutor = new MainThreadExecutor();

    public Executor getBackgroundExecutor() {
        return backgroundExecutor;
    }

    public Executor getMainThreadExecutor() {
        return mainThreadExecutor;
    }

    private static class MainThreadExecutor implements Executor {

        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // post only enqueues the task, so it never runs inline, even when execute is called on
            // the main thread.
            mainHandler.post(command);
        }
    }
}
