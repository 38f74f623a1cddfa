/*
 * Handles a finished audio download. It closes the progress dialog unless the activity is
 * finishing, checks the file and forces an .mp3 extension. It then shows a rewarded ad, after
 * which Utilidades$8$1 shares the content Uri. A null file stops the flow silently, and a missing
 * one shows the download-failed toast.
 */
package mensagens.amor.carinho;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import es.dmoral.toasty.Toasty;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

class Utilidades$8 implements VideoCacheExoPlayer.ListenerFilePrepared {
    final ProgressDialog progressDialog;
    final Activity activity;
    final int type;
    final int id;
    final int shareCode;

    Utilidades$8(ProgressDialog progressDialog, Activity activity, int type, int id, int shareCode) {
        this.progressDialog = progressDialog;
        this.activity = activity;
        this.type = type;
        this.id = id;
        this.shareCode = shareCode;
    }

    public void onFilePrepared(File file) {
        Dialog dialog = this.progressDialog;
        if (this.activity != null && !this.activity.isFinishing()) {
            Utilidades.dismissSafely(dialog);
        }
        if (file != null) {
            if (!file.exists()) {
                Toasty.normal(Utilidades.getContext(), R.string.falha_download, Toast.LENGTH_SHORT).show();
                return;
            }
            // A non-mp3 file is renamed to the same base name with .mp3 in the same folder, so
            // video_123.m4a becomes video_123.mp3; the Uri is then built from the new path.
            if (!Utilidades.getFileExtension(file.getAbsolutePath()).equals("mp3")) {
                File destinationMp3 = new File(FilenameUtils.getFullPath(file.getAbsolutePath()), FilenameUtils.getBaseName(file.getAbsolutePath()) + ".mp3");
                file.renameTo(destinationMp3);
                file = destinationMp3;
            }
            Uri uri = FileProvider.getUriForFile(Utilidades.getContext(), Utilidades.getContext().getPackageName() + ".fileprovider", file);
            Anuncios.showRewardedVideo(this.activity, new Utilidades$8$1(this, uri));
        }
    }

}
