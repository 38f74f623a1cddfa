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
 * the matching field is left null. Field names don't always match their ids: footerText reads
 * tx_destaque.
 */
class ViewHoldermediaSwipeBase extends RecyclerView.ViewHolder {
    protected Button actionButton;
    protected ImageButton fifthButton;
    protected ImageButton secondButton;
    protected ImageButton thirdButton;
    protected ImageButton firstButton;
    protected ImageButton fourthButton;
    protected TextView footerText;
    protected ChipGroup chipGroup;

    public ViewHoldermediaSwipeBase(View itemView) {
        super(itemView);

        this.chipGroup = itemView.findViewById(R.id.item_card_grup_chips_chaves);
        this.fourthButton = itemView.findViewById(R.id.bt_audio);
        this.firstButton = itemView.findViewById(R.id.bt_img);
        this.secondButton = itemView.findViewById(R.id.bt_salvar);
        this.fifthButton = itemView.findViewById(R.id.bt_share);
        this.thirdButton = itemView.findViewById(R.id.bt_whats);
        this.actionButton = itemView.findViewById(R.id.bt_categoria_mensagem);
        this.footerText = itemView.findViewById(R.id.tx_destaque);
    }

}
