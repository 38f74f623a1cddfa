/*
 * Caches the views of a template row once at construction so binds reuse them.
 */
package mensagens.amor.carinho;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;

/**
 * Template row: preview, title, open/favourite buttons and chips.
 */
public class ViewHolderMidiaTemplate extends RecyclerView.ViewHolder {
    protected ImageView imagem;
    protected TextView titulo;
    /**
     * The only actions are open and favourite; there is no share, copy or audio button in this
     * row.
     */
    protected ImageButton botaoAbrir, botaoFavoritar;
    protected ChipGroup chipGroup;

    /**
     * Expects the inflated row; any id missing from its layout leaves that field null.
     */
    public ViewHolderMidiaTemplate(View itemView) {
        super(itemView);

        imagem = itemView.findViewById(R.id.imagem);
        titulo = itemView.findViewById(R.id.titulo);
        botaoAbrir = itemView.findViewById(R.id.botaoAbrir);
        botaoFavoritar = itemView.findViewById(R.id.botaoFavoritar);
        chipGroup = itemView.findViewById(R.id.chipGroup);
    }
}
