/*
 * Receives the result of a video download and moves on to the rewarded ad. It first closes the
 * progress dialog, but only while the dialog is showing and its activity is not finishing. A null
 * file ends the flow without a message, and a file that no longer exists shows the download-failed
 * toast. An existing file is turned into a FileProvider content Uri and handed to Utilidades$7$1
 * along with the ad.
 */
package mensagens.amor.carinho;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import es.dmoral.toasty.Toasty;

import java.io.File;

class Utilidades$7 implements VideoCacheExoPlayer.ListenerFilePrepared {
    final ProgressDialog progressDialog;
    final Activity activity;
    final int type;
    final ApplicationExecutors executors;
    final int id;

    Utilidades$7(ProgressDialog progressDialog, Activity activity, int type, ApplicationExecutors appExecutors, int id) {
        this.progressDialog = progressDialog;
        this.activity = activity;
        this.type = type;
        this.executors = appExecutors;
        this.id = id;
    }

    public void onFilePrepared(File file) {
        Dialog dialog = this.progressDialog;
        if (dialog != null && dialog.isShowing()) {
            Activity activity = this.activity;
            if (activity != null && !activity.isFinishing()) {
                try {
                    this.progressDialog.dismiss();
                } catch (Exception e) {
                    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                    crashlytics.recordException(e);
                }
            }
        }
        if (file != null) {
            if (!file.exists()) {
                Toasty.normal(Utilidades.getContext(), R.string.falha_download, Toast.LENGTH_SHORT).show();
                return;
            }
            Uri uri = FileProvider.getUriForFile(Utilidades.getContext(), Utilidades.getContext().getPackageName() + ".fileprovider", file);
            Utilidades$7$1 onCompleted = new Utilidades$7$1(this, file, uri);
            Anuncios.showRewardedVideo(this.activity, onCompleted);
        }
    }

}
