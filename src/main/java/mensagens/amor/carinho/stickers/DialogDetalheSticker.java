/*
 * A cancelable dialog that shows one sticker in a Fresco drawee; onCreate inflates the layout, and
 * bindSticker then points that drawee at the sticker's URI.
 */
package mensagens.amor.carinho.stickers;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import mensagens.amor.carinho.R;

/**
 * Shows one sticker large. bindSticker is called after show(), once the view exists.
 */
public class DialogDetalheSticker extends Dialog {

    public DialogDetalheSticker(Activity activity) {
        super(activity);
    }

    public void setActivity(Activity activity) {
        setOwnerActivity(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_detalhe_sticker);
        setCanceledOnTouchOutside(true);
    }

    /**
     * emojis, when given, describe the image; animated stickers play.
     */
    public void bindSticker(Uri uri, String emojis, boolean animated) {
        // Returns null until onCreate has set the layout, and the next line would then throw.
        SimpleDraweeView image = findViewById(R.id.sticker_detalhe);
        image.setContentDescription(emojis);
        // Each call builds a new controller, so binding the same dialog again replaces the image
        // shown.
        image.setController(Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(animated).build());
    }
}
