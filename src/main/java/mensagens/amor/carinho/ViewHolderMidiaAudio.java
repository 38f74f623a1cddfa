/*
 * Holds the views of an audio list row: the title and duration texts, the container, the chip
 * group, and five action buttons for WhatsApp, gallery, favourite, text and general share. All of
 * them are looked up once in the constructor, and an id missing from the layout leaves its field
 * null.
 */
package mensagens.amor.carinho;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;

public class ViewHolderMidiaAudio extends  RecyclerView.ViewHolder {
    protected ImageButton botaoWhatsapp,botaoGaleria,botaoFavoritar,botaoTexto,botaoCompartilhar;
    protected LinearLayout container;
    protected ChipGroup chipGroup;
    protected  TextView titulo,duracao;


    public ViewHolderMidiaAudio(View itemView) {
        super(itemView);

        titulo = itemView.findViewById(R.id.titulo);
        botaoTexto = itemView.findViewById(R.id.botaoTexto);
        botaoGaleria = itemView.findViewById(R.id.botaoGaleria);
        botaoCompartilhar = itemView.findViewById(R.id.botaoCompartilhar);
        botaoFavoritar = itemView.findViewById(R.id.botaoFavoritar);
        botaoWhatsapp = itemView.findViewById(R.id.botaoWhatsapp);
        duracao = itemView.findViewById(R.id.duracao);
        container = itemView.findViewById(R.id.container);
        chipGroup = itemView.findViewById(R.id.chipGroup);

    }
}
