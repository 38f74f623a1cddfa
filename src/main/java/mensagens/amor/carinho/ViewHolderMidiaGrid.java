/*
 * Caches the views of one grid cell, found once at creation so each bind reuses them.
 */
package mensagens.amor.carinho;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid cell: picture, type icons, duration and open button.
 */
public class ViewHolderMidiaGrid extends RecyclerView.ViewHolder {
    protected ImageView imagem;
    protected View iconeVideo, iconeGif, iconeTemplate, containerDuracao;
    protected TextView duracao;
    protected ImageButton botaoAbrir;

    public ViewHolderMidiaGrid(View itemView) {
        super(itemView);

        imagem = itemView.findViewById(R.id.imagem);
        iconeVideo = itemView.findViewById(R.id.iconeVideo);
        iconeGif = itemView.findViewById(R.id.iconeGif);
        iconeTemplate = itemView.findViewById(R.id.iconeTemplate);
        containerDuracao = itemView.findViewById(R.id.containerDuracao);
        // The icons and the duration container are held as plain View, so the layout may use any
        // view type for them; duracao, by contrast, must be a TextView or this assignment throws a
        // ClassCastException.
        duracao = itemView.findViewById(R.id.duracao);
        botaoAbrir = itemView.findViewById(R.id.botaoAbrir);
    }
}
