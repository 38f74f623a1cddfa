/*
 * Caches the widgets of an image row with one findViewById each when the holder is created, so the
 * adapter fills the same references on every rebind.
 */
package mensagens.amor.carinho;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;

/**
 * Image row: picture, caption, title, share/copy/audio/open/favourite buttons and chips.
 */
public class ViewHolderMidiaImagem extends RecyclerView.ViewHolder {
    protected ImageView imagem;
    protected TextView legenda, titulo;
    /**
     * Seven buttons, the same set as the video row; the text row lacks the copy, audio and open
     * buttons.
     */
    protected ImageButton botaoWhatsapp, botaoGaleria, botaoCompartilhar, botaoCopiar, botaoAudio, botaoAbrir, botaoFavoritar;
    protected ChipGroup chipGroup;

    /**
     * Expects the inflated row view; a layout missing any of these ids leaves that field null
     * instead of failing here.
     */
    public ViewHolderMidiaImagem(View itemView) {
        super(itemView);

        imagem = itemView.findViewById(R.id.imagem);
        legenda = itemView.findViewById(R.id.legenda);
        titulo = itemView.findViewById(R.id.titulo);
        botaoWhatsapp = itemView.findViewById(R.id.botaoWhatsapp);
        botaoGaleria = itemView.findViewById(R.id.botaoGaleria);
        botaoCompartilhar = itemView.findViewById(R.id.botaoCompartilhar);
        botaoCopiar = itemView.findViewById(R.id.botaoCopiar);
        botaoAudio = itemView.findViewById(R.id.botaoAudio);
        botaoAbrir = itemView.findViewById(R.id.botaoAbrir);
        botaoFavoritar = itemView.findViewById(R.id.botaoFavoritar);
        chipGroup = itemView.findViewById(R.id.chipGroup);
    }
}
