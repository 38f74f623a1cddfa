/*
 * Caches the three text views and the buttons of an own-text row once at creation, so each bind
 * reuses them.
 */
package mensagens.amor.carinho;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;

/**
 * Own-text row: highlight, text and author lines, buttons and chips.
 */
public class ViewHolderMidiaTextoProprio extends RecyclerView.ViewHolder {
    /**
     * Named like Midia's getTitulo, getSubtitulo and getRodape, which return the highlight,
     * own-text and author lines.
     */
    protected TextView titulo, subtitulo, rodape;
    /**
     * Six buttons: the text row's four plus copy and audio.
     */
    protected ImageButton botaoCopiar, botaoAudio, botaoWhatsapp, botaoGaleria, botaoCompartilhar, botaoFavoritar;
    protected ChipGroup chipGroup;

    /**
     * A layout missing any of these ids leaves that field null.
     */
    public ViewHolderMidiaTextoProprio(View itemView) {
        super(itemView);

        titulo = itemView.findViewById(R.id.titulo);
        subtitulo = itemView.findViewById(R.id.subtitulo);
        rodape = itemView.findViewById(R.id.rodape);
        botaoCopiar = itemView.findViewById(R.id.botaoCopiar);
        botaoAudio = itemView.findViewById(R.id.botaoAudio);
        botaoWhatsapp = itemView.findViewById(R.id.botaoWhatsapp);
        botaoGaleria = itemView.findViewById(R.id.botaoGaleria);
        botaoCompartilhar = itemView.findViewById(R.id.botaoCompartilhar);
        botaoFavoritar = itemView.findViewById(R.id.botaoFavoritar);
        chipGroup = itemView.findViewById(R.id.chipGroup);
    }
}
