package mensagens.amor.carinho.swipeposts;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;

import mensagens.amor.carinho.R;

/**
 * These are the views every content card shares. A layout used with a subclass needs these ids, or
 * the matching field is left null. Field names don't always match their ids: autorHora reads
 * tx_destaque.
 */
class ViewHoldermediaSwipeBase extends RecyclerView.ViewHolder {
    protected Button btCurtirMensagem;
    protected ImageButton btCompartilhar;
    protected ImageButton btSalvar;
    protected ImageButton btWhats;
    protected ImageButton btImagem;
    protected ImageButton btAudio;
    protected TextView autorHora;
    protected ChipGroup chipChaves;

    public ViewHoldermediaSwipeBase(View itemView) {
        super(itemView);

        this.chipChaves = itemView.findViewById(R.id.item_card_grup_chips_chaves);
        this.btAudio = itemView.findViewById(R.id.bt_audio);
        this.btImagem = itemView.findViewById(R.id.bt_img);
        this.btSalvar = itemView.findViewById(R.id.bt_salvar);
        this.btCompartilhar = itemView.findViewById(R.id.bt_share);
        this.btWhats = itemView.findViewById(R.id.bt_whats);
        this.btCurtirMensagem = itemView.findViewById(R.id.bt_categoria_mensagem);
        this.autorHora = itemView.findViewById(R.id.tx_destaque);
    }

}
