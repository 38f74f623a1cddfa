/*
 * Runs after the rewarded ad for an audio share. It sends straight to WhatsApp for type 0 when
 * WhatsApp is installed, and otherwise opens the general share list, passing the stored shareCode
 * in both code positions.
 */
package mensagens.amor.carinho;

import android.net.Uri;

class Utilidades$8$1 implements Anuncios.OnIntersticialCompleted {
    final Utilidades$8 outer;
    final Uri uri;

    Utilidades$8$1(Utilidades$8 outer, Uri uri) {
        this.outer = outer;
        this.uri = uri;
    }

    public void onCompleted(boolean completed) {
        if (outer.type == 0 & Utilidades.isWhatsAppInstalled()) {
            AppShare appShare = new AppShare("com.whatsapp", "android.intent.action.SEND", "Whatsapp", R.drawable.whatsapp, "whatsapp");
            Utilidades.shareMediaDefault(appShare, outer.activity, this.uri, "audio/*", "", outer.id, completed, outer.shareCode);
            return;
        }
        Utilidades.shareWithListener(outer.activity, outer.id, outer.shareCode, "audio/*", this.uri, "", completed, outer.shareCode, new Utilidades$8$1$1(this));
    }
}
