package mensagens.amor.carinho;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;

/**
 * Caches the audio row's texts, five action buttons, container and chip group.
 */
public class ViewHolderMidiaAudio extends  RecyclerView.ViewHolder {
    protected ImageButton botaoWhatsapp,botaoGaleria,botaoFavoritar,botaoTexto,botaoCompartilhar;
    protected LinearLayout container;
    protected ChipGroup chipGroup;
    protected  TextView titulo,duracao;


    public ViewHolderMidiaAudio(View itemView) {
        super(itemView);

        // findViewById returns null when an id is not in the inflated layout, so the layout must
        // contain each of these ids.
        titulo = itemView.findViewById(2131362778);
        botaoTexto = itemView.findViewById(2131362195);
        botaoGaleria = itemView.findViewById(2131361945);
        botaoCompartilhar = itemView.findViewById(2131361947);
        botaoFavoritar = itemView.findViewById(2131361936);
        botaoWhatsapp = itemView.findViewById(2131361943);
        duracao = itemView.findViewById(2131362774);
        container = itemView.findViewById(2131362247);
        chipGroup = itemView.findViewById(2131362587);

    }
}
