/*
 * Backs the sticker grid on the pack details screen, with one cell per sticker in the given pack,
 * each an ImageView loaded from the pack's asset URI. Tapping a cell logs the sticker's file name
 * and shows an interstitial through the supplied activity. Only after that completes does it open
 * a DialogDetalheSticker bound to that sticker's image.
 */
package mensagens.amor.carinho.stickers;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import mensagens.amor.carinho.Analytics;
import mensagens.amor.carinho.Anuncios;
import mensagens.amor.carinho.R;

public class AdapterListaImagensPacote extends RecyclerView.Adapter<AdapterListaImagensPacote.ViewHolderListaImagensPacotePacote> {

    private final StickerPack stickerPack;
    /**
     * Needed by the interstitial and the detail dialog, which both take an Activity rather than
     * the view's context.
     */
    private final Activity activity;

    public AdapterListaImagensPacote(StickerPack aStickerPack, Activity aActivity) {
        stickerPack = aStickerPack;
        activity = aActivity;
    }

    @Override
    public AdapterListaImagensPacote.ViewHolderListaImagensPacotePacote onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.sticker_image_item, parent, false);
        return new AdapterListaImagensPacote.ViewHolderListaImagensPacotePacote(view);
    }

    @Override
    public void onBindViewHolder(final AdapterListaImagensPacote.ViewHolderListaImagensPacotePacote holder, final int position) {
        // Captured as final so the click listener refers to the sticker bound at this position.
        final Sticker item = stickerPack.getStickers().get(position);
        holder.image.setImageURI(StickerPackLoader.buildAssetUri(stickerPack.identifier, stickerPack.getStickers().get(position).imageFileName));
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logEventWithParam("clique", "abrir sticker",item.imageFileName);
                Anuncios.showInterstitial(activity, new Anuncios.OnIntersticialCompleted() {
                    @Override
                    public void onCompleted(boolean startTs) {
                        // The dialog is shown before bindSticker is called, so binding happens on
                        // a dialog that is already visible.
                        DialogDetalheSticker dialog = new DialogDetalheSticker(activity);
                        dialog.setActivity(activity);
                        dialog.show();
                        dialog.bindSticker(StickerPackLoader.buildAssetUri(stickerPack.identifier, item.imageFileName),null,false);
                    }
                });

            }
        });
    }


    @Override
    public int getItemCount() {
        // One cell per sticker, so an empty pack yields an empty grid.
        return stickerPack.getStickers().size();
    }

    public static class ViewHolderListaImagensPacotePacote extends RecyclerView.ViewHolder {
        public ImageView image;

        public ViewHolderListaImagensPacotePacote(View itemView) {
            super(itemView);
            // The inflated item's root view is itself the ImageView, so sticker_image_item must
            // have an ImageView as its root or this cast fails.
            image = (ImageView) itemView;
        }
    }

}
