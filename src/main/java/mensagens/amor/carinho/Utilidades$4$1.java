/*
 * Saves a shared image file to the device gallery on a background thread. run first checks that
 * the source file still exists and that storage permission is held, and asks for permission
 * instead of saving when it is not. On Android 10 and later the image is copied into a new
 * MediaStore entry; on older versions the file is moved into the app's image folder and scanned.
 * Only a completed save leads to the main-thread toast and the analytics event.
 */
package mensagens.amor.carinho;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import com.example.application.time.SystemClockUs;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.compress.utils.IOUtils;

class Utilidades$4$1 implements Runnable {
    final Utilidades$4 outer;
    final File file;
    final Activity activity;
    final ApplicationExecutors executors;

    Utilidades$4$1(Utilidades$4 outer, File file, Activity activity, ApplicationExecutors appExecutors) {
        this.outer = outer;
        this.file = file;
        this.activity = activity;
        this.executors = appExecutors;
    }

    /**
     * The toast is posted through the main-thread executor because run executes on the background
     * executor chosen by Utilidades$4, and a toast needs the UI thread.
     */
    private static void showSavedToast() {
        Toasty.normal(Utilidades.getContext(), R.string.imagem_salva, Toast.LENGTH_SHORT).show();
    }

    public void run() {
        try {
            // A missing source file ends the run silently, with no toast and no permission
            // request.
            if (this.file.exists()) {
                if (!Utilidades.hasStoragePermission()) {
                    // Without permission the save is dropped after the request with code 0;
                    // nothing here retries it, so the user has to start the save again.
                    Utilidades.requestStoragePermission(this.activity, 0);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ContentResolver resolver = Utilidades.getContext().getContentResolver();
                        ContentValues values = new ContentValues();
                        StringBuilder displayName = new StringBuilder();
                        displayName.append("IMG_");
                        SystemClockUs systemClockUs = new SystemClockUs();
                        displayName.append(systemClockUs.getTimeUs());
                        // The name is IMG_ followed by the getTimeUs value, so 1234567 gives
                        // IMG_1234567; relative_path puts the entry under Pictures/ and the image
                        // folder's name.
                        values.put("_display_name", displayName.toString());
                        values.put("mime_type", "image/jpeg");
                        StringBuilder relativePath = new StringBuilder();
                        relativePath.append("Pictures/");
                        relativePath.append(Utilidades.getImageFolder().getName());
                        values.put("relative_path", relativePath.toString());
                        android.net.Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        // The source bytes are copied into the new gallery entry, and
                        // try-with-resources closes both streams even if the copy throws.
                        try (OutputStream stream = resolver.openOutputStream(uri);
                             InputStream input = Utilidades.getContext().getContentResolver().openInputStream(Uri.fromFile(this.file))) {
                            IOUtils.copy(input, stream);
                        }
                    } else {
                        File imageFolder = Utilidades.getImageFolder();
                        StringBuilder fileName = new StringBuilder();
                        fileName.append("/img_");
                        SystemClockUs clock = new SystemClockUs();
                        fileName.append(clock.getTimeUs());
                        fileName.append(".jpg");
                        File savedFile = new File(imageFolder.getPath(), fileName.toString());
                        // renameTo moves rather than copies, so on success the source leaves its
                        // original path; scanFile then lets the gallery index the new file.
                        this.file.renameTo(savedFile);
                        Utilidades.scanFile(Utilidades.getContext(), savedFile);
                    }
                    this.executors.getMainThreadExecutor().execute(() -> showSavedToast());
                    Analytics.logEventWithParam("compartilhou", "rede_social", "download");
                }
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }
}
