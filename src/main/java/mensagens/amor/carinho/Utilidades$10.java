/*
 * Listener for a cached video file becoming ready. It first dismisses the progress dialog if the
 * activity is still alive. For an existing file it then builds a FileProvider uri under the
 * package's .fileprovider authority and shows a rewarded ad whose completion callback performs the
 * share or save. A null file ends here with no message, while a file that does not exist shows a
 * download-error toast.
 */
package mensagens.amor.carinho;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import es.dmoral.toasty.Toasty;

import java.io.File;

class Utilidades$10 implements VideoCacheExoPlayer.ListenerFilePrepared {
	Activity activity;
	ProgressDialog progressDialog;
	int type;
	ApplicationExecutors executors;
	int id;
	 Utilidades$10(ProgressDialog progressDialog,Activity activity,int type,ApplicationExecutors executors,int id)
	 {
		 this.progressDialog = progressDialog;
		 this.activity = activity;
		 this.type = type;
		 this.executors = executors;
		 this.id = id;
	 }

    @Override
    public void onFilePrepared(final File file) {
        if (activity != null && !activity.isFinishing()) {
            Utilidades.dismissSafely(progressDialog);
        }

        if (file != null) {
            if (file.exists()) {
                Uri uri = FileProvider.getUriForFile(Utilidades.getContext(), Utilidades.getContext().getPackageName() + ".fileprovider", file);
                Anuncios.showRewardedVideo(activity, new Utilidades$10$1(this,file,uri));
                } else {
                Toasty.normal(Utilidades.getContext(), R.string.app_downloadVideoerror, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
