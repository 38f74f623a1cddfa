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
    protected ImageButton buttonDelete,buttonDownload,buttonFavorite,buttonPlay,buttonShare;
    protected LinearLayout container;
    protected ChipGroup chipGroup;
    protected  TextView title,subtitle;


    public ViewHolderMidiaAudio(View itemView) {
        super(itemView);

        // findViewById returns null when an id is not in the inflated layout, so the layout must
        // contain each of these ids.
        title = itemView.findViewById(2131362778);
        buttonPlay = itemView.findViewById(2131362195);
        buttonDownload = itemView.findViewById(2131361945);
        buttonShare = itemView.findViewById(2131361947);
        buttonFavorite = itemView.findViewById(2131361936);
        buttonDelete = itemView.findViewById(2131361943);
        subtitle = itemView.findViewById(2131362774);
        container = itemView.findViewById(2131362247);
        chipGroup = itemView.findViewById(2131362587);

    }
}
