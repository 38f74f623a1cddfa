/*
 * Keeps a 50 MiB disk cache for remote media and uses it both for playback and for downloading
 * whole files. The constructor creates the shared static cache, which createMediaSourceFactory and
 * each DownloadTask read, so an instance must be built before either is used. downloadFile runs a
 * DownloadTask on a fresh single-thread executor. The task reads the Uri through the cache into a
 * temporary file and stores it in a one-element array. DownloadReport is then posted to the main
 * looper and passes that file, or null after a caught failure, to the listener.
 */
package mensagens.amor.carinho;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.media3.common.util.UnstableApi;
import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.FileDataSource;
import androidx.media3.datasource.TransferListener;
import androidx.media3.datasource.cache.CacheDataSink;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSourceFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@UnstableApi
public class VideoCacheExoPlayer {
    /**
     * The cache is static and replaced on each construction, so the static methods always see the
     * most recently built instance's cache.
     */
    private static SimpleCache cache;

    public VideoCacheExoPlayer() {
        // 52428800 bytes is 50 × 1024 × 1024, the eviction limit: once the videos folder under the
        // cache path exceeds it, the least recently used entries are removed first. The cache
        // index is kept in a StandaloneDatabaseProvider database.
        cache = new SimpleCache(new File(Utilidades.getCachePath() + "/videos/"), new LeastRecentlyUsedCacheEvictor(52428800), new StandaloneDatabaseProvider(Utilidades.getContext()));
    }

    static SimpleCache getCache() {
        return cache;
    }

    /**
     * Passes the downloaded file, or null, to the caller's listener unchanged.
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
        // Each call gets its own executor; shutdown right after submitting lets the queued task
        // finish, and the thread then ends.
        ExecutorService mExecutor = Executors.newSingleThreadExecutor();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // A one-element array lets the worker hand its result to DownloadReport; it stays null
        // unless the copy completes.
        final File[] files = {null};
        Log.i("adaaa_", "a");
        mExecutor.execute(new DownloadTask(uri, files, mainHandler, prepared));
        mExecutor.shutdown();
    }

    public static MediaSourceFactory createMediaSourceFactory() {
        // Playback reads go through the shared cache and fall back to HTTP, following redirects
        // between http and https; FLAG_IGNORE_CACHE_ON_ERROR bypasses the cache after a cache
        // error.
        DefaultHttpDataSource.Factory dataSourceUpstreamFactory = new DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true).setUserAgent("video_download_mensagens_amor_carinho");
        CacheDataSource.Factory dataSourceFactory = new CacheDataSource.Factory().setCache(cache).setUpstreamDataSourceFactory(dataSourceUpstreamFactory).setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
        return new DefaultMediaSourceFactory(dataSourceFactory);
    }

    /**
     * Callback that receives the downloaded file, or null when the download failed; through
     * downloadFile it runs on the main thread.
     */
    public interface ListenerFilePrepared {
        void onFilePrepared(File file);
    }

    static class DownloadTask implements Runnable {
        final Uri uri;
        final File[] files;
        final Handler handler;
        final VideoCacheExoPlayer.ListenerFilePrepared prepared;

        DownloadTask(Uri uri, File[] files, Handler handler, VideoCacheExoPlayer.ListenerFilePrepared prepared) {
            this.uri = uri;
            this.files = files;
            this.handler = handler;
            this.prepared = prepared;
        }

        // Downloads the media through the cache into a temporary file, then reports it on the handler's thread
        public void run() {
            Log.i("adaaa_", "b");
            // Reads come from the cache when the data is present and from HTTP otherwise, and
            // network data is written back to the cache in 20480-byte (20 KiB) fragments; flags 0
            // and the empty listeners add no extra behaviour.
            CacheDataSource dataSource = new CacheDataSource(
                    VideoCacheExoPlayer.getCache(),
                    new DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true).setUserAgent("video_download_mensagens_amor_carinho").createDataSource(),
                    new FileDataSource(),
                    new CacheDataSink(VideoCacheExoPlayer.getCache(), 20480),
                    0,
                    new CacheDataSource.EventListener() {
                        public void onCachedBytesRead(long cacheSizeBytes, long cachedBytesRead) {
                        }

                        public void onCacheIgnored(int reason) {
                        }
                    }
            );
            dataSource.addTransferListener(new TransferListener() {
                public void onBytesTransferred(DataSource dataSource, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
                }

                public void onTransferInitializing(DataSource dataSource, DataSpec dataSpec, boolean isNetwork) {
                }

                public void onTransferStart(DataSource dataSource, DataSpec dataSpec, boolean isNetwork) {
                }

                public void onTransferEnd(DataSource dataSource, DataSpec dataSpec, boolean isNetwork) {
                }
            });
            // Temporary files go in a folder under the cache path named by
            // Confs.getTempShareImageName(), which is created if it is missing.
            File folderVideoTemp = new File(Utilidades.getCachePath() + File.separator + Confs.getTempShareImageName());
            if (!folderVideoTemp.exists()) {
                folderVideoTemp.mkdirs();
            }
            StringBuilder sb = new StringBuilder();
            sb.append("video");
            sb.append("_");
            sb.append(new Date().getTime());
            sb.append(".");
            // The name is video_, the current time in milliseconds, a dot and the extension of the
            // Uri path, so a time of 123456 gives video_123456.mp4; the audio flow renames the
            // file when its extension is not mp3.
            sb.append(Utilidades.getFileExtension(uri.getEncodedPath()));
            File file = new File(folderVideoTemp, sb.toString());
            Log.i("FILESAVE2VE2", file.getAbsolutePath());
            file.deleteOnExit();
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                    // open starts the transfer for the whole resource; reads then fill the 1 KiB
                    // buffer until read returns -1 at end of input.
                    dataSource.open(new DataSpec(uri));
                    byte[] data = new byte[1024];
                    int bytesRead = 0;
                    while (bytesRead != -1) {
                        bytesRead = dataSource.read(data, 0, data.length);
                        if (bytesRead != -1) {
                            fileOutputStream.write(data, 0, bytesRead);
                        }
                    }
                    dataSource.close();
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    // files[0] is set only after the full copy and close, so a failed download
                    // reports null.
                    files[0] = file;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e2) {
                    e2.printStackTrace();
                } finally {
                    try {
                        dataSource.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                    try {
                        fileOutputStream.close();
                    } catch (IOException e4) {
                        e4.printStackTrace();
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // The report is posted after a completed download and also after a caught failure, so
            // in both cases the listener hears back on the main thread.
            handler.post(new DownloadReport(this));
        }
    }

    static class DownloadReport implements Runnable {
        final DownloadTask outer;

        DownloadReport(DownloadTask outer) {
            this.outer = outer;
        }

        public void run() {
            // Runs on the main looper and hands whatever the worker stored in files[0] to the
            // listener.
            outer.prepared.onFilePrepared(outer.files[0]);
        }
    }
}
