/*
 * Prepares an image file for sharing and starts the ad-gated share. run turns the file into a
 * FileProvider content Uri under the package's .fileprovider authority, then hands control to the
 * main-thread executor to show an interstitial. When the ad flow reports back, shareAfterAd
 * chooses by type: save to the gallery in the background, send straight to WhatsApp, or open the
 * general share list with code 13 and the QuoteTemplate share kind.
 */
package mensagens.amor.carinho;

import android.app.Activity;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

class Utilidades$4 implements Runnable {
    final File file;
    final ApplicationExecutors executors;
    final Activity activity;
    final int type;
    final int id;

    Utilidades$4(File file, ApplicationExecutors appExecutors, Activity activity, int type, int id) {
        this.file = file;
        this.executors = appExecutors;
        this.activity = activity;
        this.type = type;
        this.id = id;
    }

    // type 3 saves the image to the gallery; type 0 shares straight to WhatsApp when it is installed
    private void shareAfterAd(int type, ApplicationExecutors appExecutors, File file, Activity activity, Uri uri, int id, boolean completed) {
        if (type == 3) {
            appExecutors.getBackgroundExecutor().execute(new Utilidades$4$1(this, file, activity, appExecutors));
        } else if (type == 0 & Utilidades.isWhatsAppInstalled()) {
            AppShare appShare = new AppShare("com.whatsapp", "android.intent.action.SEND", "Whatsapp", R.drawable.whatsapp, "whatsapp");
            Utilidades.shareMediaTypedDefault(appShare, activity, uri, "image/*", "", id, completed, 13, Utilidades.TipoShare.QuoteTemplate);
        } else {
            Utilidades.shareWithListener(activity, id, 13, "image/*", uri, "", completed, 13, Utilidades.TipoShare.QuoteTemplate, new Utilidades$4$2(this));
        }
    }

    private void showAdThenShare(Activity activity, int type, ApplicationExecutors appExecutors, File file, Uri uri, int id) {
        // The completed flag from the ad callback is passed on unchanged to whichever share call
        // is made.
        Anuncios.showInterstitialOnce(activity, completed -> shareAfterAd(type, appExecutors, file, activity, uri, id, completed));
    }

    public void run() {
        android.net.Uri uri = FileProvider.getUriForFile(Utilidades.getContext(), Utilidades.getContext().getPackageName() + ".fileprovider", this.file);
        this.executors.getMainThreadExecutor().execute(() -> showAdThenShare(this.activity, this.type, this.executors, this.file, uri, this.id));
    }

}
