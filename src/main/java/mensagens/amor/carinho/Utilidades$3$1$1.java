/*
 * Background task that saves the shared image to the device gallery after the rewarded ad. When
 * storage permission is missing it only requests it and saves nothing. Otherwise, on Android Q and
 * later, it inserts a MediaStore image row named IMG_ plus the id under Pictures/ plus the image
 * folder's name and compresses the bitmap into it as JPEG at quality 100. Older versions move the
 * temp file to img_<id>.jpg in the image folder and scan it. Success posts a toast to the main
 * thread and logs a download share event; an IOException posts an error toast, and other
 * exceptions are only recorded.
 */
package mensagens.amor.carinho;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

class Utilidades$3$1$1 implements Runnable {
	Utilidades$3$1 parent;
      	Activity activity;
	File file;
	int fileId;
	Bitmap bitmap;
	ApplicationExecutors executors;
	 Utilidades$3$1$1(Utilidades$3$1 parent,File file,Activity activity,int fileId,Bitmap bitmap,ApplicationExecutors executors)
	 {
		 this.parent = parent;
		 this.file = file;
		 this.activity = activity;
		 this.fileId = fileId;
		 this.bitmap = bitmap;
		 this.executors = executors;
	 }

    @Override
    public void run() {
        try {

            if (file.exists()) {
				if(!Utilidades.hasStoragePermission()) 
				{
					// This request is made from the background executor, unlike the video and GIF
					// paths, which post it to the main thread.
					Utilidades.requestStoragePermission(activity, 0);
				}
				else
				{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentResolver resolver = Utilidades.getContext().getContentResolver();

                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "IMG_" + fileId);
                    String tmType = "image/jpeg";
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, tmType);
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/" + Utilidades.getImageFolder().getName());

                    Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    try (OutputStream fos = resolver.openOutputStream(uri)) {
                        // The saved bytes come from compressing the bitmap again, not from copying
                        // the temp JPEG already on disk.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                    }

                } else {
                    File wallpaperDirectory = Utilidades.getImageFolder();

                    File newFile = new File(wallpaperDirectory.getPath(),
                            "/img_" + Long.toString(fileId) + ".jpg");

                    // The scan runs whatever renameTo returns.
                    file.renameTo(newFile);

                    Utilidades.scanFile(Utilidades.getContext(), newFile);
                }
				
						executors.getMainThreadExecutor().execute(()->{
			Toasty.normal(Utilidades.getContext(),R.string.app_downloadImagewithsucess,Toast.LENGTH_SHORT).show();
});
        Analytics.logEventWithParam("compartilhou", "rede_social", "download");

					}		
			}
        } catch (IOException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            executors.getMainThreadExecutor().execute(()->{
                Toasty.normal(Utilidades.getContext(), R.string.ops_aconteceu_erro, Toast.LENGTH_SHORT).show();
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }


    }
}
