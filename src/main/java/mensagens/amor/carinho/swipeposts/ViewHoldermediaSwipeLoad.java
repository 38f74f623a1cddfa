/*
 * Holds the loading row; it keeps no views beyond the item itself.
 */
package mensagens.amor.carinho.swipeposts;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class ViewHoldermediaSwipeLoad extends RecyclerView.ViewHolder {

    public ViewHoldermediaSwipeLoad(View itemView) {
        super(itemView);
    }

}
