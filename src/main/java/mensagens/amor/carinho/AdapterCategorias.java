/*
 * Shows category entries in a RecyclerView, picking a row layout from each item's type: 0 is a
 * bold title, 2 and 3 are button rows where 3 also shows an icon, and any other value is a plain
 * item row. getItemViewType returns that type, so onCreateViewHolder and onBindViewHolder switch
 * on the same value and the holder casts when binding match the holders created for it. Items are
 * only appended through addItems, which refreshes the whole list.
 */
package mensagens.amor.carinho;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

public class AdapterCategorias extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<ItemCategoria> items = new ArrayList<>();

    public AdapterCategorias(List<ItemCategoria> items) {
        addItems(items);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The switch must mirror onCreateViewHolder; a type handled differently in one of them
        // would make the cast below fail.
        ItemCategoria itemCategoria = items.get(position);
        switch (itemCategoria.getType()) {
            case 3:
            case 2:
                ViewHolderButtonCategoria viewHolderButtonCategoria = (ViewHolderButtonCategoria) holder;
                viewHolderButtonCategoria.text.setText(itemCategoria.getNome());
                // Only type 3 touches the icon, making it visible.
                if (itemCategoria.getType() == 3) viewHolderButtonCategoria.icon.setVisibility(View.VISIBLE);
                break;
            case 0:
                ViewHolderTitulo viewHolderTitulo = (ViewHolderTitulo) holder;
                viewHolderTitulo.text.setText(itemCategoria.getNome());
                try {
                    // Keeps the current typeface and adds bold; any failure is reported to
                    // Crashlytics and the title keeps its text.
                    viewHolderTitulo.text.setTypeface(viewHolderTitulo.text.getTypeface(), Typeface.BOLD);
                }
                catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                break;
            // Any type other than 0, 2 or 3, for example 1, ends up here as a plain item row.
            default:
                ViewHolderItemCategoria viewHolderItemCategoria = (ViewHolderItemCategoria) holder;
                viewHolderItemCategoria.text.setText(itemCategoria.getNome());
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            case 3:
            case 2:
                view = inflater.inflate(R.layout.adapter_categorias_button, parent, false);
                viewHolder = new ViewHolderButtonCategoria(view);
                break;
            case 0:
                view = inflater.inflate(R.layout.adapter_categorias_titulo, parent, false);
                viewHolder = new ViewHolderTitulo(view);
                break;
            default:
                view = inflater.inflate(R.layout.adapter_categorias, parent, false);
                viewHolder = new ViewHolderItemCategoria(view);
                break;
        }
        return viewHolder;
    }

    /**
     * Appends after the existing items without removing duplicates, then redraws every row; the
     * constructor uses it to fill the list.
     */
    public void addItems(List<ItemCategoria> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public ItemCategoria getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    /**
     * The three holders cache views by different ids, matching the three layouts inflated in
     * onCreateViewHolder.
     */
    private static class ViewHolderTitulo extends RecyclerView.ViewHolder {
        protected TextView text;

        public ViewHolderTitulo(View view) {
            super(view);
            this.text         = (TextView) view.findViewById(R.id.text_title);
        }
    }

    private static class ViewHolderItemCategoria extends RecyclerView.ViewHolder {
        protected TextView text;

        public ViewHolderItemCategoria(View view) {
            super(view);
            this.text         = (TextView) view.findViewById(R.id.text_item);
        }
    }

    private static class ViewHolderButtonCategoria extends RecyclerView.ViewHolder {
        protected TextView text;
        protected ImageView icon;

        public ViewHolderButtonCategoria(View view) {
            super(view);
            this.text         = (TextView) view.findViewById(R.id.text_button);
            this.icon         = (ImageView) view.findViewById(R.id.icon);
        }
    }
}
