/*
 * Background task that saves the temporary GIF into shared storage and then posts the success
 * toast to the main thread. On Android Q and later it inserts a MediaStore image row named GIF_
 * plus the id, using the MIME type MimeTypeMap gives for the gif extension, under Pictures/ plus
 * the GIF folder's name, and streams the file into it. Older versions copy the file to
 * gif_<id>.gif in the GIF folder and scan it. Any exception in the Q branch returns before the
 * toast: FileNotFoundException is only printed, and every other exception is recorded to
 * Crashlytics.
 */
package mensagens.amor.carinho;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.OutputStream;

class Utilidades$11$1$2 implements Runnable {
	Utilidades$11$1 parent;
	Utilidades$11$1$2(Utilidades$11$1 parent)
	 {
		 this.parent = parent;
	 }

    @Override
    public void run() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                ContentResolver resolver = Utilidades.getContext().getContentResolver();

                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "GIF_" + parent.owner.id);
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String tmType = mime.getMimeTypeFromExtension("gif");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, tmType);
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/" + Utilidades.getGifFolder().getName());

                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                OutputStream fos = resolver.openOutputStream(uri);
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(parent.file);
                    byte[] buffer = new byte[8192];
                    int len = 0;
                    // Copies 8192 bytes per read until read returns -1 at end of file.
                    while ((len = fis.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                    fis.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                } finally {
                    if (fos != null) fos.close();
                    if (fis != null) fis.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return;
            }

        } else {
            File wallpaperDirectory = Utilidades.getGifFolder();

            File newFile = new File(wallpaperDirectory.getPath(),
                    "/gif_" + Long.toString(parent.owner.id) + ".gif");

            Utilidades.copyFile(parent.file, newFile);

            Utilidades.scanFile(Utilidades.getContext(), newFile);
        }

        // The executors come from the parent callback, which received them from the GIF
        // subscriber, rather than from an owner field.
        parent.executors.getMainThreadExecutor().execute(new Utilidades$11$1$2$1(this));
    }
}
