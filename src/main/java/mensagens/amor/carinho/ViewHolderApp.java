package mensagens.amor.carinho;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Caches an app row's image, texts and container so binding avoids repeated lookups.
 */
public class ViewHolderApp extends RecyclerView.ViewHolder {
    protected LinearLayout container;
    protected ImageView image;
    protected TextView subtitle;
    protected TextView title;

    public ViewHolderApp(View itemView) {
        super(itemView);

        image = itemView.findViewById(2131362200);
        title = itemView.findViewById(2131362770);
        subtitle = itemView.findViewById(2131362762);
        container = itemView.findViewById(2131362245);
    }
}
