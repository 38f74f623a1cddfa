/*
 * Feeds the main list of sticker packs plus one trailing card that sends the user to a store
 * listing for more stickers. getItemCount adds that extra slot, and getItemViewType marks the
 * position equal to packs.size() as type 1. onCreateViewHolder and onBindViewHolder pick the
 * matching holder and binding from that type. Pack cards show a name, a count and five thumbnails.
 * Their add button and the card itself each log a click and act only after
 * Anuncios.showInterstitial completes, either adding the pack through the hosting
 * AddStickerPackActivity or opening ActivityDetalhesPacote.
 */
package mensagens.amor.carinho.stickers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import mensagens.amor.carinho.Analytics;
import mensagens.amor.carinho.Anuncios;
import mensagens.amor.carinho.R;
import mensagens.amor.carinho.Utilidades;

public class AdapterListaPacotes extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The hosting screen: it starts the details activity and, when it is an
     * AddStickerPackActivity, performs the add.
     */
    private final Activity activity;
    private ArrayList<StickerPack> packs = new ArrayList<>();

    public AdapterListaPacotes(ArrayList<StickerPack> aPacks, Activity aActivity) {
        packs = aPacks;
        activity = aActivity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder retornoVH  = null;
        View view;
        // Only type 0 gets a pack card; any other type, in practice the 1 from getItemViewType,
        // gets the more-stickers card.
        switch(viewType) {
            case 0:
                //viewType 0 sticker gerais
                view = layoutInflater.inflate(R.layout.lv_item_pack, parent, false);
                retornoVH = new ViewHolderListaPacote(view);
                break;
            default:
                //viewType 1 till carregar mais
                view = layoutInflater.inflate(R.layout.lv_item_mais_stickers, parent, false);
                retornoVH = new ViewHolderMaisStickers(view);
                break;
        }

        return retornoVH;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // This is the same test as getItemViewType, so the holder here is always the
        // ViewHolderMaisStickers created for type 1. With 3 packs, positions 0 to 2 are packs and
        // position 3 is this card.
        if (position==packs.size()) {
            //renderiza item para carregar mais
            ViewHolderMaisStickers viewHolderMaisStickers = (ViewHolderMaisStickers) holder;
            viewHolderMaisStickers.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String appPackageName = "com.example.stickers.love.affection.friendship";
                    // Tries the store app's market scheme first; if no activity can handle it, the
                    // catch opens the same listing on the web.
                    Uri uri = Uri.parse("market://details?id=" + appPackageName);
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // The start goes through Utilidades.getContext() instead of the activity, and
                    // Android requires NEW_TASK when starting an activity from a context that is
                    // not an Activity.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        Utilidades.getContext().startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        Intent goToWeb = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName));
                        goToWeb.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Utilidades.getContext().startActivity(goToWeb);
                    }


                }
            });
        } else {
            final ViewHolderListaPacote viewHolderPack = (ViewHolderListaPacote) holder;
            final StickerPack pack = packs.get(position);
            viewHolderPack.titleText.setText(pack.name);
            viewHolderPack.countText.setText(pack.getStickers().size() + " stickers");
            viewHolderPack.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only a host that extends AddStickerPackActivity can add packs; in any other
                    // host the button does nothing, not even logging.
                    if (activity instanceof AddStickerPackActivity) {
                        Analytics.logEventWithParam("clique","adicionar",pack.identifier);
                        Anuncios.showInterstitial(activity, new Anuncios.OnIntersticialCompleted() {
                            @Override
                            public void onCompleted(boolean startTs) {
                                ((AddStickerPackActivity) activity).addStickerPack(pack.identifier,pack.name,startTs);
                            }
                        });
                    }
                }
            });

            // The fixed five thumbnails read stickers 0 to 4, so each pack shown here must hold at
            // least five stickers or get throws.
            viewHolderPack.thumb1.setImageURI(StickerPackLoader.buildAssetUri(pack.identifier, pack.getStickers().get(0).imageFileName));
            viewHolderPack.thumb2.setImageURI(StickerPackLoader.buildAssetUri(pack.identifier, pack.getStickers().get(1).imageFileName));
            viewHolderPack.thumb3.setImageURI(StickerPackLoader.buildAssetUri(pack.identifier, pack.getStickers().get(2).imageFileName));
            viewHolderPack.thumb4.setImageURI(StickerPackLoader.buildAssetUri(pack.identifier, pack.getStickers().get(3).imageFileName));
            viewHolderPack.thumb5.setImageURI(StickerPackLoader.buildAssetUri(pack.identifier, pack.getStickers().get(4).imageFileName));
            viewHolderPack.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.logEventWithParam("clique","abrir pacote",pack.identifier);
                    Anuncios.showInterstitial(activity, new Anuncios.OnIntersticialCompleted() {
                        @Override
                        public void onCompleted(boolean startTs) {
                            Intent intent = new Intent(activity, ActivityDetalhesPacote.class);
                            // Passes the pack as a Parcelable under "sticker_pack", the key that
                            // ActivityDetalhesPacote reads back.
                            intent.putExtra("sticker_pack", packs.get(position));
                            activity.startActivity(intent);
                        }
                    });
                }
            });

        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position==packs.size()) {
            return 1;//item para carregar mais
        } else {
            return 0;// item do pacote
        }
    }


    @Override
    public int getItemCount() {
        // A null list yields no items at all, not even the more-stickers card; otherwise one slot
        // is added for that card.
        return packs != null  ? packs.size() + 1 : 0;//1 a mais para lv_item para carregar mais
    }

    public static class ViewHolderListaPacote extends RecyclerView.ViewHolder {

        public CardView card;
        public TextView titleText;
        public TextView countText;
        public Button addButton;
        public SimpleDraweeView thumb1;
        public SimpleDraweeView thumb2;
        public SimpleDraweeView thumb3;
        public SimpleDraweeView thumb4;
        public SimpleDraweeView thumb5;

        public ViewHolderListaPacote(View itemView) {
            super(itemView);
            // The card is the layout root, while the title, count, button and thumbnails are
            // looked up inside it by id.
            card = (CardView) itemView;
            titleText = (TextView) itemView.findViewById(R.id.title);
            countText = (TextView) itemView.findViewById(R.id.count);
            addButton = (Button) itemView.findViewById(R.id.add_button);
            thumb1 = (SimpleDraweeView) itemView.findViewById(R.id.image1);
            thumb2 = (SimpleDraweeView) itemView.findViewById(R.id.image2);
            thumb3 = (SimpleDraweeView) itemView.findViewById(R.id.image3);
            thumb4 = (SimpleDraweeView) itemView.findViewById(R.id.image4);
            thumb5 = (SimpleDraweeView) itemView.findViewById(R.id.image5);
        }

    }

    public static class ViewHolderMaisStickers extends RecyclerView.ViewHolder {

        public CardView card;
        public ImageView image;

        public ViewHolderMaisStickers(View itemView) {
            super(itemView);
            // As with the pack card, the root of lv_item_mais_stickers must be a CardView, since
            // the click listener is set on it.
            card = (CardView) itemView;
            image = (ImageView) itemView.findViewById(R.id.imageMais);
        }

    }

}
