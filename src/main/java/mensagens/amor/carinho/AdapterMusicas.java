/*
 * Feeds Musica entries to a spinner, showing each name in black both in the closed spinner and in
 * its drop-down.
 */
package mensagens.amor.carinho;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterMusicas extends ArrayAdapter<Musica> {
    private final Context context;
    private ArrayList items = new ArrayList();

    public AdapterMusicas(Context context, int textViewResourceId, ArrayList items) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
    }

    /**
     * Reads from the list given to the constructor, casting each raw element to Musica.
     */
    @Override
    public Musica getItem(int i) {
        return (Musica) items.get(i);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * The id is just the position, so it is stable only while the list is unchanged.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Reuses the TextView the base adapter builds from the constructor's layout, then
        // overwrites its text with the name.
        TextView text = ((TextView) super.getDropDownView(position, convertView, parent));
        text.setTextColor(Color.BLACK);
        text.setText(((Musica) items.get(position)).getName());
        return text;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text = ((TextView) super.getView(position, convertView, parent));
        text.setTextColor(Color.BLACK);
        text.setText(((Musica) items.get(position)).getName());
        return text;
    }
}
