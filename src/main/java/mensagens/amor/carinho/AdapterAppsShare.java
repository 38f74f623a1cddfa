/*
 * Lists share targets, inflating a row_apps_share_item row per entry with the AppShare's icon
 * resource and title.
 */
package mensagens.amor.carinho;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterAppsShare extends ArrayAdapter<AppShare> {
    private final Context context;
    private ArrayList items = new ArrayList();
    private LayoutInflater inflater;

    public AdapterAppsShare(Context context, int textViewResourceId, ArrayList items) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call, ignoring convertView, and does not attach it to the
        // parent.
        View view=inflater.inflate(R.layout.row_apps_share_item,null,true);

        ImageView icone = (ImageView)view.findViewById(R.id.icone);
        // Position indexes the list given to the constructor.
        icone.setImageResource(((AppShare) items.get(position)).getIcon());

        TextView titulo = (TextView)view.findViewById(R.id.titulo);
        titulo.setText(((AppShare) items.get(position)).getTitle());

        return view;
    }
}
