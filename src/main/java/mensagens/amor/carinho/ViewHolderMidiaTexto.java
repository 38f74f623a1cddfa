/*
 * Caches the views of a text-only row, looked up once when the holder is built.
 */
package mensagens.amor.carinho;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;

/**
 * Text row: the text, share/favourite buttons and chips.
 */
public class ViewHolderMidiaTexto extends RecyclerView.ViewHolder {
    /**
     * The row's only text view; this holder has no image view.
     */
    protected TextView titulo;
    /**
     * Four buttons, without the copy and audio buttons that the own-text row adds.
     */
    protected ImageButton botaoWhatsapp, botaoGaleria, botaoCompartilhar, botaoFavoritar;
    protected ChipGroup chipGroup;

    public ViewHolderMidiaTexto(View itemView) {
        super(itemView);

        titulo = itemView.findViewById(R.id.titulo);
        botaoWhatsapp = itemView.findViewById(R.id.botaoWhatsapp);
        botaoGaleria = itemView.findViewById(R.id.botaoGaleria);
        botaoCompartilhar = itemView.findViewById(R.id.botaoCompartilhar);
        botaoFavoritar = itemView.findViewById(R.id.botaoFavoritar);
        chipGroup = itemView.findViewById(R.id.chipGroup);
    }
}
