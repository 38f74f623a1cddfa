/*
 * Caches the widgets of a video row, found once when the holder is created so rebinding reuses
 * them.
 */
package mensagens.amor.carinho;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;

/**
 * Video row: thumbnail, duration, caption, share/copy/audio/open/favourite buttons and chips.
 */
public class ViewHolderMidiaVideo extends RecyclerView.ViewHolder {
    /**
     * A thumbnail image rather than a player view; Midia keeps a transient reference to this
     * holder through setViewHolderVideo.
     */
    protected ImageView thumbnail;
    protected TextView duracao, legenda;
    /**
     * Same seven buttons as the image row.
     */
    protected ImageButton botaoWhatsapp, botaoGaleria, botaoCompartilhar, botaoCopiar, botaoAudio, botaoAbrir, botaoFavoritar;
    protected ChipGroup chipGroup;

    /**
     * findViewById returns null for ids missing from the inflated layout, so those fields stay
     * null instead of failing here.
     */
    public ViewHolderMidiaVideo(View itemView) {
        super(itemView);

        thumbnail = itemView.findViewById(R.id.thumbnail);
        duracao = itemView.findViewById(R.id.duracao);
        legenda = itemView.findViewById(R.id.legenda);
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
