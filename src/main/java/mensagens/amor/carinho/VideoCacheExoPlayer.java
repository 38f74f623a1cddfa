package mensagens.amor.carinho;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.media3.common.util.UnstableApi;
import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSourceFactory;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@UnstableApi
public class VideoCacheExoPlayer {
    private static SimpleCache cache;

    public VideoCacheExoPlayer() {
        // Replaces the static cache on every construction. SimpleCache allows one instance per
        // folder, so construct this once per process. LRU eviction starts at 52428800 bytes (50 ×
        // 1024 × 1024 = 50 MB).
        cache = new SimpleCache(new File(Utilidades.getCachePath() + "/videos/"), new LeastRecentlyUsedCacheEvictor(52428800), new StandaloneDatabaseProvider(Utilidades.getContext()));
    }

    /**
     * Stays null until the constructor has run once.
     */
    static SimpleCache getCache() {
        return cache;
    }

    /**
     * The listener receives the file on the main thread, or null if the download failed.
     */
    public static void fetchFile(Uri uri, ListenerFilePrepared listener) {
        downloadFile(uri, new ListenerFilePrepared() {
            @Override
            public void onFilePrepared(File file) {
                listener.onFilePrepared(file);
            }
        });
    }

    public static void downloadFile(Uri uri, ListenerFilePrepared prepared) {
        // Each call creates its own single-thread executor for one download.
        ExecutorService mExecutor = Executors.newSingleThreadExecutor();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // One-element array so the background task can hand its result to the main-thread
        // callback.
        final File[] files = {null};
        Log.i("adaaa_", "a");
        mExecutor.execute(new VideoCacheExoPlayer$2(uri, files, mainHandler, prepared));
        mExecutor.shutdown();
    }

    public static MediaSourceFactory createMediaSourceFactory() {
        DefaultHttpDataSource.Factory dataSourceUpstreamFactory = new DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true).setUserAgent("video_download_mensagens_amor_carinho");
        // Reads are served from the shared cache, falling back to HTTP.
        CacheDataSource.Factory dataSourceFactory = new CacheDataSource.Factory().setCache(cache).setUpstreamDataSourceFactory(dataSourceUpstreamFactory).setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
        return new DefaultMediaSourceFactory(dataSourceFactory);
    }

    public interface ListenerFilePrepared {
        void onFilePrepared(File file);
    }
}
