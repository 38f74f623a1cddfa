/*
 * Caches the views of a promotion row, found once at construction for reuse on each bind.
 */
package mensagens.amor.carinho;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Promotion row: picture, HTML text, caption, "promoted" badge and share buttons.
 */
public class ViewHolderMidiaPromocao extends RecyclerView.ViewHolder {
    protected ImageView imagem;
    protected TextView texto, legenda;
    /**
     * The badge is a plain View, so it can be shown or hidden whatever kind of view the layout
     * uses.
     */
    protected View promovido;
    /**
     * Only two share buttons; this row has no chips, copy or favourite button.
     */
    protected ImageButton botaoWhatsapp, botaoCompartilhar;

    public ViewHolderMidiaPromocao(View itemView) {
        super(itemView);

        imagem = itemView.findViewById(R.id.imagem);
        texto = itemView.findViewById(R.id.texto);
        legenda = itemView.findViewById(R.id.legenda);
        promovido = itemView.findViewById(R.id.promovido);
        botaoWhatsapp = itemView.findViewById(R.id.botaoWhatsapp);
        botaoCompartilhar = itemView.findViewById(R.id.botaoCompartilhar);
    }
}
