/*
 * Copies a downloaded video into shared storage on a background thread, then posts the saved-video
 * toast. On Android 10 and later it inserts a MediaStore video entry named after the item id and
 * streams the file into it; on older versions it copies the file into the video folder and scans
 * it.
 */
package mensagens.amor.carinho;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.OutputStream;

class Utilidades$7$1$2 implements Runnable {
    final Utilidades$7$1 outer;

    Utilidades$7$1$2(Utilidades$7$1 outer) {
        this.outer = outer;
    }

    public void run() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                ContentResolver resolver = Utilidades.getContext().getContentResolver();
                ContentValues values = new ContentValues();
                StringBuilder displayName = new StringBuilder();
                displayName.append("VIDEO_");
                // With id 42 the requested display name is VIDEO_42, saved as video/mp4 under
                // Movies/ plus the video folder's name, so saving the same id twice asks for the
                // same name.
                displayName.append(outer.outer.id);
                values.put("_display_name", displayName.toString());
                values.put("mime_type", "video/mp4");
                StringBuilder relativePath = new StringBuilder();
                relativePath.append("Movies/");
                relativePath.append(Utilidades.getVideoFolder().getName());
                values.put("relative_path", relativePath.toString());
                Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                try (OutputStream output = resolver.openOutputStream(uri);
                     FileInputStream in = new FileInputStream(outer.file)) {
                    // The copy uses 8 KiB chunks; read returns -1 at end of file, which ends the
                    // loop, and try-with-resources closes both streams.
                    byte[] buf = new byte[8192];
                    while (true) {
                        int bytesRead = in.read(buf);
                        if (bytesRead <= 0) {
                            break;
                        }
                        output.write(buf, 0, bytesRead);
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            } catch (Exception ex) {
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.recordException(ex);
                return;
            }
        } else {
            File videoFolder = Utilidades.getVideoFolder();
            StringBuilder fileName = new StringBuilder();
            fileName.append("/video_");
            fileName.append(Long.toString(outer.outer.id));
            fileName.append(".mp4");
            // Before Android 10 the name is video_ plus the id plus .mp4, so id 42 gives
            // video_42.mp4; copyFile leaves the source in place and scanFile makes the copy
            // visible to the gallery.
            File savedFile = new File(videoFolder.getPath(), fileName.toString());
            Utilidades.copyFile(outer.file, savedFile);
            Utilidades.scanFile(Utilidades.getContext(), savedFile);
        }
        // The completion toast is posted on both branches, but not after a caught failure.
        outer.outer.executors.getMainThreadExecutor().execute(new Utilidades$7$1$2$1(this));
    }
}
