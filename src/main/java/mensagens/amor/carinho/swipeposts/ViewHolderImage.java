/*
 * Holds an image card: adds the imv image and tx_media text to the shared card views, finding each
 * by id once when created.
 */
package mensagens.amor.carinho.swipeposts;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import mensagens.amor.carinho.R;

class ViewHolderImage extends ViewHoldermediaSwipeBase {
    protected ImageView imv;
    protected TextView tx;

    public ViewHolderImage(View itemView) {
        super(itemView);

        this.imv = itemView.findViewById(R.id.imv);
        this.tx = itemView.findViewById(R.id.tx_media);
    }

}
