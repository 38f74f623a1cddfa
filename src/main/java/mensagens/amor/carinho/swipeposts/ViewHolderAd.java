/*
 * Holds an ad card's view for a RecyclerView, finding the frame_ad container once so an ad can be
 * placed into it.
 */
package mensagens.amor.carinho.swipeposts;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import mensagens.amor.carinho.R;

class ViewHolderAd extends RecyclerView.ViewHolder {
    protected FrameLayout adContainer;


    public ViewHolderAd(View itemView) {
        super(itemView);

        this.adContainer = itemView.findViewById(R.id.frame_ad);
    }

}
