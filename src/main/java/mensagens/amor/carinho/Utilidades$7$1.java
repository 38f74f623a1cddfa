/*
 * Continues a video action after the rewarded ad finishes, using the prepared file and its content
 * Uri. A save request (type 3) checks the file and storage permission, then either saves in the
 * background or asks for permission on the main thread. Other types share to WhatsApp directly for
 * type 0 when it is installed, and otherwise through the general share list, both with code 2.
 */
package mensagens.amor.carinho;

import android.net.Uri;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import java.io.File;

class Utilidades$7$1 implements Anuncios.OnIntersticialCompleted {
    final Utilidades$7 outer;
    final File file;
    final Uri uri;

    Utilidades$7$1(Utilidades$7 outer, File file, Uri uri) {
        this.outer = outer;
        this.file = file;
        this.uri = uri;
    }

    public void onCompleted(boolean completed) {
        boolean whatsappType = false;
        // type 3 saves the video to the gallery
        if (outer.type == 3) {
            if (file.exists()) {
                if (Utilidades.hasStoragePermission()) {
                    outer.executors.getBackgroundExecutor().execute(new Utilidades$7$1$2(this));
                    return;
                }
                outer.executors.getMainThreadExecutor().execute(new Utilidades$7$1$1(this));
                return;
            }
            // Reached when the prepared file no longer exists, so neither a save nor a permission
            // request happens.
            Toasty.normal(Utilidades.getContext(), R.string.arquivo_indisponivel, Toast.LENGTH_SHORT).show();
            return;
        }
        if (outer.type == 0) {
            whatsappType = true;
        }
        if (Utilidades.isWhatsAppInstalled() & whatsappType) {
            AppShare appShare = new AppShare("com.whatsapp", "android.intent.action.SEND", "Whatsapp", R.drawable.whatsapp, "whatsapp");
            Utilidades.shareMediaDefault(appShare, outer.activity, this.uri, "video/*", "", outer.id, completed, 2);
            return;
        }
        Utilidades.shareWithListener(outer.activity, outer.id, 2, "video/*", this.uri, "", completed, 2, new Utilidades$7$1$3(this));
    }
}
