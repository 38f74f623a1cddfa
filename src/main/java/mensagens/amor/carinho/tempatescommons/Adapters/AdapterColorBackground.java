/*
 * RecyclerView adapter that shows BackgroundColor swatches, each row inflated from student_item
 * with a color view and a check icon. Items are replaced wholesale by setItems or
 * setItemsWithCheckmark, each copying the given list and redrawing every row. The check icon
 * appears only for gradient entries while the checkmark flag is on. A tap on a row records its
 * position and passes that row's BackgroundColor to the listener.
 */
package mensagens.amor.carinho.tempatescommons.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import mensagens.amor.carinho.R;
import mensagens.amor.carinho.tempatescommons.Objects.BackgroundColor;
import mensagens.amor.carinho.tempatescommons.Views.ViewColor;

public class AdapterColorBackground extends RecyclerView.Adapter<AdapterColorBackground.ViewHolder> {
    /**
     * Holds BackgroundColor objects in a raw list, so each read casts.
     */
    private ArrayList items = new ArrayList();
    /**
     * -1 until a row is tapped.
     */
    private int selectedPosition = -1;
    private boolean showCheckmark = false;
    /**
     * Never null: setOnItemClickListener replaces null with EMPTY, so onClick needs no null check.
     */
    private OnMyListItemClick listener = OnMyListItemClick.EMPTY;


    @Override
    public void onBindViewHolder(AdapterColorBackground.ViewHolder holder, int position) {
        holder.getColorView().setColor((BackgroundColor)this.items.get(position));
        // The check shows only for a gradient entry with showCheckmark on; a solid color or a
        // false flag hides it.
        if (((BackgroundColor)this.items.get(position)).isGradient() & this.showCheckmark) {
            holder.getCheckView().setVisibility(View.VISIBLE);
        } else {
            holder.getCheckView().setVisibility(View.GONE);
        }
    }

    @Override
    public AdapterColorBackground.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.student_item, parent, false);
        return new AdapterColorBackground.ViewHolder(view);
    }

    public void setOnItemClickListener(OnMyListItemClick listener) {
        if (listener == null) {
            this.listener = OnMyListItemClick.EMPTY;
        } else {
            this.listener = listener;
        }
    }

    public void setItems(ArrayList items) {
        // Copies the list, so later changes to the caller's list reach the adapter only through
        // another set call; showCheckmark is left as it was.
        this.items = new ArrayList(items);
        this.notifyDataSetChanged();
    }

    /**
     * Sets the items and the checkmark flag together so one refresh covers both.
     */
    public void setItemsWithCheckmark(ArrayList items, boolean showCheckmark) {
        this.items = new ArrayList(items);
        this.showCheckmark = showCheckmark;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public interface OnMyListItemClick {
        // Default listener used when none is set; ignores clicks.
        AdapterColorBackground.OnMyListItemClick EMPTY = backgroundColor -> { };
        void onItemClick(BackgroundColor backgroundColor);
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView checkView;
        private final ViewColor colorView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.colorView = (ViewColor)itemView.findViewById(R.id.colorview);
            this.checkView = (ImageView)itemView.findViewById(R.id.check_view);
            itemView.setOnClickListener(this);
        }

        public ImageView getCheckView() {
            return this.checkView;
        }

        public ViewColor getColorView() {
            return this.colorView;
        }

        @Override
        public void onClick(View v) {
            // Clicks are ignored while getBindingAdapterPosition() returns NO_POSITION.
            if (this.getBindingAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The position is read at click time rather than captured at bind time, so it matches
            // the row's current item.
            selectedPosition = this.getBindingAdapterPosition();
            listener.onItemClick((BackgroundColor)items.get(selectedPosition));
        }
    }
}
