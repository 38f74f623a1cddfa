/*
 * Feeds a RecyclerView of swipeable posts from one untyped list of Midia items, mixing image,
 * video, GIF, ad and loading rows. getItemViewType turns each item's tipo into a view type,
 * onCreateViewHolder inflates the matching row, and onBindViewHolder fills it through shared bind
 * helpers plus per-kind share buttons. Video rows share ExoPlayer instances and player views held
 * in two SparseArrays keyed by position. Attaching a row loads and plays its URL, and detaching it
 * stops playback. Callers grow the list with appendMedia, addLoadingItem and replaceLoadingItem,
 * and insertAds then splices in ad placeholders at remote-config intervals.
 */
package mensagens.amor.carinho.swipeposts;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.media3.common.MediaItem;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

import mensagens.amor.carinho.ActivityVisualizarAudioTexto;
import mensagens.amor.carinho.AdapterMidias;
import mensagens.amor.carinho.Analytics;
import mensagens.amor.carinho.Anuncios;
import mensagens.amor.carinho.Confs;
import mensagens.amor.carinho.Midia;
import mensagens.amor.carinho.R;
import mensagens.amor.carinho.Utilidades;

@UnstableApi
public class AdapterSwipePosts extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Raw list of posts, ad placeholders (type 5 or 6) and the loading placeholder (type -1).
     * Every read casts back to Midia, and getMidias hands out this same list.
     */
    private final ArrayList midias;
    /**
     * Players keyed by adapter position, passed to each video holder's attachPlayers and looked up
     * again on attach, detach, start and stop. The keys are not shifted when items are inserted
     * before them.
     */
    private SparseArray players;
    private SparseArray playerViews;
    private final Activity activity;
    /**
     * adInserted records whether the first ad at firstAdPosition went in. lastAdPosition is where
     * the previous ad was placed, and insertAds counts from it.
     */
    private boolean adInserted = false;
    private int lastAdPosition = 0;
    /**
     * Ad spacing and first slot, read from remote config as longs and cast to int in the
     * constructor. A value of 0 in either one turns insertAds into a no-op.
     */
    int adInterval = 0;
    int firstAdPosition = 0;

    public AdapterSwipePosts(Activity activity) {
        this.midias = new ArrayList();
        this.players = new SparseArray();
        this.playerViews = new SparseArray();
        this.activity = activity;

        adInterval = (int) Utilidades.getRemoteConfig().getLong("qtd_posts_exibir_anuncio_lista");
        firstAdPosition = (int) Utilidades.getRemoteConfig().getLong("qtd_midias_exibir_primeiro_anuncio_lista_compartilhador");

    }

    /**
     * Flips the favourite state stored by id and swaps the first button's icon to match. Only
     * adding shows a toast, and each direction logs its own analytics action.
     */
    private void toggleFavorite(Midia midia, @NonNull ViewHoldermediaSwipeBase holder, View view) {
        if (Utilidades.getFavoritesDb().isFavorite(midia.getId())) {
            Utilidades.getFavoritesDb().removeFavorite(midia.getId());
            holder.firstButton.setImageResource(R.drawable.ic_camera_roll_24px);
            Analytics.logEventWithAction("favoritos", "desfavoritou");
        } else {
            Utilidades.getFavoritesDb().addFavorite(midia.getId());
            holder.firstButton.setImageResource(R.drawable.ic_camera_roll_filled_24px);
            Toasty.normal(activity, "Item adicionado aos favoritos!", Toast.LENGTH_SHORT).show();
            Analytics.logEventWithAction("favoritos", "favoritou");
        }
    }

    /**
     * Puts the text on the clipboard as plain text, reusing the texto_copiado string both as the
     * clip label and as the confirmation toast.
     */
    private void copyText(String text, View view) {
        //copia para a área de transferência
        ClipboardManager clipboard =
                (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(activity.getString(R.string.texto_copiado), text);
        clipboard.setPrimaryClip(clip);
        Toasty.normal(activity, activity.getString(R.string.texto_copiado)).show();
    }

    private void openMediaOptions(Midia midia, View view) {
        Utilidades.abrirMidia(activity, midia, "swipe_activity");
    }

    /**
     * Starts ActivityVisualizarAudioTexto with the item's id, its keys and whether a rewarded ad
     * is ready at that moment. FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that
     * is not an Activity.
     */
    private void openMediaViewer(Midia midia) {
        Intent i = new Intent(Utilidades.getContext(), ActivityVisualizarAudioTexto.class);
        i.putExtra("exibirAnuncio", Anuncios.isRewardedReady());
        i.putExtra("idMidia", midia.getId());
        i.putParcelableArrayListExtra("chaves", midia.getChaves());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Utilidades.getContext().startActivity(i);
    }

    /**
     * exibiuAnuncio is ignored, so the viewer opens the same way whether or not the interstitial
     * was shown.
     */
    private void openMediaAfterAd(Midia midia, boolean exibiuAnuncio) {
        openMediaViewer(midia);
    }

    /**
     * The viewer is opened from the interstitial's callback, so it appears only after
     * showInterstitial reports back.
     */
    private void showAdThenOpen(Midia midia, View view) {
        Anuncios.showInterstitial(activity, exibiuAnuncio -> openMediaAfterAd(midia, exibiuAnuncio));
    }

    /**
     * The gallery variants pass 3 and log "galeria", and the direct variants pass 4 and log
     * "geral_direto"; each media kind has one of each.
     */
    private void shareImageFromGallery(Midia midia, View view) {
        Utilidades.compartilharImagem(midia.getUrlImagem(), midia.getLegenda(), midia.getId(), 3, activity);
        Analytics.logEventWithParam("compartilhou", "botao_share", "galeria");
    }

    private void shareImageDirect(Midia midia, View view) {
        Utilidades.compartilharImagem(midia.getUrlImagem(), midia.getLegenda(), midia.getId(), 4, activity);
        Analytics.logEventWithParam("compartilhou", "botao_share", "geral_direto");
    }

    private void shareVideoFromGallery(Midia midia, View view) {
        Utilidades.compartilharVideo(midia.getVideoUrl(), midia.getId(), 3, activity);
        Analytics.logEventWithParam("compartilhou", "botao_share", "galeria");
    }

    private void shareVideoDirect(Midia midia, View view) {
        Utilidades.compartilharVideo(midia.getVideoUrl(), midia.getId(), 4, activity);
        Analytics.logEventWithParam("compartilhou", "botao_share", "geral_direto");
    }

    private void shareGifFromGallery(Midia midia, View view) {
        Utilidades.compartilharGifGifs(midia.getId(), midia.getGifUrl(), 3, activity);
        Analytics.logEventWithParam("compartilhou", "botao_share", "galeria");
    }

    private void shareGifDirect(Midia midia, View view) {
        Utilidades.compartilharGifGifs(midia.getId(), midia.getGifUrl(), 4, activity);
        Analytics.logEventWithParam("compartilhou", "botao_share", "geral_direto");
    }


    /**
     * Resets the favourite icon on every bind, because a recycled row still shows the previous
     * item's state. It then wires the favourite, copy and open buttons.
     */
    private void bindActions(@NonNull ViewHoldermediaSwipeBase holder, Midia midia) {
        if (Utilidades.getFavoritesDb().isFavorite(midia.getId())) {
            holder.firstButton.setImageResource(R.drawable.ic_camera_roll_filled_24px);
        } else {
            holder.firstButton.setImageResource(R.drawable.ic_camera_roll_24px);
        }

        holder.firstButton.setOnClickListener(v -> toggleFavorite(midia, holder, v));

        // Title, subtitle and footer each lose leading and trailing runs of characters in the
        // class [\n|\r], which covers line feeds, carriage returns and the pipe sign, before being
        // joined. The joined text decides whether copy and open are offered.
        String texto = Utilidades.joinTextParts(midia.getTitulo().replaceAll("^[\n|\r]+", "")
                        .replaceAll("[\n|\r]+$", ""),
                midia.getSubtitulo().replaceAll("^[\n|\r]+", "")
                        .replaceAll("[\n|\r]+$", ""),
                midia.getRodape().replaceAll("^[\n|\r]+", "")
                        .replaceAll("[\n|\r]+$", ""));

        // An empty joined text hides both the copy and open buttons. bindMediaControls runs next
        // and can hide them again for tipo 13.
        if (!texto.equals("")) {
            holder.fifthButton.setVisibility(View.VISIBLE);
            holder.fourthButton.setVisibility(View.VISIBLE);

            holder.fifthButton.setOnClickListener(v -> copyText(texto, v));
            holder.fourthButton.setOnClickListener(v -> showAdThenOpen(midia, v));
        } else {
            holder.fifthButton.setVisibility(View.GONE);
            holder.fourthButton.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after bindActions, because for tipo 13 it hides the copy, open and both share
     * buttons and so overrides the visibility bindActions just set.
     */
    private void bindMediaControls(@NonNull ViewHoldermediaSwipeBase holder, Midia midia) {
        // The action button and footer show for items that podeAbrir allows or that have tipo 13.
        // The listener is set in every case but only matters when the button is visible.
        if (midia.podeAbrir() || midia.getTipo() == 13) {
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.footerText.setVisibility(View.VISIBLE);
        } else {
            holder.actionButton.setVisibility(View.GONE);
            holder.footerText.setVisibility(View.GONE);
        }

        holder.actionButton.setOnClickListener(v -> openMediaOptions(midia, v));

        if (midia.getTipo() == 13) {
            holder.fourthButton.setVisibility(View.GONE);
            holder.fifthButton.setVisibility(View.GONE);
            holder.secondButton.setVisibility(View.GONE);
            holder.thirdButton.setVisibility(View.GONE);
        }

        // These casts hold because tipo 1, 2 and 8 pass through getItemViewType unchanged and so
        // always reach the image, video and GIF holders. Tipo 13 items skip this block.
        if (midia.getTipo() == 1) {
            ViewHolderImage imageHolder = (ViewHolderImage) holder;
            imageHolder.tx.setVisibility(View.VISIBLE);
        } else if (midia.getTipo() == 2) {
            ViewHolderVideo videoHolder = (ViewHolderVideo) holder;
            videoHolder.tx.setVisibility(View.VISIBLE);
        } else if (midia.getTipo() == 8) {
            ViewHolderGifGifs gifHolder = (ViewHolderGifGifs) holder;
            gifHolder.tx.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears chips left from a recycled row's previous item, then adds chips from this item's
     * keys. The group is hidden when there are no keys.
     */
    private void bindNestedMedia(@NonNull ViewHoldermediaSwipeBase holder, Midia midia, Activity activity) {
        holder.chipGroup.removeAllViewsInLayout();
        if (midia.getChaves().size() > 0) {
            holder.chipGroup.setVisibility(View.VISIBLE);
            AdapterMidias.adicionarChips(activity, midia.getChaves(), holder.chipGroup, false, true);
        } else {
            holder.chipGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The item is read before the type check. Ad and loading rows read it without using it.
        Midia midia = (Midia) midias.get(position);

        // Image rows cover plain images (1) and tipo-13 images (131), and both use the same holder
        // and bind helpers.
        if (holder.getItemViewType() == 1 || holder.getItemViewType() == 131) {
            ViewHolderImage imageHolder = (ViewHolderImage) holder;
            bindNestedMedia(imageHolder, midia, activity);
            bindActions(imageHolder, midia);
            bindMediaControls(imageHolder, midia);

            // Glide is given the application context, so the request follows the application
            // lifecycle rather than this activity's.
            Glide.with(activity.getApplicationContext())
                    .load(midia.getUrlImagem())
                    .into(imageHolder.imv);

            imageHolder.secondButton.setOnClickListener(view -> shareImageFromGallery(midia, view));

            // Only English swaps the direct-share icon; in other languages the icon is left as it
            // is.
            if (Confs.languageCode.equals("en")) {
                imageHolder.thirdButton.setImageDrawable(
                        AppCompatResources.getDrawable(
                                activity,
                                R.drawable.ic_send_to_mobile_24px));
            }

            imageHolder.thirdButton.setOnClickListener(view -> shareImageDirect(midia, view));

            imageHolder.secondButton.setOnClickListener(view -> shareImageFromGallery(midia, view));
            imageHolder.thirdButton.setOnClickListener(view -> shareImageDirect(midia, view));
        } else if (holder.getItemViewType() == 2 || holder.getItemViewType() == 132) {
            ViewHolderVideo videoHolder = (ViewHolderVideo) holder;
            bindNestedMedia(videoHolder, midia, activity);
            bindActions(videoHolder, midia);
            bindMediaControls(videoHolder, midia);

            // Hands the shared player maps and this position to the holder. Playback itself starts
            // only in onViewAttachedToWindow.
            videoHolder.attachPlayers(players, playerViews, position);

            videoHolder.secondButton.setOnClickListener(view -> shareVideoFromGallery(midia, view));
            videoHolder.thirdButton.setOnClickListener(view -> shareVideoDirect(midia, view));
        } else if (holder.getItemViewType() == 8 || holder.getItemViewType() == 138) {
            ViewHolderGifGifs gifHolder = (ViewHolderGifGifs) holder;
            bindNestedMedia(gifHolder, midia, activity);
            bindActions(gifHolder, midia);
            bindMediaControls(gifHolder, midia);

            // The GIF controller is created only inside onResourceReady. If the still image fails
            // to load, the GIF is never requested.
            // The row is tagged with its post; a still that arrives after the row was bound to
            // another post is dropped.
            gifHolder.gifImage.setTag(midia);
            Glide.with(activity.getApplicationContext())
                    .asBitmap()
                    .load(midia.getUrlImagem())
                    .into(
                            new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    if (gifHolder.gifImage.getTag() != midia) return;
                                    // The still becomes the Fresco placeholder, scaled FIT_CENTER,
                                    // so it shows until the animated GIF from getGifUrl is ready.
                                    BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), resource);
                                    GenericDraweeHierarchy hierarchy = gifHolder.gifImage.getHierarchy();
                                    hierarchy.setPlaceholderImage(drawable, ScalingUtils.ScaleType.FIT_CENTER);
                                    gifHolder.gifImage.setHierarchy(hierarchy);


                                    // With autoplay, the animation starts once Fresco has loaded
                                    // the GIF. Setting the controller replaces any controller left
                                    // from the row's earlier item.
                                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(midia.getGifUrl()).setAutoPlayAnimations(true).build();
                                    gifHolder.gifImage.setController(controller);
                                }

                                // Nothing is done when Glide clears the target, so the placeholder
                                // set earlier stays on the view.
                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            }
                    );

            gifHolder.secondButton.setOnClickListener(view -> shareGifFromGallery(midia, view));
            gifHolder.thirdButton.setOnClickListener(view -> shareGifDirect(midia, view));
        } else if (holder.getItemViewType() == 5 || holder.getItemViewType() == 6) {
            ViewHolderAd adHolder = (ViewHolderAd) holder;

            // Clears the previous ad first, because ad rows are recycled between ad positions.
            adHolder.adContainer.removeAllViewsInLayout();

            // Type 5 builds a new banner view on every bind. Type 6 adds a view only when ads
            // are enabled and one is returned; otherwise the container stays empty.
            if (holder.getItemViewType() == 5) {
                adHolder.adContainer.addView(Anuncios.createFrameBannerView(activity, adHolder.adContainer));
            } else {
                if (Confs.adsEnabled) {
                    View adView = Anuncios.createNativeAd(activity);
                    if (adView != null)
                        adHolder.adContainer.addView(adView);
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        // Each supported view type maps to one row layout. Any other value, including the loading
        // placeholder's -1, gets the loading row.
        if (viewType == 1 || viewType == 131) {
            View imageView = layoutInflater.inflate(R.layout.swipe_image_recycler_row, parent, false);
            holder = new ViewHolderImage(imageView);
        } else {
            if (viewType == 2 || viewType == 132) {
                View videoView = layoutInflater.inflate(R.layout.swipe_video_recycler_row, parent, false);
                holder = new ViewHolderVideo(videoView);
            } else {
                if (viewType == 8 || viewType == 138) {
                    View gifView = layoutInflater.inflate(R.layout.swipe_gif_recycler_row, parent, false);
                    holder = new ViewHolderGifGifs(gifView);
                } else {
                    if (viewType == 5 || viewType == 6) {
                        View nativeAdView = layoutInflater.inflate(R.layout.swipe_ad_recycler_row, parent, false);
                        holder = new ViewHolderAd(nativeAdView);
                    } else {
                        View loadingView = layoutInflater.inflate(R.layout.list_item_loading, parent, false);
                        holder = new ViewHoldermediaSwipeLoad(loadingView);
                    }
                }
            }
        }

        return holder;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // The item is fetched for every attached row. For video rows, the player and view are
        // looked up under the same position in the maps that were passed to attachPlayers during
        // bind.
        int position = holder.getBindingAdapterPosition();
        Midia midia = (Midia) midias.get(position);
        if ((getItemViewType(position) == 2 || getItemViewType(position) == 132) && holder instanceof ViewHolderVideo) {

            PlayerView playerView = (PlayerView) this.playerViews.get(position);
            ExoPlayer player = (ExoPlayer) this.players.get(position);
            // Setting the media item on every attach lets a stopped player restart with this
            // post's URL. prepare followed by setPlayWhenReady(true) starts playback as soon as
            // the media is buffered.
            player.setMediaItem(MediaItem.fromUri(Uri.parse(midia.getVideoUrl())));
            player.prepare();
            player.setPlayWhenReady(true);
            playerView.setPlayer(player);
            ViewHolderVideo videoHolder = (ViewHolderVideo) holder;
            // A position keeps its player view; it may still sit in the row it was shown in before.
            if (playerView.getParent() != null) ((ViewGroup) playerView.getParent()).removeView(playerView);
            // addView throws IllegalStateException for a view that still has a parent, which is
            // why the old parent is detached first.
            videoHolder.playerContainer.addView(playerView);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        int i = holder.getBindingAdapterPosition();
        if ((getItemViewType(i) == 2 || getItemViewType(i) == 132) && holder instanceof ViewHolderVideo) {
            ViewHolderVideo videoHolder = (ViewHolderVideo) holder;
            // The view is removed and the player stopped only when this row's container still
            // holds the position's player view. Otherwise nothing is removed or stopped.
            int ind = videoHolder.playerContainer.indexOfChild((View) this.playerViews.get(i));
            if (ind >= 0) {
                videoHolder.playerContainer.removeViewAt(ind);
                ((ExoPlayer) this.players.get(i)).stop();
            }
        }
    }

    /**
     * Worked case: adInterval 5, firstAdPosition 3, 10 items. The first ad goes to index 3 (size
     * 11, lastAdPosition 3), then the loop inserts at 8 (size 12) and stops at 13 > 12. After 10
     * more items arrive (size 22), the next call skips the first-ad step and inserts at 13, 18 and
     * 23.
     */
    public void insertAds() {
        if (adInterval == 0 || firstAdPosition == 0 || !Confs.adsEnabled) {
            return;
        }

        // Each call makes one type-5 and one type-6 placeholder and may insert the same instance
        // at several positions.
        Midia adMidia = new Midia();
        adMidia.setId(0);
        adMidia.setType(5);

        Midia adMidiaAdmob = new Midia();
        adMidiaAdmob.setId(0);
        adMidiaAdmob.setType(6);

        // Until the list holds firstAdPosition items, the first ad waits and lastAdPosition stays
        // 0, so the loop below counts from index 0.
        if (!adInserted && midias.size() >= firstAdPosition) {
            midias.add(firstAdPosition, adMidia);
            notifyItemInserted(firstAdPosition);
            lastAdPosition = firstAdPosition;
            adInserted = true;
        }

        // The bound is <= size because add at index size appends. Each insert grows the list by
        // one, so the bound moves as the loop runs.
        for (int i = lastAdPosition + adInterval; i <= midias.size(); i = i + adInterval) {
            // With AdMob, an ad that follows a type-5 ad becomes type 6, so the two kinds
            // alternate. With any other network every ad is type 5.
            if (getItemViewType(lastAdPosition) == 5 && Anuncios.getAdNetwork() == Anuncios.RedeAnuncio.ADMOB) {
                midias.add(i, adMidiaAdmob);
            } else {
                midias.add(i, adMidia);
            }
            notifyItemInserted(i);
            lastAdPosition = i;
            Log.i("adaaa_", "added: " + i);
        }
    }

    /**
     * The placeholder's type -1 has no branch in onCreateViewHolder, so it gets the loading row.
     * replaceLoadingItem expects this placeholder to be the last item.
     */
    public void addLoadingItem() {
        Midia midiaLoad = new Midia();
        midiaLoad.setId(0);
        midiaLoad.setType(-1);
        midias.add(midiaLoad);
        notifyItemInserted(midias.size() - 1);
    }

    /**
     * Notifies from the old size, so only the appended range is laid out. An empty page notifies a
     * range of zero.
     */
    public void appendMedia(ArrayList novasMidias) {
        int size = midias.size();
        midias.addAll(novasMidias);
        notifyItemRangeInserted(size, novasMidias.size());
    }

    /**
     * Assumes the last item is the loading placeholder and removes it unconditionally. On an empty
     * list the removal at index -1 throws IndexOutOfBoundsException.
     * An empty page only removes the placeholder.
     */
    public void replaceLoadingItem(ArrayList novasMidias) {
        int size = midias.size();
        int position = size - 1;
        midias.remove(position);

        midias.addAll(novasMidias);
        // The removed placeholder's slot is reused. With 11 items and 3 new ones, index 10 is
        // removed and the list grows to 13; position 10 is then reported changed and positions 11
        // and 12 inserted.
        if (novasMidias.isEmpty())
            notifyItemRemoved(position);
        else
            notifyItemChanged(position);

        if (novasMidias.size() > 1)
            notifyItemRangeInserted(size, novasMidias.size() - 1);
    }

    public ArrayList getMidias() {
        return midias;
    }

    @Override
    public int getItemCount() {
        return midias.size();
    }

    /**
     * Tipo 13 splits into 138 for GIFs, 132 for videos and 131 otherwise. GIF is checked first, so
     * an item marked both becomes a GIF row. Every other tipo is its own view type.
     */
    @Override
    public int getItemViewType(int position) {
        return ((Midia) midias.get(position)).getTipo() == 13 && ((Midia) midias.get(position)).isGif() ?
                138
                :
                ((Midia) midias.get(position)).getTipo() == 13 && ((Midia) midias.get(position)).isVideo() ?
                        132
                        :
                        ((Midia) midias.get(position)).getTipo() == 13 ?
                                131
                                :
                                ((Midia) midias.get(position)).getTipo();
    }

    /**
     * Stops the player at this position if one is stored, leaving it and its view in the maps for
     * startPlayer to reuse.
     */
    public void stopPlayer(int position) {
        ExoPlayer player = (ExoPlayer) players.get(position);
        PlayerView playerView = (PlayerView) playerViews.get(position);
        if (player != null) {
            ((ExoPlayer) players.get(position)).stop();
        }
    }

    /**
     * Reloads the item's video URL into the stored player and rebinds its view. Nothing happens
     * when no player is stored.
     */
    public void startPlayer(int position) {
        ExoPlayer player = (ExoPlayer) players.get(position);
        if (player != null) {
            PlayerView playerView = (PlayerView) playerViews.get(position);
            player.setMediaItem(MediaItem.fromUri(Uri.parse(((Midia) midias.get(position)).getVideoUrl())));
            player.prepare();
            player.setPlayWhenReady(true);
            playerView.setPlayer(player);
        }
    }

    /**
     * Walks the stored entries by index with valueAt, so every sparse position key is covered.
     * Each player is stopped and then released.
     */
    public void releaseAllPlayers() {
        for (int i = 0; i < players.size(); i++) {
            if (players.valueAt(i) != null) {
                ((ExoPlayer) players.valueAt(i)).stop();
                ((ExoPlayer) players.valueAt(i)).release();
            }
        }
    }
}
