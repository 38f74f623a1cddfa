/*
 * Caches the image, title, subtitle and container views of an app list row. They are looked up
 * once when the holder is created, so binding a recycled row needs no further findViewById calls.
 */
package mensagens.amor.carinho;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolderApp extends RecyclerView.ViewHolder {
    protected LinearLayout container;
    protected ImageView image;
    protected TextView subtitle;
    protected TextView title;

    public ViewHolderApp(View itemView) {
        super(itemView);

        image = itemView.findViewById(R.id.imagem_app);
        title = itemView.findViewById(R.id.titulo_app);
        subtitle = itemView.findViewById(R.id.subtitulo_app);
        container = itemView.findViewById(R.id.container_app);
    }
}
