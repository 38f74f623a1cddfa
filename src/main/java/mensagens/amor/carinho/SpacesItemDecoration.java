/*
 * Adds gaps around items in a two-column staggered grid, leaving some full-width view types
 * without any.
 */
package mensagens.amor.carinho;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public SpacesItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position, such as one being removed, is treated as type 1 and
        // gets normal spacing.
        int viewType = (position >= 0) ? parent.getAdapter().getItemViewType(position) : 1;

        // These view types span the full width and get no spacing
        if (viewType == 5 || viewType == 6 || viewType == 9) {
            outRect.top = 0;
            outRect.bottom = 0;
            outRect.left = 0;
            outRect.right = 0;
        } else {

            int itemPosition;
            // The cast needs a StaggeredGridLayoutManager; the span index tells which column the
            // item sits in.
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            itemPosition = lp.getSpanIndex();

            // Outer edges get the full spacing and inner edges half, so two halves meet to make
            // one full gap. Example: spacing 10 gives the left column 10 left and 5 right, the
            // right column 5 left and 10 right, so 10 between them; rows get 5 above and below.
            // With odd spacing, 7 / 2 is 3, so inner gaps are 6.
            outRect.top = spacing / 2;
            outRect.bottom = spacing / 2;
            outRect.left = (itemPosition == 0) ? spacing : spacing / 2;
            outRect.right = (itemPosition == 1) ? spacing : spacing / 2;
        }
    }
}
