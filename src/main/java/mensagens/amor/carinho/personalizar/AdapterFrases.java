/*
 * Binds the phrase list into the picker dialog's RecyclerView. Each row previews its phrase with
 * the current name and no formatting tags. Tapping a row hands the raw phrase and its index to the
 * Background and dismisses the dialog.
 */
package mensagens.amor.carinho.personalizar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import mensagens.amor.carinho.R;

public class AdapterFrases extends RecyclerView.Adapter<FraseViewHolder>{
    private final AlertDialog dialog;
    /**
     * Replaced in the constructor by the activity's own list, so both classes share one list.
     */
    private ArrayList phrases = new ArrayList();
    private final Background background;

    public AdapterFrases(ArrayList phrases, AlertDialog dialog, Background background) {
        this.phrases = phrases;
        this.dialog = dialog;
        this.background = background;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(FraseViewHolder holder, final int position) {
        // show the phrase with the name filled in and the formatting tags removed
        holder.textView.setText(((String) this.phrases.get(position)).replace("%nome%", background.nome).replaceAll("</?\\w+/?>", ""));
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // The raw phrase is stored with its tags and %nome% included; Background
                // substitutes the name and parses the tags on each draw, so later name edits still
                // apply.
                AdapterFrases.this.background.setFrase((String) AdapterFrases.this.phrases.get(position));
                AdapterFrases.this.background.setIdFraseSel(position);
                AdapterFrases.this.dialog.dismiss();
            }
        });
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public FraseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FraseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_frase, parent, false));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        ArrayList arrayList = this.phrases;
        // A null list yields an empty dialog.
        if (arrayList != null) {
            return arrayList.size();
        }
        return 0;
    }
}
