/*
 * Caches the widgets of a feed row for a real gif file; they are looked up once when the holder is
 * built, and each bind reuses them.
 */
package mensagens.amor.carinho;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;

/**
 * Gif row: picture, title, buttons and chips.
 */
public class ViewHolderMidiaGifGifs extends RecyclerView.ViewHolder {
    protected ImageView gif;
    protected TextView titulo;
    /**
     * Unlike the gif-as-video row, this one has an open button and no overlay or touch area.
     */
    protected ImageButton botaoAbrir, botaoWhatsapp, botaoGaleria, botaoCompartilhar, botaoCopiar, botaoAudio, botaoFavoritar;
    protected ChipGroup chipGroup;

    public ViewHolderMidiaGifGifs(View itemView) {
        super(itemView);

        // findViewById returns null for an id not found in the inflated row, so a field stays null
        // if the layout lacks that view.
        gif = itemView.findViewById(R.id.gif);
        titulo = itemView.findViewById(R.id.titulo);
        botaoAbrir = itemView.findViewById(R.id.botaoAbrir);
        botaoWhatsapp = itemView.findViewById(R.id.botaoWhatsapp);
        botaoGaleria = itemView.findViewById(R.id.botaoGaleria);
        botaoCompartilhar = itemView.findViewById(R.id.botaoCompartilhar);
        botaoCopiar = itemView.findViewById(R.id.botaoCopiar);
        botaoAudio = itemView.findViewById(R.id.botaoAudio);
        botaoFavoritar = itemView.findViewById(R.id.botaoFavoritar);
        chipGroup = itemView.findViewById(R.id.chipGroup);
    }
}
