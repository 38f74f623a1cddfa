/*
 * Row holder that keeps no view references; it only wraps the item view it is given.
 */
package mensagens.amor.carinho;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolderMidiaAnuncioNativeAds extends RecyclerView.ViewHolder {


    public ViewHolderMidiaAnuncioNativeAds(View itemView) {
        super(itemView);

    }
}
