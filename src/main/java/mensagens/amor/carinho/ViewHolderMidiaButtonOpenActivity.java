/*
 * Row holder that keeps the single Button found by the botao id when the holder is created.
 */
package mensagens.amor.carinho;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolderMidiaButtonOpenActivity extends RecyclerView.ViewHolder {
    protected Button botao;

    public ViewHolderMidiaButtonOpenActivity(View itemView) {
        super(itemView);

        botao = itemView.findViewById(R.id.botao);

    }
}
