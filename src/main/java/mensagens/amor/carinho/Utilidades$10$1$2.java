/*
 * Background task that copies the prepared video file into shared storage and then posts a success
 * toast to the main thread. On Android Q and later it inserts a MediaStore video row named GIF_
 * plus the owner id, typed video/mp4, under Movies/ plus the video folder's name, and streams the
 * file into that row's output stream. Older versions copy the file to gif_<id>.mp4 in the GIF
 * folder and ask Utilidades to scan it. Either I/O exception in the Q branch returns early, so the
 * toast is posted only after a copy that did not throw.
 */
package mensagens.amor.carinho;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

class Utilidades$10$1$2 implements Runnable {
	 Utilidades$10$1 parent;
	 Utilidades$10$1$2(Utilidades$10$1 parent)
	 {
		 this.parent = parent;
	 }

    @Override
    public void run() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = Utilidades.getContext().getContentResolver();

            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "GIF_" + parent.owner.id);
            String tmType = "video/mp4";
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, tmType);
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "Movies/" + Utilidades.getVideoFolder().getName());

            Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
            try (OutputStream fos = resolver.openOutputStream(uri)) {
                try (FileInputStream fis = new FileInputStream(parent.file)) {
                    byte[] buffer = new byte[8192];
                    int len = 0;
                    // Copies in 8192-byte chunks until read returns -1 at end of file; a
                    // 20,000-byte video takes reads of 8192, 8192 and 3616 bytes.
                    while ((len = fis.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                    fis.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

        } else {
            File wallpaperDirectory = Utilidades.getGifFolder();

            File newFile = new File(wallpaperDirectory.getPath(),
                    "/gif_" + Long.toString(parent.owner.id) + ".mp4");

            Utilidades.copyFile(parent.file, newFile);

            Utilidades.scanFile(Utilidades.getContext(), newFile);
        }

        // This run executes on the background executor, so the success toast is handed back to the
        // owner's main-thread executor.
        parent.owner.executors.getMainThreadExecutor().execute(new Utilidades$10$1$2$1(this));
    }
}
