/*
 * Holds a GIF card: adds the svg drawee view and tx_gif_gifs text to the shared card buttons and
 * chips, each looked up once per holder.
 */
package mensagens.amor.carinho.swipeposts;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import mensagens.amor.carinho.R;

class ViewHolderGifGifs extends ViewHoldermediaSwipeBase {
    protected SimpleDraweeView gifImage;
    protected TextView tx;

    public ViewHolderGifGifs(View itemView) {
        super(itemView);


        this.gifImage = itemView.findViewById(R.id.svg);
        this.tx =  itemView.findViewById(R.id.tx_gif_gifs);


    }

}
