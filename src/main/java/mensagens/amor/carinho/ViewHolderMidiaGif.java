/*
 * Caches the widgets of a feed row that plays a gif as video, so the adapter can fill them on each
 * bind without looking them up again. Midia keeps a reference to one of these holders, and its
 * carregarGif loads a picture into the gif view.
 */
package mensagens.amor.carinho;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;

/**
 * Gif-as-video row: picture with its overlay and touch area, title, buttons and chips.
 */
public class ViewHolderMidiaGif extends RecyclerView.ViewHolder {
    /**
     * Target of Midia.carregarGif, which loads into it only when the item has no image of its own.
     */
    protected ImageView gif;
    protected View sobreposicao, areaToque;
    protected TextView titulo;
    protected ImageButton botaoWhatsapp, botaoGaleria, botaoCompartilhar, botaoCopiar, botaoAudio, botaoFavoritar;
    protected ChipGroup chipGroup;

    public ViewHolderMidiaGif(View itemView) {
        super(itemView);

        gif = itemView.findViewById(R.id.gif);
        sobreposicao = itemView.findViewById(R.id.sobreposicao);
        areaToque = itemView.findViewById(R.id.areaToque);
        titulo = itemView.findViewById(R.id.titulo);
        botaoWhatsapp = itemView.findViewById(R.id.botaoWhatsapp);
        botaoGaleria = itemView.findViewById(R.id.botaoGaleria);
        botaoCompartilhar = itemView.findViewById(R.id.botaoCompartilhar);
        botaoCopiar = itemView.findViewById(R.id.botaoCopiar);
        botaoAudio = itemView.findViewById(R.id.botaoAudio);
        botaoFavoritar = itemView.findViewById(R.id.botaoFavoritar);
        chipGroup = itemView.findViewById(R.id.chipGroup);
    }
}
