/*
 * Feeds a RecyclerView laid out by a StaggeredGridLayoutManager from one list of Midia entries, in
 * which null marks the loading row. getItemViewType turns each entry into a code, either its tipo
 * or the grid code 12. onCreateViewHolder inflates the layout and holder for that code, and
 * onBindViewHolder fills it and wires its share, copy, favorite and open buttons. Most open paths
 * first call Anuncios.showRewardedVideo and go on in its callback, to the swipe-posts screen, the
 * text-audio screen or Utilidades.abrirMidia. The list changes only through the add, insert,
 * remove and clear methods, and each one sends its notify call; static helpers build the category
 * chips that open ActivityAbrirChave.
 */
package mensagens.amor.carinho;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import mensagens.amor.carinho.personalizar.ActivityPersonalizarAmor;
import mensagens.amor.carinho.personalizar.ActivityPersonalizarAniversario;
import mensagens.amor.carinho.swipeposts.ActivitySwipePosts;

/**
 * Keeps no synchronization. midias is read by the adapter callbacks and changed by the public
 * mutators, so all of them must run on the thread RecyclerView uses for its adapter calls.
 */
public class AdapterMidias extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    /**
     * Must stay non-null, since getItemViewType and atualizarColunas call equals on it. "templates"
     * and "texto" are the values handled specially here.
     */
    private String filtro = "";
    /**
     * The host screen. It is the Context for toasts, the clipboard, resources and chip inflation,
     * the parent for Intents started with startActivity, and the argument passed to Anuncios and
     * to the Utilidades share calls.
     */
    private final Activity activity;
    /**
     * Passed unchanged as the third argument of every Utilidades.abrirMidia call in this class.
     */
    private final String origem;
    private OnAnuncioVisibilityChanged visibilityListener;
    private boolean carregando = false;
    /**
     * Raw list holding Midia entries, with null standing for the loading row. Its indices are the
     * positions getItemViewType, onBindViewHolder and getItemCount receive.
     */
    private final List midias = new ArrayList<>();
    /**
     * Read by getItemViewType to pick the grid code 12.
     */
    private boolean modoGrade = false;

    /**
     * Must be the manager attached to the RecyclerView. atualizarColunas changes its span count,
     * the grid binding divides its width by that count, and gif, video and audio entries receive
     * it through Midia.setLayoutManager.
     */
    private final StaggeredGridLayoutManager layoutManager;

    interface OnAnuncioVisibilityChanged
    {

    }

    /**
     * Only stores the three arguments. The list starts empty, with filtro "" and modoGrade false,
     * so nothing shows until adicionarMidia, adicionarTodas or inserirMidia run.
     */
    public AdapterMidias(StaggeredGridLayoutManager layoutManager, String origem, Activity activity)
    {
        this.layoutManager = layoutManager;
        this.origem = origem;
        this.activity = activity;
    }

    /**
     * Static accessor to the private activity field. OnAbrirChaveCompleted uses it to start
     * ActivityAbrirChave from the adapter's screen and to finish that screen.
     */
    static Activity getActivity(AdapterMidias adapter)
    {
        return adapter.activity;
    }

    /**
     * Audio posts open the same swipe screen as images, videos and gifs; only abrirTextoAudio
     * leads to a different screen.
     */
    private void abrirPostsAudio(Midia midia)
    {

        abrirSwipePosts(midia);

    }

    /**
     * Starts ActivitySwipePosts with the tapped Midia under the "media" extra. The start goes
     * through Utilidades.getContext() rather than the activity, and Android requires
     * FLAG_ACTIVITY_NEW_TASK when startActivity is called on a Context that is not an Activity.
     * The flag keeps the call valid whatever kind of Context is returned.
     */
    private void abrirSwipePosts(Midia midia) {
        Intent intent = new Intent(Utilidades.getContext(), ActivitySwipePosts.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("media", midia);
        Utilidades.getContext().startActivity(intent);
    }

    /**
     * Used by the gif touch area in code 7 and by abrirMidiaPorTipo for tipo 7.
     */
    private void abrirPostsGif(Midia midia) {
        abrirSwipePosts(midia);
    }

    /**
     * Reached from mostrarAnuncioGif after the rewarded ad, and from abrirMidiaPorTipo for tipo 8.
     */
    private void abrirPostsGifGifs(Midia midia) {

        abrirSwipePosts(midia);

    }

    /**
     * Reached from mostrarAnuncioImagem after the rewarded ad, and from abrirMidiaPorTipo for tipo
     * 1.
     */
    private void abrirPostsImagem(Midia midia) {

        abrirSwipePosts(midia);

    }

    /**
     * Reached from the video thumbnail in code 2 after the rewarded ad, and from abrirMidiaPorTipo
     * for tipo 2.
     */
    private void abrirPostsVideo(Midia midia) {

        abrirSwipePosts(midia);

    }

    // abre a tela com o texto e o áudio da mídia
    private void abrirTextoAudio(Midia midia) {
        Intent intent = new Intent(Utilidades.getContext(), ActivityVisualizarAudioTexto.class);

        // isRewardedReady is read once, when this method runs, so the next screen gets the ad
        // state at that moment and not any later one.
        intent.putExtra("exibirAnuncio", Anuncios.isRewardedReady());
        intent.putExtra("idMidia", midia.getId());
        // The categories travel as a Parcelable list, so every element of getChaves() must be
        // Parcelable by the time the Intent is sent.
        intent.putParcelableArrayListExtra("chaves", midia.getChaves());
        // The flag is needed for the same reason as in abrirSwipePosts: the start goes through
        // Utilidades.getContext().
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Utilidades.getContext().startActivity(intent);
    }

    /**
     * Holder for the loading row that onCreateViewHolder creates for code -1.
     */
    public static class ViewHolderLoad extends RecyclerView.ViewHolder {
        protected ProgressBar progressBar;

        public ViewHolderLoad(View itemView) {
            super(itemView);

            progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
        }
    }

    /**
     * Ignores view and passes the bound activity and origem to Utilidades.abrirMidia. botaoAbrir
     * in code 1 calls it.
     */
    private void abrirMidiaTexto(Midia midia, View view) {
        Utilidades.abrirMidia(activity, midia, origem);
    }

    /**
     * Shows the rewarded video first and opens the template only in the completion callback. The
     * callback does not read ganhou, so the template opens in either case. botaoAbrir in code 13
     * calls it.
     */
    private void mostrarAnuncioTemplate(final Midia midia, View view)
    {

        Anuncios.showRewardedVideo(activity, new Anuncios.OnIntersticialCompleted() {
            @Override
            public void onCompleted(boolean ganhou) {

                Utilidades.abrirMidia(activity, midia, origem);

            }
        });
    }

    /**
     * Flips the favorite state stored under midia.getId() and updates the icon on vh right away.
     * Only adding a favorite shows a toast; both paths log a "favoritos" event, either "favoritou"
     * or "desfavoritou".
     */
    private void alternarFavoritoTemplate(Midia midia, ViewHolderMidiaTemplate vh, View view)
    {
        if (Utilidades.getFavoritesDb().isFavorite(midia.getId()))
        {
            Utilidades.getFavoritesDb().removeFavorite(midia.getId());
            vh.botaoFavoritar.setImageResource(R.drawable.nav_ic_favoritos_24dp);
            Analytics.logEventWithAction("favoritos", "desfavoritou");
        }
        else
        {
            Utilidades.getFavoritesDb().addFavorite(midia.getId());
            vh.botaoFavoritar.setImageResource(R.drawable.big_favoritado);
            Toasty.normal(activity, "Item adicionado aos favoritos!", Toast.LENGTH_SHORT).show();
            Analytics.logEventWithAction("favoritos", "favoritou");
        }
    }

    /**
     * Shows the rewarded video, then opens the swipe screen through abrirPostsGifGifs. The gif
     * view in code 8 calls it.
     */
    private void mostrarAnuncioGif(final Midia midia, View view)
    {

        Anuncios.showRewardedVideo(activity, new Anuncios.OnIntersticialCompleted() {
            @Override
            public void onCompleted(boolean ganhou) {

                abrirPostsGifGifs(midia);

            }
        });
    }

    /**
     * Goes through Utilidades.abrirMidia; botaoAbrir in code 8 calls it.
     */
    private void abrirMidiaImagem(Midia midia, View view) {
        Utilidades.abrirMidia(activity, midia, origem);
    }

    /**
     * Shows the rewarded video, then opens the swipe screen through abrirPostsImagem. Tapping the
     * image in code 1 calls it.
     */
    private void mostrarAnuncioImagem(final Midia midia, View view)
    {

        Anuncios.showRewardedVideo(activity, new Anuncios.OnIntersticialCompleted() {
            @Override
            public void onCompleted(boolean ganhou) {

                abrirPostsImagem(midia);

            }
        });
    }

    /**
     * The same toggle as alternarFavoritoTemplate, but typed for the code 8 holder.
     */
    private void alternarFavoritoGif(Midia midia, ViewHolderMidiaGifGifs vh, View view)
    {
        if (Utilidades.getFavoritesDb().isFavorite(midia.getId()))
        {
            Utilidades.getFavoritesDb().removeFavorite(midia.getId());
            vh.botaoFavoritar.setImageResource(R.drawable.nav_ic_favoritos_24dp);
            Analytics.logEventWithAction("favoritos", "desfavoritou");
        }
        else
        {
            Utilidades.getFavoritesDb().addFavorite(midia.getId());
            vh.botaoFavoritar.setImageResource(R.drawable.big_favoritado);
            Toasty.normal(activity, "Item adicionado aos favoritos!", Toast.LENGTH_SHORT).show();
            Analytics.logEventWithAction("favoritos", "favoritou");
        }
    }

    /**
     * botaoAbrir in code 2 calls it.
     */
    private void abrirMidia(Midia midia, View view) {
        Utilidades.abrirMidia(activity, midia, origem);
    }

    /**
     * botaoAbrir calls it for tipo 8 entries bound with the grid code 12.
     */
    private void abrirMidiaGif(Midia midia, View view) {
        Utilidades.abrirMidia(activity, midia, origem);
    }

    /**
     * botaoAbrir calls it for tipo 13 entries in the grid code 12. Like the other wrappers here,
     * it goes through Utilidades.abrirMidia.
     */
    private void abrirMidiaAudio(Midia midia, View view) {
        Utilidades.abrirMidia(activity, midia, origem);
    }

    /**
     * botaoAbrir calls it for tipo 2 entries in the grid code 12.
     */
    private void abrirMidiaVideo(Midia midia, View view) {
        Utilidades.abrirMidia(activity, midia, origem);
    }

    /**
     * botaoAbrir in the grid code 12 calls it for any tipo other than 2, 7, 8 and 13.
     */
    private void abrirMidiaGrade(Midia midia, View view) {
        Utilidades.abrirMidia(activity, midia, origem);
    }

    /**
     * Grid image taps land here without a rewarded ad. Tipos 1, 2, 3, 7 and 8 go to the swipe
     * screen and 13 goes to Utilidades.abrirMidia. Any other tipo does nothing, for example a tipo
     * 0 entry shown in the grid under the "templates" filter.
     */
    private void abrirMidiaPorTipo(Midia midia, View view) {
        if(midia.getTipo() == 1)
        {
            abrirPostsImagem(midia);
        }
        else if(midia.getTipo() == 2)
        {
            abrirPostsVideo(midia);
        }
        else if(midia.getTipo() == 3)
        {
            abrirPostsAudio(midia);
        }
        else if(midia.getTipo() == 7)
        {
            abrirPostsGif(midia);
        }
        else if(midia.getTipo() == 8)
        {
            abrirPostsGifGifs(midia);
        }
        else if(midia.getTipo() == 13)
        {
            Utilidades.abrirMidia(activity, midia, origem);
        }
    }

    /**
     * Replaces any previous listener; null is accepted and stored as it is.
     */
    public void setVisibilityListener(OnAnuncioVisibilityChanged onVisibilityChanged)
    {
        visibilityListener = onVisibilityChanged;
    }

    /**
     * Builds a holder for a code from getItemViewType. Codes 3 and 11 share the audio layout and
     * holder and differ only in onBindViewHolder. -1 is the loading row, and any unknown code falls
     * back to the small image layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        // Each layout is inflated with viewGroup as parent and attachToRoot false. That turns the
        // XML layout_* values into the RecyclerView's LayoutParams and leaves the attaching to
        // RecyclerView. onBindViewHolder depends on this when it casts those params to
        // StaggeredGridLayoutManager.LayoutParams.
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        RecyclerView.ViewHolder holder;

        switch (i)
        {
            case 1:
            {

                View view = inflater.inflate(R.layout.model_post_imagem_pequena, viewGroup, false);
                holder = new ViewHolderMidiaImagem(view);
                break;
            }
            case 2:
            {

                View view = inflater.inflate(R.layout.model_post_video, viewGroup, false);
                holder = new ViewHolderMidiaVideo(view);
                break;
            }
            case 3:
            {

                View view = inflater.inflate(R.layout.model_post_audio, viewGroup, false);
                holder = new ViewHolderMidiaAudio(view);
                break;
            }
            // Codes 5 and 6, the banner and native ad rows, are the entries removerAnuncios
            // deletes.
            case 5:
            {
                View view = inflater.inflate(R.layout.model_post_ads, viewGroup, false);
                holder = new ViewHolderMidiaAnuncio(view);
                break;
            }
            case 4:
            {
                View view = inflater.inflate(R.layout.model_post_promocao, viewGroup, false);
                holder = new ViewHolderMidiaPromocao(view);
                break;
            }
            case 0:
            {
                View view = inflater.inflate(R.layout.model_post_texto, viewGroup, false);
                holder = new ViewHolderMidiaTexto(view);
                break;
            }
            // Code -1 comes only from a null entry in midias.
            case -1:
            {
                View view = inflater.inflate(R.layout.model_loading, viewGroup, false);
                holder = new ViewHolderLoad(view);
                break;
            }
            case 6:
            {
                View view = inflater.inflate(R.layout.model_post_ads_native_ads, viewGroup, false);
                holder = new ViewHolderMidiaAnuncioNativeAds(view);
                break;
            }
            case 7:
            {
                View view = inflater.inflate(R.layout.model_post_gif, viewGroup, false);
                holder = new ViewHolderMidiaGif(view);
                break;
            }
            case 8:
            {
                View view = inflater.inflate(R.layout.model_post_gif_gifs, viewGroup, false);
                holder = new ViewHolderMidiaGifGifs(view);
                break;
            }
            // The code 9 layout has separate title, subtitle and footer views, which
            // onBindViewHolder fills from the trimmed parts.
            case 9:
            {
                View view = inflater.inflate(R.layout.model_post_texto_proprio, viewGroup, false);
                holder = new ViewHolderMidiaTextoProprio(view);
                break;
            }
            // The code 10 layout holds one button, which starts the Activity class carried by the
            // Midia.
            case 10:
            {
                View view = inflater.inflate(R.layout.model_post_button, viewGroup, false);
                holder = new ViewHolderMidiaButtonOpenActivity(view);
                break;
            }
            case 11:
            {
                View view = inflater.inflate(R.layout.model_post_audio, viewGroup, false);
                holder = new ViewHolderMidiaAudio(view);
                break;
            }
            // getItemViewType returns code 12 in grid mode, or under the "templates" filter,
            // whatever tipo the entry has.
            case 12:
            {
                View view = inflater.inflate(R.layout.model_post_grid, viewGroup, false);
                holder = new ViewHolderMidiaGrid(view);
                break;
            }
            case 13:
            {
                View view = inflater.inflate(R.layout.model_post_template, viewGroup, false);
                holder = new ViewHolderMidiaTemplate(view);
                break;
            }
            // onBindViewHolder has no case for unknown codes, so a row built here is inflated but
            // never filled.
            default:
            {
                View view = inflater.inflate(R.layout.model_post_imagem_pequena, viewGroup, false);
                holder = new ViewHolderMidiaImagem(view);
                break;
            }
        }
        return holder;
    }

    /**
     * Clears every entry, loading rows included, then calls notifyDataSetChanged().
     */
    public void limparMidias() {
        midias.clear();
        notifyDataSetChanged();
    }

    /**
     * Must not be null (see filtro). getItemViewType reads the new value on its next call.
     */
    public void setFiltro(String filtro) {
        this.filtro = filtro;
    }

    /**
     * Removes every tipo 5 and 6 entry in one pass from front to back, and reports each removal
     * separately rather than as one range.
     */
    public void removerAnuncios() {

        Log.i("adaaa_", "executed rA");

        for (int i = 0; i < midias.size(); i++) {

            final Midia midia = (Midia) midias.get(i);

            if (midia.getTipo() == 5 || midia.getTipo() == 6) {

                Log.i("adaaa_", "ads: " + i);

                midias.remove(midia);
                // notifyItemRemoved gets the index the removed entry held, which now belongs to the
                // entry after it. For example, with ads at 2 and 3, index 2 goes first and i comes
                // back to 2, where the former index 3 now sits; both are removed, each reported.
                notifyItemRemoved(i);

                // o próximo item passou para esta posição
                i--;

            }

        }
    }

    public void removerUltimo()
    {
        // On an empty list this removes index -1, and ArrayList throws IndexOutOfBoundsException.
        midias.remove(midias.size() - 1);
        // After the removal, size equals the removed index: with 10 entries, index 9 goes and
        // notifyItemRemoved gets 9.
        notifyItemRemoved(midias.size());
    }

    /**
     * Binds entry i into the holder. Each case casts to the holder class onCreateViewHolder builds
     * for the same code, so the two switches must stay in step or the cast throws
     * ClassCastException. midia is null only for the loading row, and -1 is the only case that
     * leaves it unread.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
        final Midia midia = (Midia) this.midias.get(i);

        // The switch uses the holder's own view type, not getItemViewType(i) again. The two match
        // because RecyclerView binds a holder only at positions of its type.
        switch (viewHolder.getItemViewType()) {

            case -1:
            {
                ViewHolderLoad holder = (ViewHolderLoad) viewHolder;

                // Full span stretches the loading row across all columns; in grid mode with two
                // spans it would otherwise fill only one.
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
                lp.setFullSpan(true);
            }
            break;
            case 13:
            {
                final ViewHolderMidiaTemplate holder = (ViewHolderMidiaTemplate) viewHolder;

                // Glide takes the image view's context, so the request is tied to the screen that
                // owns the view.
                Glide.with(holder.imagem.getContext()).load(midia.getUrlImagem()).into(holder.imagem);

                // Sizes are the Midia's own largura and altura cast to int, which drops any
                // fraction: 320.9 becomes 320.
                holder.imagem.getLayoutParams().width = (int) midia.getLargura();
                holder.imagem.getLayoutParams().height = (int) midia.getAltura();

                // The image and botaoAbrir both lead to the rewarded ad and then
                // Utilidades.abrirMidia. The image wires this inline and the button goes through
                // mostrarAnuncioTemplate.
                holder.imagem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Anuncios.showRewardedVideo(activity, new Anuncios.OnIntersticialCompleted() {
                            @Override
                            public void onCompleted(boolean ganhou)
                            {
                                Utilidades.abrirMidia(activity, midia, origem);
                            }
                        });
                    }
                });

                holder.botaoAbrir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mostrarAnuncioTemplate(midia, v);

                    }
                });

                // The title shows only for text that is non-null and non-empty. It takes the image
                // width so it wraps within it.
                if ((midia.getTexto() != null) && !midia.getTexto().isEmpty()) {
                    holder.titulo.setText(midia.getTexto());
                    holder.titulo.setVisibility(View.VISIBLE);
                    holder.titulo.getLayoutParams().width = (int) midia.getLargura();
                } else {
                    holder.titulo.setVisibility(View.GONE);
                }

                holder.botaoFavoritar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alternarFavoritoTemplate(midia, holder, v);
                    }
                });

                // Holders are recycled, so the icon is reset from the database on every bind
                // instead of keeping whatever the previously bound item left.
                if (Utilidades.getFavoritesDb().isFavorite(midia.getId())) {
                    holder.botaoFavoritar.setImageResource(R.drawable.big_favoritado);
                } else {
                    holder.botaoFavoritar.setImageResource(R.drawable.nav_ic_favoritos_24dp);
                }

                // removeAllViewsInLayout drops the previous item's chips without asking for a
                // layout of its own. The addView calls in adicionarChips request one; with no
                // categories the group is hidden instead.
                holder.chipGroup.removeAllViewsInLayout();

                // getChaves() must not be null here, since size() is called on it directly.
                if (midia.getChaves().size() > 0) {
                    holder.chipGroup.setVisibility(View.VISIBLE);

                    adicionarCategorias(activity, midia.getChaves(), holder.chipGroup, false);

                } else {
                    holder.chipGroup.setVisibility(View.GONE);
                }
            }
            break;
            case 12:
            {

                final ViewHolderMidiaGrid holder = (ViewHolderMidiaGrid) viewHolder;

                Glide.with(holder.imagem.getContext()).load(midia.getUrlImagem()).into(holder.imagem);

                // The layout manager's getWidth() divided by getSpanCount(), less 15, capped at
                // Utilidades.screenWidthPxF. For example, 1080 and 2 give 540 - 15 = 525, which
                // stays as long as screenWidthPxF is larger.
                float width = Math.min(((layoutManager.getWidth() / layoutManager.getSpanCount()) - 15.0F), Utilidades.screenWidthPxF);

                // Scaling by width / largura keeps the aspect ratio. A 1050 x 700 Midia at width
                // 525 gives a ratio of 0.5, so the image becomes 525 x 350.
                float currentRatio = width / midia.getLargura();

                holder.imagem.getLayoutParams().width = (int) (midia.getLargura() * currentRatio);
                holder.imagem.getLayoutParams().height = (int) (midia.getAltura() * currentRatio);

                // Badges and the duration box start hidden on every bind, because a recycled
                // holder may still show those of another tipo. Each branch below turns on only its
                // own.
                holder.iconeGif.setVisibility(View.GONE);
                holder.iconeVideo.setVisibility(View.GONE);
                holder.iconeTemplate.setVisibility(View.GONE);
                holder.containerDuracao.setVisibility(View.GONE);
                // Tipo 2 shows the video badge and the formatted duration. When podeAbrir() is
                // true it also shows botaoAbrir, wired to abrirMidiaVideo.
                if (midia.getTipo() == 2) {

                    holder.iconeVideo.setVisibility(View.VISIBLE);
                    holder.containerDuracao.setVisibility(View.VISIBLE);
                    holder.duracao.setText(Utilidades.formatMinutesSeconds(midia.getDuracao()));

                    if (midia.podeAbrir()) {
                        holder.botaoAbrir.setVisibility(View.VISIBLE);

                        holder.botaoAbrir.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                abrirMidiaVideo(midia, v);

                            }
                        });

                    } else {
                        holder.botaoAbrir.setVisibility(View.GONE);
                    }

                } else if (midia.getTipo() == 7) {

                    // Tipo 7 shows the gif badge and never the open button, whatever podeAbrir()
                    // returns.
                    holder.iconeGif.setVisibility(View.VISIBLE);
                    holder.botaoAbrir.setVisibility(View.GONE);

                } else if (midia.getTipo() == 8) {

                    // Tipo 8 shows the gif badge, and the open button only when podeAbrir() allows
                    // it; the button leads to abrirMidiaGif.
                    holder.iconeGif.setVisibility(View.VISIBLE);

                    if (midia.podeAbrir()) {
                        holder.botaoAbrir.setVisibility(View.VISIBLE);

                        holder.botaoAbrir.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                abrirMidiaGif(midia, v);

                            }
                        });

                    } else {
                        holder.botaoAbrir.setVisibility(View.GONE);
                    }

                } else if (midia.getTipo() == 13) {

                    // Tipo 13 always shows botaoAbrir and the template badge, and adds the video
                    // badge when isVideo() is true.
                    holder.iconeTemplate.setVisibility(View.VISIBLE);
                    holder.botaoAbrir.setVisibility(View.VISIBLE);
                    holder.containerDuracao.setVisibility(View.GONE);

                    if (midia.isVideo()) {
                        holder.iconeVideo.setVisibility(View.VISIBLE);
                    } else {
                        holder.iconeVideo.setVisibility(View.GONE);
                    }

                    holder.botaoAbrir.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            abrirMidiaAudio(midia, v);

                        }
                    });

                } else {
                    // Any other tipo shows no badge, for example tipo 1, or a tipo shown here only
                    // because of the "templates" filter. botaoAbrir follows podeAbrir() and leads
                    // to abrirMidiaGrade.
                    holder.iconeGif.setVisibility(View.GONE);
                    holder.iconeVideo.setVisibility(View.GONE);
                    holder.iconeTemplate.setVisibility(View.GONE);
                    holder.containerDuracao.setVisibility(View.GONE);

                    if (midia.podeAbrir()) {
                        holder.botaoAbrir.setVisibility(View.VISIBLE);

                        holder.botaoAbrir.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                abrirMidiaGrade(midia, v);

                            }
                        });

                    } else {
                        holder.botaoAbrir.setVisibility(View.GONE);
                    }

                }

                // Unlike the other cases, the image tap here skips the rewarded ad and dispatches
                // on tipo through abrirMidiaPorTipo.
                holder.imagem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        abrirMidiaPorTipo(midia, v);

                    }
                });

            }
            break;
            case 1:
            {
                final ViewHolderMidiaImagem holder = (ViewHolderMidiaImagem) viewHolder;

                Glide.with(holder.imagem.getContext()).load(midia.getUrlImagem()).into(holder.imagem);

                holder.imagem.getLayoutParams().width = (int) midia.getLargura();
                holder.imagem.getLayoutParams().height = (int) midia.getAltura();

                // getLegenda() must be non-null, since equals runs on it directly. An empty
                // caption hides the view.
                if (!midia.getLegenda().equals(""))
                {
                    holder.legenda.setVisibility(View.VISIBLE);
                    holder.legenda.setText(midia.getLegenda());
                }
                else
                {
                    holder.legenda.setVisibility(View.GONE);
                }

                // WhatsApp is hidden only when the remote flag is on and the language code is
                // "en"; both conditions must hold.
                if (Utilidades.getRemoteConfig().getBoolean("daily_quotes_android_remove_button_share_whatsapp_en_language") && Confs.languageCode.equals("en"))
                {
                    holder.botaoWhatsapp.setVisibility(View.GONE);
                }

                // The three share buttons differ only in the int mode passed (0, 3 or 4) and the
                // analytics value. The same mode numbers appear in every share call below.
                holder.botaoWhatsapp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utilidades.compartilharImagem(midia.getUrlImagem(), midia.getLegenda(), midia.getId(), 0, activity);
                        Analytics.logEventWithParam("compartilhou", "botao_share", "whatsapp_direto");
                    }
                });

                holder.botaoGaleria.setVisibility(View.VISIBLE);

                holder.botaoGaleria.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utilidades.compartilharImagem(midia.getUrlImagem(), midia.getLegenda(), midia.getId(), 3, activity);
                        Analytics.logEventWithParam("compartilhou", "botao_share", "galeria");
                    }
                });

                // When the remote "button_share_novo" flag is off, the share icon from the layout
                // is replaced by nav_share_24_a.
                if(!Utilidades.getRemoteConfig().getBoolean("button_share_novo"))
                {
                    holder.botaoCompartilhar.setImageDrawable(activity.getResources().getDrawable(R.drawable.nav_share_24_a));
                }

                holder.botaoCompartilhar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utilidades.compartilharImagem(midia.getUrlImagem(), midia.getLegenda(), midia.getId(), 4, activity);
                        Analytics.logEventWithParam("compartilhou", "botao_share", "geral_direto");
                    }
                });

                // The character class [\n|\r] matches newline, carriage return and the pipe
                // character, so leading and trailing runs of any of them are cut. For example
                // "\n|Oi\r\n" becomes "Oi", while a pipe or line break inside the text stays.
                // getTitulo(), getSubtitulo() and getRodape() must be non-null.
                final String titulo = midia.getTitulo().replaceAll("^[\n|\r]+", "").replaceAll("[\n|\r]+$", "");
                final String subtitulo = midia.getSubtitulo().replaceAll("^[\n|\r]+", "").replaceAll("[\n|\r]+$", "");

                final String rodape = midia.getRodape().replaceAll("^[\n|\r]+", "").replaceAll("[\n|\r]+$", "");

                // joinTextParts gets the three trimmed parts. An empty result hides both the copy
                // and the audio buttons below.
                String tituloTotal = Utilidades.joinTextParts(titulo, subtitulo, rodape);

                // Copied into a final local so the click listeners below can capture it.
                final String textoCompleto = tituloTotal;

                if(!textoCompleto.equals(""))
                {
                    holder.botaoCopiar.setVisibility(View.VISIBLE);

                    // The audio button also needs the remote "audio_enabled" flag; the copy button
                    // does not.
                    if (Utilidades.getRemoteConfig().getBoolean("audio_enabled"))
                    {
                        holder.botaoAudio.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        holder.botaoAudio.setVisibility(View.GONE);
                    }

                    holder.botaoCopiar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The clip label and the toast both use the copiado_clipboard string;
                            // only textoCompleto is the copied content.
                            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText(activity.getString(R.string.copiado_clipboard), textoCompleto);

                            clipboard.setPrimaryClip(clip);
                            Toasty.normal(activity, activity.getString(R.string.copiado_clipboard)).show();
                        }
                    });

                    holder.botaoAudio.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The audio button shows the rewarded ad and then calls
                            // abrirTextoAudio, which opens ActivityVisualizarAudioTexto with the
                            // Midia's id and categories.
                            Anuncios.showRewardedVideo(activity, new Anuncios.OnIntersticialCompleted() {
                                @Override
                                public void onCompleted(boolean ganhou) {
                                    abrirTextoAudio(midia);
                                }
                            });
                        }
                    });
                }
                else
                {
                    holder.botaoCopiar.setVisibility(View.GONE);
                    holder.botaoAudio.setVisibility(View.GONE);
                }

                // botaoAbrir gets its listener whatever podeAbrir() returns; only its visibility
                // follows the flag.
                if(midia.podeAbrir())
                {
                    holder.botaoAbrir.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.botaoAbrir.setVisibility(View.GONE);
                }

                holder.botaoAbrir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        abrirMidiaTexto(midia, v);
                    }
                });

                // Tapping the image shows the rewarded ad and then the swipe screen, through
                // mostrarAnuncioImagem.
                holder.imagem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        mostrarAnuncioImagem(midia, v);

                    }
                });

                // titulo shows getTexto(); the joined title, subtitle and footer above go only to
                // the clipboard.
                if ((midia.getTexto() != null) && !midia.getTexto().isEmpty())
                {
                    holder.titulo.setText(midia.getTexto());
                    holder.titulo.setVisibility(View.VISIBLE);
                    holder.titulo.getLayoutParams().width = (int) midia.getLargura();
                }
                else
                {
                    holder.titulo.setVisibility(View.GONE);
                }

                // An inline copy of the favorite toggle, bound to this holder's botaoFavoritar and
                // changing its icon directly.
                holder.botaoFavoritar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utilidades.getFavoritesDb().isFavorite(midia.getId()))
                        {
                            Utilidades.getFavoritesDb().removeFavorite(midia.getId());
                            holder.botaoFavoritar.setImageResource(R.drawable.nav_ic_favoritos_24dp);
                            Analytics.logEventWithAction("favoritos", "desfavoritou");
                        }
                        else
                        {
                            Utilidades.getFavoritesDb().addFavorite(midia.getId());
                            holder.botaoFavoritar.setImageResource(R.drawable.big_favoritado);
                            Toasty.normal(activity, "Item adicionado aos favoritos!", Toast.LENGTH_SHORT).show();
                            Analytics.logEventWithAction("favoritos", "favoritou");
                        }
                    }
                });

                // The starting icon comes from the database and is set again on every bind,
                // because holders are recycled.
                if (Utilidades.getFavoritesDb().isFavorite(midia.getId()))
                {
                    holder.botaoFavoritar.setImageResource(R.drawable.big_favoritado);
                }
                else
                {
                    holder.botaoFavoritar.setImageResource(R.drawable.nav_ic_favoritos_24dp);
                }

                holder.chipGroup.removeAllViewsInLayout();

                if(midia.getChaves().size() > 0)
                {
                    holder.chipGroup.setVisibility(View.VISIBLE);

                    adicionarCategorias(activity, midia.getChaves(), holder.chipGroup, false);

                }
                else
                {
                    holder.chipGroup.setVisibility(View.GONE);
                }

                break;
            }

            case 7:
            {
                final ViewHolderMidiaGif holder = (ViewHolderMidiaGif) viewHolder;

                // The image drawn here comes from getUrlImagem(); carregarGif() below is a
                // separate call on the Midia.
                Glide.with(holder.gif.getContext()).load(midia.getUrlImagem()).into(holder.gif);

                holder.gif.getLayoutParams().width = (int) midia.getLargura();
                holder.gif.getLayoutParams().height = (int) midia.getAltura();

                // sobreposicao gets exactly the size of the gif view, so it covers it.
                holder.sobreposicao.getLayoutParams().width = (int) midia.getLargura();
                holder.sobreposicao.getLayoutParams().height = (int) midia.getAltura();

                if ((midia.getTexto() != null) && !midia.getTexto().isEmpty()) {
                    holder.titulo.setText(midia.getTexto());
                    holder.titulo.setVisibility(View.VISIBLE);
                } else {
                    holder.titulo.setVisibility(View.GONE);
                }

                // The Midia receives this holder, its position i and the layout manager. Holders
                // are reused, so all three are set again on every bind to point the Midia at the
                // view now showing it.
                midia.setViewHolderGif(holder);
                midia.carregarGif();
                midia.setPosicao(i);
                midia.setLayoutManager(layoutManager);

                // Touches go through OnTouchListenerController. Its onToque override runs super
                // first, then the rewarded ad, then the swipe screen through abrirPostsGif.
                holder.areaToque.setOnTouchListener(new OnTouchListenerController(activity) {
                    @Override
                    public void onToque() {
                        super.onToque();

                        Anuncios.showRewardedVideo(activity, new Anuncios.OnIntersticialCompleted() {
                            @Override
                            public void onCompleted(boolean ganhou)
                            {
                                abrirPostsGif(midia);
                            }
                        });
                    }

                });

                // Captured as a final int so the share listeners can use the id read at bind time.
                final int mediaId = midia.getId();

                if (Utilidades.getRemoteConfig().getBoolean("daily_quotes_android_remove_button_share_whatsapp_en_language") && Confs.languageCode.equals("en"))
                {
                    holder.botaoWhatsapp.setVisibility(View.GONE);
                }

                holder.botaoWhatsapp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Gif shares pass getUrlGif() with the same mode numbers as image shares,
                        // and log no analytics event.
                        Utilidades.compartilharGif(midia.getUrlGif(), mediaId, 0, activity);

                    }
                });

                holder.botaoGaleria.setVisibility(View.VISIBLE);

                holder.botaoGaleria.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Utilidades.compartilharGif(midia.getUrlGif(), mediaId, 3, activity);

                    }
                });

                if(!Utilidades.getRemoteConfig().getBoolean("button_share_novo"))
                {
                    holder.botaoCompartilhar.setImageDrawable(activity.getResources().getDrawable(R.drawable.nav_share_24_a));
                }

                holder.botaoCompartilhar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Utilidades.compartilharGif(midia.getUrlGif(), mediaId, 4, activity);

                    }
                });

                // The same inline toggle as in code 1, changing the icon on this gif holder.
                holder.botaoFavoritar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utilidades.getFavoritesDb().isFavorite(midia.getId()))
                        {
                            Utilidades.getFavoritesDb().removeFavorite(midia.getId());
                            holder.botaoFavoritar.setImageResource(R.drawable.nav_ic_favoritos_24dp);
                            Analytics.logEventWithAction("favoritos", "desfavoritou");
                        }
                        else
                        {
                            Utilidades.getFavoritesDb().addFavorite(midia.getId());
                            holder.botaoFavoritar.setImageResource(R.drawable.big_favoritado);
                            Toasty.normal(activity, "Item adicionado aos favoritos!", Toast.LENGTH_SHORT).show();
                            Analytics.logEventWithAction("favoritos", "favoritou");
                        }
                    }
                });

                if (Utilidades.getFavoritesDb().isFavorite(midia.getId()))
                {
                    holder.botaoFavoritar.setImageResource(R.drawable.big_favoritado);
                }
                else
                {
                    holder.botaoFavoritar.setImageResource(R.drawable.nav_ic_favoritos_24dp);
                }

                // Cleared before chips are added, for the same reason as in code 1: the holder may
                // come from another gif.
                holder.chipGroup.removeAllViewsInLayout();

                if(midia.getChaves().size() > 0)
                {
                    holder.chipGroup.setVisibility(View.VISIBLE);

                    adicionarCategorias(activity, midia.getChaves(), holder.chipGroup, false);

                }
                else
                {
                    holder.chipGroup.setVisibility(View.GONE);
                }

                // The same trimming and joining as in code 1; here the result feeds only the copy
                // and audio buttons.
                final String titulo = midia.getTitulo().replaceAll("^[\n|\r]+", "").replaceAll("[\n|\r]+$", "");
                final String subtitulo = midia.getSubtitulo().replaceAll("^[\n|\r]+", "").replaceAll("[\n|\r]+$", "");

                final String rodape = midia.getRodape().replaceAll("^[\n|\r]+", "").replaceAll("[\n|\r]+$", "");

                String tituloTotal = Utilidades.joinTextParts(titulo, subtitulo, rodape);

                final String textoCompleto = tituloTotal;

                if(!textoCompleto.equals(""))
                {
                    holder.botaoCopiar.setVisibility(View.VISIBLE);

                    if (Utilidades.getRemoteConfig().getBoolean("audio_enabled"))
                    {
                        holder.botaoAudio.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        holder.botaoAudio.setVisibility(View.GONE);
                    }

                    holder.botaoCopiar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText(activity.getString(R.string.copiado_clipboard), textoCompleto);

                            clipboard.setPrimaryClip(clip);
                            Toasty.normal(activity, activity.getString(R.string.copiado_clipboard), Toast.LENGTH_SHORT).show();
                        }
                    });

                    // The audio button shows the rewarded ad and then opens the text-audio screen,
                    // as in code 1.
                    holder.botaoAudio.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Anuncios.showRewardedVideo(activity, new Anuncios.OnIntersticialCompleted() {
                                @Override
                                public void onCompleted(boolean ganhou) {
                                    abrirTextoAudio(midia);
                                }
                            });
                        }
                    });
                }
                else
                {
                    holder.botaoCopiar.setVisibility(View.GONE);
                    holder.botaoAudio.setVisibility(View.GONE);
                }
            }
            break;

            case 8: {
                final ViewHolderMidiaGifGifs holder = (ViewHolderMidiaGifGifs) viewHolder;

                // Glide takes Utilidades.getContext() here instead of the view's context, so the
                // request is tied to that context rather than to the screen owning holder.gif.
                Glide.with(Utilidades.getContext()).load(midia.getUrlImagem()).into(holder.gif);

                holder.gif.getLayoutParams().width = (int) midia.getLargura();
                holder.gif.getLayoutParams().height = (int) midia.getAltura();

                if ((midia.getTexto() != null) && !midia.getTexto().isEmpty()) {
                    holder.titulo.setText(midia.getTexto());
                    holder.titulo.setVisibility(View.VISIBLE);
                } else {
                    holder.titulo.setVisibility(View.GONE);
                }

                // Tapping the gif shows the rewarded ad and then the swipe screen, through
                // mostrarAnuncioGif.
                holder.gif.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mostrarAnuncioGif(midia, v);
                    }
                });

                if (midia.podeAbrir())
                {
                    holder.botaoAbrir.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.botaoAbrir.setVisibility(View.GONE);
                }

                // botaoAbrir leads to abrirMidiaImagem, which is Utilidades.abrirMidia with no ad.
                holder.botaoAbrir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        abrirMidiaImagem(midia, v);
                    }
                });

                final int mediaId = midia.getId();

                if (Utilidades.getRemoteConfig().getBoolean("daily_quotes_android_remove_button_share_whatsapp_en_language") && Confs.languageCode.equals("en"))
                {
                    holder.botaoWhatsapp.setVisibility(View.GONE);
                }

                holder.botaoWhatsapp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // compartilharGifGifs takes the id first and then getGifUrl();
                        // compartilharGif in code 7 takes the URL first.
                        Utilidades.compartilharGifGifs(mediaId, midia.getGifUrl(), 0, activity);

                    }
                });

                holder.botaoGaleria.setVisibility(View.VISIBLE);

                holder.botaoGaleria.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Utilidades.compartilharGifGifs(mediaId, midia.getGifUrl(), 3, activity);

                    }
                });

                if(!Utilidades.getRemoteConfig().getBoolean("button_share_novo"))
                {
                    holder.botaoCompartilhar.setImageDrawable(activity.getResources().getDrawable(R.drawable.nav_share_24_a));
                }

                holder.botaoCompartilhar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Utilidades.compartilharGifGifs(mediaId, midia.getGifUrl(), 4, activity);

                    }
                });

                // Uses the shared helper alternarFavoritoGif instead of an inline toggle; the
                // effect on the icon and database is the same.
                holder.botaoFavoritar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alternarFavoritoGif(midia, holder, v);
                    }
                });

                if (Utilidades.getFavoritesDb().isFavorite(midia.getId()))
                {
                    holder.botaoFavoritar.setImageResource(R.drawable.big_favoritado);
                }
                else
                {
                    holder.botaoFavoritar.setImageResource(R.drawable.nav_ic_favoritos_24dp);
                }

                holder.chipGroup.removeAllViewsInLayout();

                if(midia.getChaves().size() > 0)
                {
                    holder.chipGroup.setVisibility(View.VISIBLE);

                    adicionarCategorias(activity, midia.getChaves(), holder.chipGroup, false);
                }
                else
                {
                    holder.chipGroup.setVisibility(View.GONE);
                }

                // Trimmed and joined as in codes 1 and 7, with the same regular expressions.
                final String titulo = midia.getTitulo().replaceAll("^[\n|\r]+", "").replaceAll("[\n|\r]+$", "");
                final String subtitulo = midia.getSubtitulo().replaceAll("^[\n|\r]+", "").replaceAll("[\n|\r]+$", "");

                final String rodape = midia.getRodape().replaceAll("^[\n|\r]+", "").replaceAll("[\n|\r]+$", "");

                String tituloTotal = Utilidades.joinTextParts(titulo, subtitulo, rodape);

                final String textoCompleto = tituloTotal;

                if(!textoCompleto.equals(""))
                {
                    holder.botaoCopiar.setVisibility(View.VISIBLE);

                    if (Utilidades.getRemoteConfig().getBoolean("audio_enabled"))
                    {
                        holder.botaoAudio.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        holder.botaoAudio.setVisibility(View.GONE);
                    }

                    holder.botaoCopiar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText(activity.getString(R.string.copiado_clipboard), textoCompleto);

                            clipboard.setPrimaryClip(clip);
                            Toasty.normal(activity, activity.getString(R.string.copiado_clipboard), Toast.LENGTH_SHORT).show();
                        }
                    });

                    holder.botaoAudio.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Anuncios.showRewardedVideo(activity, new Anuncios.OnIntersticialCompleted() {
                                @Override
                                public void onCompleted(boolean ganhou) {
                                    abrirTextoAudio(midia);
                                }
                            });
                        }
                    });
                }
                else
                {
                    holder.botaoCopiar.setVisibility(View.GONE);
                    holder.botaoAudio.setVisibility(View.GONE);
                }
            }
            break;
            // video
            case 2:
            {
                final ViewHolderMidiaVideo holder = (ViewHolderMidiaVideo) viewHolder;

                // The thumbnail is a still image from getUrlImagem(), sized from largura and
                // altura as in the image cases.
                Glide.with(holder.thumbnail.getContext()).load(midia.getUrlImagem()).into(holder.thumbnail);

                holder.thumbnail.getLayoutParams().width = (int) midia.getLargura();
                holder.thumbnail.getLayoutParams().height = (int) midia.getAltura();

                // Formats getDuracao(); the audio cases read getDuracaoAudio() instead.
                holder.duracao.setText(Utilidades.formatMinutesSeconds(midia.getDuracao()));

                // getLegenda() must be non-null here too; an empty caption hides the view.
                if (!midia.getLegenda().equals(""))
                {
                    holder.legenda.setVisibility(View.VISIBLE);
                    holder.legenda.setText(midia.getLegenda());
                }
                else
                {
                    holder.legenda.setVisibility(View.GONE);
                }

                // Registered on the Midia with its position and the layout manager, as in the gif
                // and audio cases, and again on every bind.
                midia.setViewHolderVideo(holder);
                midia.setPosicao(i);
                midia.setLayoutManager(layoutManager);

                // Tapping the thumbnail shows the rewarded ad, then the swipe screen through
                // abrirPostsVideo.
                holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Anuncios.showRewardedVideo(activity, new Anuncios.OnIntersticialCompleted() {
                            @Override
                            public void onCompleted(boolean ganhou) {
                                abrirPostsVideo(midia);
                            }
                        });

                    }
                });

                if (Utilidades.getRemoteConfig().getBoolean("daily_quotes_android_remove_button_share_whatsapp_en_language") && Confs.languageCode.equals("en"))
                {
                    holder.botaoWhatsapp.setVisibility(View.GONE);
                }

                holder.botaoWhatsapp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Video shares pass getVideoUrl() and the id, with the same modes and
                        // analytics values as image shares.
                        Utilidades.compartilharVideo(midia.getVideoUrl(), midia.getId(), 0, activity);
                        Analytics.logEventWithParam("compartilhou", "botao_share", "whatsapp_direto");
                    }
                });

                holder.botaoGaleria.setVisibility(View.VISIBLE);

                holder.botaoGaleria.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Utilidades.compartilharVideo(midia.getVideoUrl(), midia.getId(), 3, activity);
                        Analytics.logEventWithParam("compartilhou", "botao_share", "galeria");
                    }
                });

                if(!Utilidades.getRemoteConfig().getBoolean("button_share_novo"))
                {
                    holder.botaoCompartilhar.setImageDrawable(activity.getResources().getDrawable(R.drawable.nav_share_24_a));
                }

                holder.botaoCompartilhar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Utilidades.compartilharVideo(midia.getVideoUrl(), midia.getId(), 4, activity);
                        Analytics.logEventWithParam("compartilhou", "botao_share", "geral_direto");
                    }
                });

                holder.botaoFavoritar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utilidades.getFavoritesDb().isFavorite(midia.getId()))
                        {
                            Utilidades.getFavoritesDb().removeFavorite(midia.getId());
                            holder.botaoFavoritar.setImageResource(R.drawable.nav_ic_favoritos_24dp);
                            Analytics.logEventWithAction("favoritos", "desfavoritou");
                        }
                        else
                        {
                            Utilidades.getFavoritesDb().addFavorite(midia.getId());
                            holder.botaoFavoritar.setImageResource(R.drawable.big_favoritado);
                            Toasty.normal(activity, "Item adicionado aos favoritos!", Toast.LENGTH_SHORT).show();
                            Analytics.logEventWithAction("favoritos", "favoritou");
                        }
                    }
                });

                if (Utilidades.getFavoritesDb().isFavorite(midia.getId()))
                {
                    holder.botaoFavoritar.setImageResource(R.drawable.big_favoritado);
                }
                else
                {
                    holder.botaoFavoritar.setImageResource(R.drawable.nav_ic_favoritos_24dp);
                }

                holder.chipGroup.removeAllViewsInLayout();

                if(midia.getChaves().size() > 0)
                {
                    holder.chipGroup.setVisibility(View.VISIBLE);

                    adicionarCategorias(activity, midia.getChaves(), holder.chipGroup, false);
                }
                else
                {
                    holder.chipGroup.setVisibility(View.GONE);
                }

                final String titulo = midia.getTitulo().replaceAll("^[\n|\r]+", "").replaceAll("[\n|\r]+$", "");
                final String subtitulo = midia.getSubtitulo().replaceAll("^[\n|\r]+", "").replaceAll("[\n|\r]+$", "");

                final String rodape = midia.getRodape().replaceAll("^[\n|\r]+", "").replaceAll("[\n|\r]+$", "");

                String tituloTotal = Utilidades.joinTextParts(titulo, subtitulo, rodape);

                final String textoCompleto = tituloTotal;

                // Here the copy listener is set before the button becomes visible, the other way
                // round from codes 1, 7 and 8; the result is the same.
                if(!textoCompleto.equals(""))
                {
                    holder.botaoCopiar.setVisibility(View.VISIBLE);
                    holder.botaoCopiar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText(activity.getString(R.string.copiado_clipboard), textoCompleto);

                            clipboard.setPrimaryClip(clip);
                            Toasty.normal(activity, activity.getString(R.string.copiado_clipboard), Toast.LENGTH_SHORT).show();
                        }
                    });

                    holder.botaoCopiar.setVisibility(View.VISIBLE);

                    if (Utilidades.getRemoteConfig().getBoolean("audio_enabled"))
                    {
                        holder.botaoAudio.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        holder.botaoAudio.setVisibility(View.GONE);
                    }

                    holder.botaoAudio.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Anuncios.showRewardedVideo(activity, new Anuncios.OnIntersticialCompleted() {
                                @Override
                                public void onCompleted(boolean ganhou) {
                                    abrirTextoAudio(midia);
                                }
                            });
                        }
                    });
                }
                else
                {
                    holder.botaoCopiar.setVisibility(View.GONE);
                    holder.botaoAudio.setVisibility(View.GONE);
                }

                // As in code 1, only the visibility of botaoAbrir follows podeAbrir(); its
                // listener is always set.
                if(midia.podeAbrir())
                {
                    holder.botaoAbrir.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.botaoAbrir.setVisibility(View.GONE);
                }

                // botaoAbrir leads to abrirMidia, another wrapper around Utilidades.abrirMidia.
                holder.botaoAbrir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        abrirMidia(midia, v);
                    }
                });
            }
            break;
            // audio
            case 3: {
                final ViewHolderMidiaAudio holder = (ViewHolderMidiaAudio) viewHolder;

                // Audio rows span all columns, and setLayoutParams hands the changed params back
                // to the view.
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
                lp.setFullSpan(true);
                viewHolder.itemView.setLayoutParams(lp);

                // The holder, position and layout manager go to the Midia again on every bind,
                // because holders are reused across entries of this code.
                midia.setViewHolderAudio(holder);
                midia.setPosicao(i);
                midia.setLayoutManager(layoutManager);

                // Only the width follows largura; the height is whatever the layout gives the
                // container.
                holder.container.getLayoutParams().width = (int) midia.getLargura();

                holder.duracao.setText(Utilidades.formatMinutesSeconds(midia.getDuracaoAudio()));

                if ((midia.getTexto() != null) && !midia.getTexto().isEmpty()) {
                    holder.titulo.setText(midia.getTexto());
                    holder.titulo.setVisibility(View.VISIBLE);
                } else {
                    holder.titulo.setVisibility(View.GONE);
                }

                // In code 3, botaoTexto leads to the swipe screen after the ad; in code 11 the
                // same button opens ActivityVisualizarAudioTexto instead.
                holder.botaoTexto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Anuncios.showRewardedVideo(activity, new Anuncios.OnIntersticialCompleted() {
                            @Override
                            public void onCompleted(boolean ganhou) {

                                abrirPostsAudio(midia);

                            }
                        });
                    }
                });

                if (Utilidades.getRemoteConfig().getBoolean("daily_quotes_android_remove_button_share_whatsapp_en_language") && Confs.languageCode.equals("en"))
                {
                    holder.botaoWhatsapp.setVisibility(View.GONE);
                }

                holder.botaoWhatsapp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The last argument is this case's own code, 3; code 11 passes 11.
                        Utilidades.compartilharAudio(midia.getUrlAudio(), midia.getId(), 0, activity, 3);
                        Analytics.logEventWithParam("compartilhou", "botao_share", "whatsapp_direto");
                    }
                });

                // Code 3 hides the gallery button and gives it no listener; code 11 shows it and
                // wires it with mode 3.
                holder.botaoGaleria.setVisibility(View.GONE);

                if(!Utilidades.getRemoteConfig().getBoolean("button_share_novo"))
                {
                    holder.botaoCompartilhar.setImageDrawable(activity.getResources().getDrawable(R.drawable.nav_share_24_a));
                }

                holder.botaoCompartilhar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utilidades.compartilharAudio(midia.getUrlAudio(), midia.getId(), 4, activity, 3);
                        Analytics.logEventWithParam("compartilhou", "botao_share", "geral_direto");
                    }
                });

                holder.botaoFavoritar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utilidades.getFavoritesDb().isFavorite(midia.getId())) {
                            Utilidades.getFavoritesDb().removeFavorite(midia.getId());
                            holder.botaoFavoritar.setImageResource(R.drawable.nav_ic_favoritos_24dp);
                            Analytics.logEventWithAction("favoritos", "desfavoritou");
                        } else {
                            Utilidades.getFavoritesDb().addFavorite(midia.getId());
                            holder.botaoFavoritar.setImageResource(R.drawable.big_favoritado);

                            Toasty.normal(activity, "Item adicionado aos favoritos!", Toast.LENGTH_SHORT).show();

                            Analytics.logEventWithAction("favoritos", "favoritou");
                        }
                    }
                });

                // The icon is reset from the database on each bind, as in the other cases.
                if (Utilidades.getFavoritesDb().isFavorite(midia.getId()))
                {
                    holder.botaoFavoritar.setImageResource(R.drawable.big_favoritado);
                }
                else
                {
                    holder.botaoFavoritar.setImageResource(R.drawable.nav_ic_favoritos_24dp);
                }

                holder.chipGroup.removeAllViewsInLayout();

                if(midia.getChaves().size() > 0)
                {
                    holder.chipGroup.setVisibility(View.VISIBLE);

                    adicionarCategorias(activity, midia.getChaves(), holder.chipGroup, false);
                }
                else
                {
                    holder.chipGroup.setVisibility(View.GONE);
                }
            }
            break;
            // promoção
            case 4:
            {
                final ViewHolderMidiaPromocao holder = (ViewHolderMidiaPromocao) viewHolder;

                // Promotion rows span all columns, like the audio, ad and text rows.
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
                lp.setFullSpan(true);
                viewHolder.itemView.setLayoutParams(lp);

                // temImagem() decides whether the image is loaded and sized or hidden. The link
                // listener below is set on it either way.
                if (midia.temImagem())
                {
                    holder.imagem.setVisibility(View.VISIBLE);
                    Glide.with(holder.imagem.getContext()).load(midia.getUrlImagem()).into(holder.imagem);
                    holder.imagem.getLayoutParams().width = (int) midia.getLargura();
                    holder.imagem.getLayoutParams().height = (int) midia.getAltura();
                }
                else
                {
                    holder.imagem.setVisibility(View.GONE);
                }

                // ocultarCompartilhamento() hides only the general share button; the WhatsApp
                // button follows only the remote flag and language check.
                if(midia.ocultarCompartilhamento())
                {
                    holder.botaoCompartilhar.setVisibility(View.GONE);
                }
                else
                {
                    holder.botaoCompartilhar.setVisibility(View.VISIBLE);
                }

                // Logged on every bind, so an item scrolled away and back logs "visualizou" again.
                // The id is sent as a decimal string, so 57 becomes "57".
                Analytics.logEventWithParam("visualizou", "promocao", Integer.valueOf(midia.getId()).toString());

                if (Utilidades.getRemoteConfig().getBoolean("daily_quotes_android_remove_button_share_whatsapp_en_language") && Confs.languageCode.equals("en"))
                {
                    holder.botaoWhatsapp.setVisibility(View.GONE);
                }

                holder.botaoWhatsapp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Promotion shares pass the holder itself to compartilharPromocao, and log
                        // through trackEvent with the id as a long.
                        Utilidades.compartilharPromocao(midia, holder, 0);
                        Analytics.trackEvent("compartilhou", "promocao", "whatsapp", (long) midia.getId());

                    }
                });

                if(!Utilidades.getRemoteConfig().getBoolean("button_share_novo"))
                {
                    holder.botaoCompartilhar.setImageDrawable(activity.getResources().getDrawable(R.drawable.nav_share_24_a));
                }

                holder.botaoCompartilhar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Utilidades.compartilharPromocao(midia, holder, 4);
                        Analytics.trackEvent("compartilhou", "promocao", "geral", (long) midia.getId());
                    }
                });


                // getLink() must be non-null. A non-empty link opens in whatever app handles
                // ACTION_VIEW for that Uri; NEW_TASK is needed because the start goes through
                // Utilidades.getContext().
                if (!midia.getLink().equals(""))
                {
                    holder.imagem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Analytics.logEventWithParam("abriu", "promocao", Integer.valueOf(midia.getId()).toString());
                            Intent server = new Intent(Intent.ACTION_VIEW);
                            server.setData( Uri.parse( midia.getLink() ) );
                            server.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Utilidades.getContext().startActivity( server );
                        }
                    });
                }
                else
                {
                    // The listener is cleared because the holder may still carry the listener of
                    // an earlier promotion that had a link.
                    holder.imagem.setOnClickListener(null);
                }

                if ((midia.getTexto() != null) && !midia.getTexto().isEmpty()) {
                    // The text is read as HTML, and LinkMovementMethod makes its links respond to
                    // taps; without it, anchors would show but do nothing.
                    holder.texto.setMovementMethod(LinkMovementMethod.getInstance());
                    holder.texto.setText(Html.fromHtml(midia.getTexto()));
                    holder.texto.setVisibility(View.VISIBLE);
                    holder.texto.getLayoutParams().width = (int) midia.getLargura();
                }
                else
                {
                    holder.texto.setVisibility(View.GONE);
                }

                // getLegenda() must be non-null. The caption width follows largura, like the text
                // above.
                if (!midia.getLegenda().equals("")) {
                    holder.legenda.setVisibility(View.VISIBLE);
                    holder.legenda.setText(midia.getLegenda());
                    holder.legenda.getLayoutParams().width = (int) midia.getLargura();
                }
                else
                {
                    holder.legenda.setVisibility(View.GONE);
                }

                // The promovido marker follows isPromovido() on every bind, so a recycled holder
                // shows no stale marker.
                if(midia.isPromovido()) {
                    holder.promovido.setVisibility(View.VISIBLE);
                } else {
                    holder.promovido.setVisibility(View.GONE);
                }
            }
            break;
            // anúncio
            case 5:
            {
                final ViewHolderMidiaAnuncio holder = (ViewHolderMidiaAnuncio) viewHolder;

                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();

                lp.setFullSpan(true);
                viewHolder.itemView.setLayoutParams(lp);

                try
                {
                    // With ads off, the container is left as it is. With ads on it is cleared
                    // first, so a recycled holder does not end up with two banners.
                    if (Confs.adsEnabled) {
                        holder.container.removeAllViewsInLayout();

                        View bannerView = Anuncios.createBannerView(activity, holder.container);

                        // A null result from createBannerView leaves the container empty.
                        if (bannerView != null)
                        {
                            holder.container.addView(bannerView);
                        }

                    }
                }
                catch (Exception e)
                {
                    // Any exception while building the ad is logged, tagged in Crashlytics with
                    // anuncio=banner and recorded, so the row stays in the list instead of failing
                    // the bind.
                    Log.i("adaaa_", "errrooooo_anuncio: " + e.getMessage());
                    FirebaseCrashlytics.getInstance().setCustomKey("anuncio", "banner");
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            break;
            case 6:
            {
                final ViewHolderMidiaAnuncioNativeAds holder = (ViewHolderMidiaAnuncioNativeAds) viewHolder;

                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();

                lp.setFullSpan(true);
                viewHolder.itemView.setLayoutParams(lp);

                try
                {

                    // The item view is made visible on every bind, before the ad is placed.
                    holder.itemView.setVisibility(View.VISIBLE);

                    // fl_adplaceholder must exist in model_post_ads_native_ads, or the cast below
                    // fails inside the try. Its width is set to largura, and the ad view is built
                    // for that same width.
                    FrameLayout containerNativeAd = ((FrameLayout) holder.itemView.findViewById(R.id.fl_adplaceholder));

                    containerNativeAd.getLayoutParams().width = (int) midia.getLargura();

                    containerNativeAd.removeAllViewsInLayout();

                    // If createListAdView throws, the catch records it under anuncio=native and
                    // the placeholder stays empty, since it was already cleared.
                    containerNativeAd.addView(Anuncios.createListAdView(activity, (int) midia.getLargura()));

                }
                catch (Exception e)
                {
                    FirebaseCrashlytics.getInstance().setCustomKey("anuncio", "native");
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            break;
            case 0:
            {
                final ViewHolderMidiaTexto holder = (ViewHolderMidiaTexto) viewHolder;

                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();

                lp.setFullSpan(true);
                viewHolder.itemView.setLayoutParams(lp);

                // Code 0 puts getTexto() in the title without the empty check the other cases use;
                // the title width follows largura.
                holder.titulo.getLayoutParams().width = (int) midia.getLargura();

                holder.titulo.setText(midia.getTexto());

                if (Utilidades.getRemoteConfig().getBoolean("daily_quotes_android_remove_button_share_whatsapp_en_language") && Confs.languageCode.equals("en"))
                {
                    holder.botaoWhatsapp.setVisibility(View.GONE);
                }

                holder.botaoWhatsapp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // compartilharTexto receives the whole Midia and the mode, not a separate
                        // URL and id.
                        Utilidades.compartilharTexto(midia, 0, activity);
                        Analytics.logEventWithParam("compartilhou", "botao_share", "whatsapp_direto");
                    }
                });

                holder.botaoGaleria.setVisibility(View.VISIBLE);

                holder.botaoGaleria.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Utilidades.compartilharTexto(midia, 3, activity);
                        Analytics.logEventWithParam("compartilhou", "botao_share", "galeria");
                    }
                });

                if(!Utilidades.getRemoteConfig().getBoolean("button_share_novo"))
                {
                    holder.botaoCompartilhar.setImageDrawable(activity.getResources().getDrawable(R.drawable.nav_share_24_a));
                }

                holder.botaoCompartilhar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Utilidades.compartilharTexto(midia, 4, activity);
                        Analytics.logEventWithParam("compartilhou", "botao_share", "geral_direto");
                    }
                });

                holder.botaoFavoritar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utilidades.getFavoritesDb().isFavorite(midia.getId()))
                        {
                            Utilidades.getFavoritesDb().removeFavorite(midia.getId());
                            holder.botaoFavoritar.setImageResource(R.drawable.nav_ic_favoritos_24dp);
                            Analytics.logEventWithAction("favoritos", "desfavoritou");
                        }
                        else
                        {
                            Utilidades.getFavoritesDb().addFavorite(midia.getId());
                            holder.botaoFavoritar.setImageResource(R.drawable.big_favoritado);
                            Toasty.normal(activity, "Item adicionado aos favoritos!", Toast.LENGTH_SHORT).show();
                            Analytics.logEventWithAction("favoritos", "favoritou");
                        }
                    }
                });

                if (Utilidades.getFavoritesDb().isFavorite(midia.getId()))
                {
                    holder.botaoFavoritar.setImageResource(R.drawable.big_favoritado);
                }
                else
                {
                    holder.botaoFavoritar.setImageResource(R.drawable.nav_ic_favoritos_24dp);
                }

                holder.chipGroup.removeAllViewsInLayout();

                if(midia.getChaves().size() > 0)
                {
                    holder.chipGroup.setVisibility(View.VISIBLE);

                    adicionarCategorias(activity, midia.getChaves(), holder.chipGroup, false);

                }
                else
                {
                    holder.chipGroup.setVisibility(View.GONE);
                }
            }
            break;
            case 9:
            {
                final ViewHolderMidiaTextoProprio holder = (ViewHolderMidiaTextoProprio) viewHolder;

                // Trimmed as in code 1. Here the three parts are also shown one by one further
                // down.
                final String titulo = midia.getTitulo().replaceAll("^[\n|\r]+", "").replaceAll("[\n|\r]+$", "");
                final String subtitulo = midia.getSubtitulo().replaceAll("^[\n|\r]+", "").replaceAll("[\n|\r]+$", "");

                final String rodape = midia.getRodape().replaceAll("^[\n|\r]+", "").replaceAll("[\n|\r]+$", "");

                final String textoCompleto = Utilidades.joinTextParts(titulo, subtitulo, rodape);

                // The copy and audio buttons appear only when the joined text is non-empty; the
                // audio button also needs the remote flag.
                if(!textoCompleto.equals(""))
                {
                    holder.botaoCopiar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("TESTE", textoCompleto);

                            clipboard.setPrimaryClip(clip);
                            Toasty.normal(activity, activity.getString(R.string.copiado_clipboard), Toast.LENGTH_SHORT).show();
                        }
                    });

                    holder.botaoCopiar.setVisibility(View.VISIBLE);

                    if (Utilidades.getRemoteConfig().getBoolean("audio_enabled"))
                    {
                        holder.botaoAudio.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        holder.botaoAudio.setVisibility(View.GONE);
                    }

                    holder.botaoAudio.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Anuncios.showRewardedVideo(activity, new Anuncios.OnIntersticialCompleted() {
                                @Override
                                public void onCompleted(boolean ganhou) {
                                    abrirTextoAudio(midia);
                                }
                            });
                        }
                    });
                }
                else
                {
                    holder.botaoCopiar.setVisibility(View.GONE);
                    holder.botaoAudio.setVisibility(View.GONE);
                }

                // Each part shows only when it is non-empty after trimming, and then takes the
                // Midia's width. A post with only a title shows the title and hides subtitulo and
                // rodape.
                if(titulo.equals(""))
                {
                    holder.titulo.setVisibility(View.GONE);
                }
                else
                {
                    holder.titulo.setVisibility(View.VISIBLE);
                    holder.titulo.setText(titulo);
                    holder.titulo.getLayoutParams().width = (int) midia.getLargura();
                }

                if(subtitulo.equals(""))
                {
                    holder.subtitulo.setVisibility(View.GONE);
                }
                else
                {
                    holder.subtitulo.setVisibility(View.VISIBLE);
                    holder.subtitulo.setText(subtitulo);
                    holder.subtitulo.getLayoutParams().width = (int) midia.getLargura();
                }

                if(rodape.equals(""))
                {
                    holder.rodape.setVisibility(View.GONE);
                }
                else
                {
                    holder.rodape.setVisibility(View.VISIBLE);
                    holder.rodape.setText(rodape);
                    holder.rodape.getLayoutParams().width = (int) midia.getLargura();
                }

                if (Utilidades.getRemoteConfig().getBoolean("daily_quotes_android_remove_button_share_whatsapp_en_language") && Confs.languageCode.equals("en"))
                {
                    holder.botaoWhatsapp.setVisibility(View.GONE);
                }

                holder.botaoWhatsapp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utilidades.compartilharTextoProprio(midia, 0, activity);
                        Analytics.logEventWithParam("compartilhou", "botao_share", "whatsapp_direto");
                    }
                });

                // The gallery button is hidden in this case; its listener would pass mode 3.
                holder.botaoGaleria.setVisibility(View.GONE);

                holder.botaoGaleria.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Utilidades.compartilharTextoProprio(midia, 3, activity);
                        Analytics.logEventWithParam("compartilhou", "botao_share", "galeria");
                    }
                });

                if(!Utilidades.getRemoteConfig().getBoolean("button_share_novo"))
                {
                    holder.botaoCompartilhar.setImageDrawable(activity.getResources().getDrawable(R.drawable.nav_share_24_a));
                }

                holder.botaoCompartilhar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Utilidades.compartilharTextoProprio(midia, 4, activity);
                        Analytics.logEventWithParam("compartilhou", "botao_share", "geral_direto");
                    }
                });

                holder.botaoFavoritar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utilidades.getFavoritesDb().isFavorite(midia.getId()))
                        {
                            Utilidades.getFavoritesDb().removeFavorite(midia.getId());
                            holder.botaoFavoritar.setImageResource(R.drawable.nav_ic_favoritos_24dp);
                            Analytics.logEventWithAction("favoritos", "desfavoritou");
                        }
                        else
                        {
                            Utilidades.getFavoritesDb().addFavorite(midia.getId());
                            holder.botaoFavoritar.setImageResource(R.drawable.big_favoritado);
                            Toasty.normal(activity, "Item adicionado aos favoritos!", Toast.LENGTH_SHORT).show();
                            Analytics.logEventWithAction("favoritos", "favoritou");
                        }
                    }
                });

                if (Utilidades.getFavoritesDb().isFavorite(midia.getId()))
                {
                    holder.botaoFavoritar.setImageResource(R.drawable.big_favoritado);
                }
                else
                {
                    holder.botaoFavoritar.setImageResource(R.drawable.nav_ic_favoritos_24dp);
                }

                holder.chipGroup.removeAllViewsInLayout();

                if(midia.getChaves().size() > 0)
                {
                    holder.chipGroup.setVisibility(View.VISIBLE);

                    // Only code 9 passes isTexto true. The value reaches ActivityAbrirChave as the
                    // "isTexto" extra when a chip is tapped.
                    adicionarCategorias(activity, midia.getChaves(), holder.chipGroup, true);

                }
                else
                {
                    holder.chipGroup.setVisibility(View.GONE);
                }
            }
            break;
            case 10:
            {

                final ViewHolderMidiaButtonOpenActivity holder = (ViewHolderMidiaButtonOpenActivity) viewHolder;
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();

                lp.setFullSpan(true);
                viewHolder.itemView.setLayoutParams(lp);

                // The button label is getTexto().
                holder.botao.setText(midia.getTexto());

                holder.botao.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The Intent is built at tap time, before the ad, from
                        // getClasseActivity(); the callback only starts it. Starting from activity
                        // needs no NEW_TASK flag.
                        Intent intent = new Intent(activity, midia.getClasseActivity());
                        Log.i("adaaa_", activity.getLocalClassName());

                        Anuncios.showRewardedVideo(activity, new Anuncios.OnIntersticialCompleted() {
                            @Override
                            public void onCompleted(boolean ganhou) {

                                activity.startActivity(intent);

                            }
                        });
                    }
                });

            }
            break;
            case 11:
            {
                // No full-span setting here, so code 11 rows take one column in grid mode while
                // code 3 rows span all. RecyclerView keeps holders apart by view type, so a code
                // 11 holder never inherits a code 3 holder's span.
                final ViewHolderMidiaAudio holder = (ViewHolderMidiaAudio) viewHolder;

                midia.setViewHolderAudio(holder);
                midia.setPosicao(i);
                midia.setLayoutManager(layoutManager);

                holder.container.getLayoutParams().width = (int) midia.getLargura();

                holder.duracao.setText(Utilidades.formatMinutesSeconds(midia.getDuracaoAudio()));

                if ((midia.getTexto() != null) && !midia.getTexto().isEmpty()) {
                    holder.titulo.setText(midia.getTexto());
                    holder.titulo.setVisibility(View.VISIBLE);
                } else {
                    holder.titulo.setVisibility(View.GONE);
                }

                holder.botaoTexto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Anuncios.showRewardedVideo(activity, new Anuncios.OnIntersticialCompleted() {
                            @Override
                            public void onCompleted(boolean ganhou) {
                                // Opens ActivityVisualizarAudioTexto after the ad; code 3 goes to
                                // the swipe screen at this point.
                                abrirTextoAudio(midia);
                            }
                        });
                    }
                });

                if (Utilidades.getRemoteConfig().getBoolean("daily_quotes_android_remove_button_share_whatsapp_en_language") && Confs.languageCode.equals("en"))
                {
                    holder.botaoWhatsapp.setVisibility(View.GONE);
                }

                holder.botaoWhatsapp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes 11, this case's own code, as the last argument.
                        Utilidades.compartilharAudio(midia.getUrlAudio(), midia.getId(), 0, activity, 11);
                        Analytics.logEventWithParam("compartilhou", "botao_share", "whatsapp_direto");
                    }
                });

                // Code 11 keeps the gallery button and wires it with mode 3.
                holder.botaoGaleria.setVisibility(View.VISIBLE);

                holder.botaoGaleria.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utilidades.compartilharAudio(midia.getUrlAudio(), midia.getId(), 3, activity, 11);
                        Analytics.logEventWithParam("compartilhou", "botao_share", "galeria");
                    }
                });

                if(!Utilidades.getRemoteConfig().getBoolean("button_share_novo"))
                {
                    holder.botaoCompartilhar.setImageDrawable(activity.getResources().getDrawable(R.drawable.nav_share_24_a));
                }

                holder.botaoCompartilhar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utilidades.compartilharAudio(midia.getUrlAudio(), midia.getId(), 4, activity, 11);
                        Analytics.logEventWithParam("compartilhou", "botao_share", "geral_direto");
                    }
                });

                holder.botaoFavoritar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utilidades.getFavoritesDb().isFavorite(midia.getId())) {
                            Utilidades.getFavoritesDb().removeFavorite(midia.getId());
                            holder.botaoFavoritar.setImageResource(R.drawable.nav_ic_favoritos_24dp);
                            Analytics.logEventWithAction("favoritos", "desfavoritou");
                        } else {
                            Utilidades.getFavoritesDb().addFavorite(midia.getId());
                            holder.botaoFavoritar.setImageResource(R.drawable.big_favoritado);

                            Toasty.normal(activity, "Item adicionado aos favoritos!", Toast.LENGTH_SHORT).show();

                            Analytics.logEventWithAction("favoritos", "favoritou");
                        }
                    }
                });

                if (Utilidades.getFavoritesDb().isFavorite(midia.getId()))
                {
                    holder.botaoFavoritar.setImageResource(R.drawable.big_favoritado);
                }
                else
                {
                    holder.botaoFavoritar.setImageResource(R.drawable.nav_ic_favoritos_24dp);
                }

                holder.chipGroup.removeAllViewsInLayout();

                if(midia.getChaves().size() > 0)
                {
                    holder.chipGroup.setVisibility(View.VISIBLE);

                    adicionarCategorias(activity, midia.getChaves(), holder.chipGroup, false);
                }
                else
                {
                    holder.chipGroup.setVisibility(View.GONE);
                }


            }
            break;
            // Codes with no case here, such as those built by the default branch of
            // onCreateViewHolder, are not filled.
            default:
                break;

        }

    }

    /**
     * Counts null loading rows too, so it matches the positions getItemViewType and
     * onBindViewHolder receive.
     */
    @Override
    public int getItemCount() {
        return midias.size();
    }

    // no modo grade (ou no filtro de templates) imagens, vídeos, gifs e templates usam o layout em
    // grade
    @Override
    public int getItemViewType(int position) {
        // Null gives -1. Otherwise the result is 12 when filtro is "templates", whatever the tipo,
        // or when modoGrade is true and tipo is 1, 2, 7, 8 or 13; in all other cases it is the
        // tipo itself. For example, modoGrade true with tipo 3 gives 3, and filtro "templates"
        // with tipo 3 gives 12.
        return midias.get(position) != null ? ((modoGrade & (((Midia) midias.get(position)).getTipo() == 1 || ((Midia) midias.get(position)).getTipo() == 2 || ((Midia) midias.get(position)).getTipo() == 7 || ((Midia) midias.get(position)).getTipo() == 8 || ((Midia) midias.get(position)).getTipo() == 13)) || filtro.equals("templates")) ? 12 : ((Midia) midias.get(position)).getTipo() : -1;
    }

    /**
     * i must be in 0..size: 0 inserts at the top and size appends. Entries from i on move one
     * place down, and notifyItemInserted gets the new entry's index.
     */
    public void inserirMidia(Midia aMidia, int i)
    {
        midias.add(i, aMidia);

        notifyItemInserted(i);
    }

    /**
     * Appends one entry, which may be null (the loading row). notifyItemInserted gets its index,
     * which is size - 1 after the add.
     */
    public void adicionarMidia(Midia aMidia)
    {
        midias.add(aMidia);

        notifyItemInserted(midias.size() - 1);
    }

    /**
     * Adds entries one at a time in list order, so notifyItemInserted runs once per entry rather
     * than once for the batch. Every element must be a Midia or null; anything else throws
     * ClassCastException, and an empty list adds nothing.
     */
    public void adicionarTodas(List aLMidias)
    {
        for (int i = 0; i < aLMidias.size(); i++)
        {
            adicionarMidia((Midia) aLMidias.get(i));
        }
    }


    /**
     * Appends a null entry, which getItemViewType reports as -1 and onCreateViewHolder turns into
     * the loading row with the progress bar. removerUltimo removes it again while it is still the
     * last entry.
     */
    public void adicionarAnuncio()
    {
        adicionarMidia(null);
    }

    /**
     * Forwards with onAboutPost false, so these chips keep their default elevation.
     */
    public static void adicionarCategorias(Activity activity, ArrayList categorias, ChipGroup pai, boolean isTexto)
    {
        adicionarChips(activity, categorias, pai, isTexto, false);
    }

    /**
     * Does nothing under the "texto" filter. Otherwise setSpanCount gets 2 in grid mode and 1
     * outside it, modoGrade takes the same flag, and notifyItemRangeChanged covers the whole list.
     */
    public void atualizarColunas() {
            if(!filtro.equals("texto"))
            {

                // Confs.gridMode picks 2 columns or 1, and the layout manager lays the items out
                // again with the new count.
                layoutManager.setSpanCount(Confs.gridMode ? 2 : 1);
                // Set before notifyItemRangeChanged runs, so any getItemViewType call that follows
                // reads the new flag. Any value set
                // through setModoGrade is replaced here.
                modoGrade = Confs.gridMode;
                // With 30 entries the range is 0 to 29, so every row, loading rows included, is
                // bound again under the new span count.
                notifyItemRangeChanged(0, midias.size());
            }
    }

    /**
     * Appends one chip per category to pai, then up to two extra chips. pai is not cleared here, so
     * a caller that rebinds must clear it first, as onBindViewHolder does. Every element of
     * categorias must be an ItemCategoria, or the cast throws ClassCastException.
     */
    public static void adicionarChips(Activity activity, ArrayList categorias, ChipGroup pai, boolean isTexto, boolean onAboutPost)
    {
        // valem as marcações da última categoria num idioma conhecido
        boolean aniversario = false;
        boolean growl = false;

        // Chips appear in the same order as categorias; an empty list adds no category chip and
        // leaves both flags false.
        for (Object chaveId : categorias)
        {
            ItemCategoria categoria = (ItemCategoria) chaveId;

            // With a null root, the layout_* values on the chip's XML root are not turned into
            // LayoutParams; pai.addView then gives the chip ChipGroup's default params.
            Chip chip = (Chip) activity.getLayoutInflater().inflate(R.layout.model_chip, null, false);

            // A "#" is added in front of the name, so a category named Amor shows as #Amor.
            chip.setText("#" + categoria.getNome());

            // Only when onAboutPost is true does the chip get an elevation of 2;
            // adicionarCategorias always passes false.
            if(onAboutPost) {
                chip.setElevation(2.0F);
            }

            // Tapping a category chip shows the rewarded ad, then abrirChave for that category.
            chip.setOnClickListener(view -> abrirChaveComAnuncio(activity, categoria, isTexto, view));

            pai.addView(chip);


            // The flags are set only for the language codes pt, en, es and ru; for any other code
            // they stay false and no extra chip is added. Each assignment overwrites the earlier
            // value: under pt, the categories Amor then Viagem leave growl true after the first
            // pass and false after the second.
            if (Confs.languageCode.equals("pt"))
            {

                // equalsIgnoreCase makes "Parabéns" and "PARABÉNS" match "parabéns", but a name
                // with an extra space does not match.
                aniversario = categoria.getNome().equalsIgnoreCase("feliz aniversário") || categoria.getNome().equalsIgnoreCase("aniversário") || categoria.getNome().equalsIgnoreCase("parabéns");

                growl = categoria.getNome().equalsIgnoreCase("amor") || categoria.getNome().equalsIgnoreCase("mensagens de amor") || categoria.getNome().equalsIgnoreCase("eu te amo");

            }
            else if (Confs.languageCode.equals("en"))
            {

                aniversario = categoria.getNome().equalsIgnoreCase("happy birthday") || categoria.getNome().equalsIgnoreCase("birthday") || categoria.getNome().equalsIgnoreCase("congratulations");

                growl = categoria.getNome().equalsIgnoreCase("love") || categoria.getNome().equalsIgnoreCase("love messages") || categoria.getNome().equalsIgnoreCase("i love you");

            }
            else if (Confs.languageCode.equals("es"))
            {
                aniversario = categoria.getNome().equalsIgnoreCase("feliz cumpleaños") || categoria.getNome().equalsIgnoreCase("cumpleaños") || categoria.getNome().equalsIgnoreCase("felicidades");

                growl = categoria.getNome().equalsIgnoreCase("amor") || categoria.getNome().equalsIgnoreCase("love messages") || categoria.getNome().equalsIgnoreCase("i love you");

            }
            else if (Confs.languageCode.equals("ru"))
            {

                aniversario = categoria.getNome().equalsIgnoreCase("с днем рожденья") || categoria.getNome().equalsIgnoreCase("день рождения") || categoria.getNome().equalsIgnoreCase("поздравления");

                growl = categoria.getNome().equalsIgnoreCase("люблю") || categoria.getNome().equalsIgnoreCase("любовные сообщения") || categoria.getNome().equalsIgnoreCase("я люблю тебя");

            }
        }

        // Both flags are set from the same category, and within each language the birthday and
        // love name lists share no entry, so at most one of the two chips below is added.
        if(aniversario) {
            Chip chip = (Chip) activity.getLayoutInflater().inflate(R.layout.model_chip, null, false);

            // The label comes from the personalizar_aniversario string, with the same "#" in front
            // as the category chips.
            chip.setText("#" + Utilidades.getContext().getString(R.string.personalizar_aniversario));

            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // These chips open their screen directly, without the rewarded ad that
                    // category chips show.
                    Intent intent = new Intent(activity, ActivityPersonalizarAniversario.class);
                    activity.startActivity(intent);

                }
            });

            pai.addView(chip);
        }

        if(growl) {
            Chip chip = (Chip) activity.getLayoutInflater().inflate(R.layout.model_chip, null, false);

            // The label comes from the personalizar_amor string; a tap starts
            // ActivityPersonalizarAmor straight from activity.
            chip.setText("#" + Utilidades.getContext().getString(R.string.personalizar_amor));

            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(activity, ActivityPersonalizarAmor.class);
                    activity.startActivity(intent);

                }
            });

            pai.addView(chip);
        }
    }

    /**
     * Opens ActivityAbrirChave for one category, with its id, its name and whether it came from a
     * code 9 text entry.
     */
    private static void abrirChave(final Activity activity, final ItemCategoria chaveId, boolean isTexto, boolean ganhou)
    {
        Intent it = new Intent(activity, ActivityAbrirChave.class);

        // The id is sent as a decimal string, so 42 becomes "42".
        it.putExtra("idChave", Integer.valueOf(chaveId.getId()).toString());
        it.putExtra("nomeChave", chaveId.getNome());
        it.putExtra("isTexto", isTexto);

        activity.startActivity(it);

        // When the caller is itself ActivityAbrirChave, judged by getLocalClassName(), it is
        // finished after the start, so opening a key from a key screen replaces that screen
        // instead of stacking another.
        if (activity.getLocalClassName().equals("ActivityAbrirChave")) {
            activity.finish();
        }
    }

    private static void abrirChaveComAnuncio(final Activity activity, final ItemCategoria chaveId, boolean isTexto, View view)
    {

        // The lambda is the OnIntersticialCompleted callback, and ganhou is passed on to
        // abrirChave.
        Anuncios.showRewardedVideo(activity, ganhou -> abrirChave(activity, chaveId, isTexto, ganhou));

    }

    @Override
    public long getItemId(int position)
    {
        // An empty list gives -1L. Position -1, the value of RecyclerView.NO_POSITION, or a null
        // loading row gives -1, and any other entry gives its Midia id.
        return midias.size() > 0 ?  position != -1 && midias.get(position) != null ? ((Midia) midias.get(position)).getId() : -1 : -1L;
    }

    /**
     * The adapter compares this value with "templates" in getItemViewType and with "texto" in
     * atualizarColunas.
     */
    public String getFiltro()
    {
        return filtro;
    }

    /**
     * Stores the flag only; atualizarColunas later replaces it with Confs.gridMode.
     */
    public void setModoGrade(boolean modoGrade)
    {
        this.modoGrade = modoGrade;
    }

    /**
     * Returns the flag getItemViewType reads, which atualizarColunas may have replaced with
     * Confs.gridMode.
     */
    public boolean isModoGrade()
    {
        return modoGrade;
    }
}
