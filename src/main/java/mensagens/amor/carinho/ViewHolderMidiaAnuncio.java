/*
 * Row holder for an ad slot that keeps only the container_anuncio layout, found once when the
 * holder is created.
 */
package mensagens.amor.carinho;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolderMidiaAnuncio extends RecyclerView.ViewHolder {
    protected LinearLayout container;


    public ViewHolderMidiaAnuncio(View itemView) {
        super(itemView);

        container = itemView.findViewById(R.id.container_anuncio);

    }
}
