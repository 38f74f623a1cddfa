/*
 * Holds the TextView of one phrase row so AdapterFrases can set its text and click listener when
 * binding.
 */
package mensagens.amor.carinho.personalizar;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mensagens.amor.carinho.R;

public class FraseViewHolder extends RecyclerView.ViewHolder   {
    public TextView textView;

    public FraseViewHolder(View view) {
        super(view);
        this.textView = (TextView) view.findViewById(R.id.TextView);
    }
}
