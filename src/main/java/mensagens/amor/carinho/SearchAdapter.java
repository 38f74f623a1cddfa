/*
 * Shows category suggestions in a list, one text row per ItemCategoria, and lets the caller
 * replace the shown items.
 */
package mensagens.amor.carinho;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * Rows are read through getItem, which uses the list passed to the constructor. setItems puts the
 * given items in that list.
 */
class SearchAdapter extends ArrayAdapter<ItemCategoria> {

    ArrayList<ItemCategoria> original = new ArrayList<>();
    /**
     * Holds the constructor list at first, then whatever setItems received; getView does not read
     * it.
     */
    ArrayList<ItemCategoria> items;

    public SearchAdapter(@NonNull Context context, @NonNull ArrayList<ItemCategoria> objects) {
        // Resource 0 is passed because getView inflates its own row layout and never uses the
        // superclass one.
        super(context, 0, objects);
        items = objects;
    }

    /**
     * clear() and addAll() act on the adapter's backing list and, with ArrayAdapter's default
     * setting, notify the view after each change.
     */
    public void setItems(ArrayList<ItemCategoria> items) {
        this.items = items;
        clear();
        addAll(items);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        ItemCategoria item = getItem(position);

        // A recycled row is reused as is, and only its text is replaced.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_suggestions_with_text_removed, parent, false);

        TextView texto = convertView.findViewById(R.id.texto);
        texto.setText(item.getNome());

        return convertView;
    }
}
