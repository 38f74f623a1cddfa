/*
 * Builds the fixed list of category shortcuts shown in a RecyclerView, each an ItemPreviewCategory
 * that pairs a key with a title made of a symbol prefix and a localized name. The constructor
 * fills the list once and puts today's weekday in the fourth slot. onBindViewHolder shows each
 * title, and a tap on a row reaches openCategory, which maps the row's key to a numeric id and a
 * name and starts ActivityAbrirChave with them. The "mais_categorias" key is the exception: it
 * switches the given BottomNavigationView to its categories item instead of opening an activity.
 * Binding and clicking both index the list by adapter position, so the list's order ties each
 * position to its key.
 */
package mensagens.amor.carinho.previewcategorias;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import mensagens.amor.carinho.ActivityAbrirChave;
import mensagens.amor.carinho.R;

public class RecyclerViewPreviewCategory extends RecyclerView.Adapter<RecyclerViewPreviewCategory.ViewHolder> {

    /**
     * Filled once in the constructor by Arrays.asList, so its size is fixed at twelve entries and
     * adding or removing items would throw; the list is raw, so each reader casts entries to
     * ItemPreviewCategory.
     */
    private List categories;
    private Context context;
    /**
     * Only used when the "mais_categorias" row is tapped.
     */
    private BottomNavigationView bottomNavigation;

    public RecyclerViewPreviewCategory(Context context, BottomNavigationView bottomNavigation){
        this.context = context;
        this.bottomNavigation = bottomNavigation;

        // Starting value for the weekday slot; the switch below always replaces it, because
        // Calendar.DAY_OF_WEEK yields one of the seven cases listed.
        ItemPreviewCategory domingo = new ItemPreviewCategory("domingo","\uD83D\uDCC5 " + context.getString(R.string.nome_domingo));

        // Read once, at construction, so the weekday entry reflects the day the adapter was built,
        // not the day a row is tapped; on a Wednesday, for example, the fourth row gets key
        // "quarta_feira".
        Calendar c = Calendar.getInstance();
        switch (c.get(Calendar.DAY_OF_WEEK)){
            case Calendar.SUNDAY:
                domingo = new ItemPreviewCategory("domingo","\uD83D\uDCC5 " + context.getString(R.string.nome_domingo));
                break;
            case Calendar.MONDAY:
                domingo = new ItemPreviewCategory("segunda_feira","\uD83D\uDCC5 " + context.getString(R.string.nome_segunda_feira));
                break;
            case Calendar.TUESDAY:
                domingo = new ItemPreviewCategory("terca_feira","\uD83D\uDCC5 " + context.getString(R.string.nome_terca_feira));
                break;
            case Calendar.WEDNESDAY:
                domingo = new ItemPreviewCategory("quarta_feira","\uD83D\uDCC5 " + context.getString(R.string.nome_quarta_feira));
                break;
            case Calendar.THURSDAY:
                domingo = new ItemPreviewCategory("quinta_feira","\uD83D\uDCC5 " + context.getString(R.string.nome_quinta_feira));
                break;
            case Calendar.FRIDAY:
                domingo = new ItemPreviewCategory("sexta_feira","\uD83D\uDCC5 " + context.getString(R.string.nome_sexta_feira));
                break;
            case Calendar.SATURDAY:
                domingo = new ItemPreviewCategory("sabado","\uD83D\uDCC5 " + context.getString(R.string.nome_sabado));
                break;
        }

        // This order is the display order, and openCategory relies on it to find an item by
        // position; the weekday item always sits at index 3.
        categories = Arrays.asList(
                new ItemPreviewCategory("bom_dia","\uD83C\uDF1E " + context.getString(R.string.nome_bom_dia)),
                new ItemPreviewCategory("boa_tarde","\uD83C\uDF05 " + context.getString(R.string.nome_boa_tarde)),
                new ItemPreviewCategory("boa_noite","\uD83C\uDF19 " + context.getString(R.string.nome_boa_noite)),
                domingo,
                new ItemPreviewCategory("deus","\u271D\uFE0F " + context.getString(R.string.nome_deus)),
                new ItemPreviewCategory("aniversario","\uD83C\uDF82 " + context.getString(R.string.nome_aniversario)),
                new ItemPreviewCategory("amor","\u2764\uFE0F " + context.getString(R.string.nome_amor)),
                new ItemPreviewCategory("amizade","\uD83E\uDD1D " + context.getString(R.string.nome_amizade)),
                new ItemPreviewCategory("flores","\uD83C\uDF38 " + context.getString(R.string.nome_flores)),
                new ItemPreviewCategory("motivacao","\uD83D\uDCAA " + context.getString(R.string.nome_motivacao)),
                new ItemPreviewCategory("carinho","\uD83D\uDC96 " + context.getString(R.string.nome_carinho)),
                new ItemPreviewCategory("mais_categorias","\u2795 " + context.getString(R.string.nome_mais_categorias))
        );
    }

    /**
     * Holds the row's title view and routes taps to openCategory, which reads the outer adapter's
     * categories, context and bottomNavigation.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView titleView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title_view);

            ViewHolder h = this;
            // The holder is captured in h so the lambda calls openCategory on this instance; the
            // listener goes on the root of the title view's hierarchy as it stands when the holder
            // is built, not on the TextView itself.
            titleView.getRootView().setOnClickListener(view -> h.openCategory(view));
        }

        private void openCategory(View view){
            // Looked up at tap time rather than stored at bind time, so a row that has moved since
            // binding still maps to its current item; NO_POSITION means the holder has no current
            // item, and using it as an index would throw.
            int position = getBindingAdapterPosition();
            if(position == RecyclerView.NO_POSITION){
                return;
            }

            Intent intent = new Intent(context, ActivityAbrirChave.class);
            // Defaults for keys with no branch below, which includes "bom_dia": tapping that row
            // sends id 17 with the bom_dia name.
            int idChave = 17;
            String nomeChave = context.getString(R.string.nome_bom_dia);

            // Keys are compared with equals, so they must match the strings given in the
            // constructor exactly; a key with no branch silently falls back to the defaults above.
            ItemPreviewCategory itemPreviewCategory = (ItemPreviewCategory)categories.get(position);
            if(itemPreviewCategory.getKey().equals("boa_tarde")){
                idChave = 34;
                nomeChave = context.getString(R.string.nome_boa_tarde);
            }else if(itemPreviewCategory.getKey().equals("boa_noite")){
                idChave = 25;
                nomeChave = context.getString(R.string.nome_boa_noite);
            }else if(itemPreviewCategory.getKey().equals("domingo")){
                idChave = 47;
                nomeChave = context.getString(R.string.nome_domingo);
            }else if(itemPreviewCategory.getKey().equals("segunda_feira")){
                idChave = 49;
                nomeChave = context.getString(R.string.nome_segunda_feira);
            }else if(itemPreviewCategory.getKey().equals("terca_feira")){
                idChave = 50;
                nomeChave = context.getString(R.string.nome_terca_feira);
            }else if(itemPreviewCategory.getKey().equals("quarta_feira")){
                idChave = 53;
                nomeChave = context.getString(R.string.nome_quarta_feira);
            }else if(itemPreviewCategory.getKey().equals("quinta_feira")){
                idChave = 19;
                nomeChave = context.getString(R.string.nome_quinta_feira);
            }else if(itemPreviewCategory.getKey().equals("sexta_feira")){
                idChave = 40;
                nomeChave = context.getString(R.string.nome_sexta_feira);
            }else if(itemPreviewCategory.getKey().equals("sabado")){
                idChave = 61;
                nomeChave = context.getString(R.string.nome_sabado);
            }else if(itemPreviewCategory.getKey().equals("deus")){
                idChave = 5;
                nomeChave = context.getString(R.string.nome_deus);
            }else if(itemPreviewCategory.getKey().equals("aniversario")){
                idChave = 161;
                nomeChave = context.getString(R.string.nome_aniversario);
            }else if(itemPreviewCategory.getKey().equals("amor")){
                idChave = 1;
                nomeChave = context.getString(R.string.nome_amor);
            }else if(itemPreviewCategory.getKey().equals("amizade")){
                idChave = 4;
                nomeChave = context.getString(R.string.nome_amizade);
            }else if(itemPreviewCategory.getKey().equals("flores")){
                idChave = 31;
                nomeChave = context.getString(R.string.nome_flores);
            }else if(itemPreviewCategory.getKey().equals("motivacao")){
                idChave = 30;
                nomeChave = context.getString(R.string.nome_motivacao);
            }else if(itemPreviewCategory.getKey().equals("carinho")){
                idChave = 7;
                nomeChave = context.getString(R.string.nome_carinho);
            }else if(itemPreviewCategory.getKey().equals("mais_categorias")){
                // Seleciona o item correspondente na navegação inferior em vez de abrir uma chave
                bottomNavigation.setSelectedItemId(R.id.button_categorias);
                return;
            }

            // The id travels as a String extra (17 becomes "17"), so the receiving activity has to
            // read it as a string and parse it.
            intent.putExtra("idChave",Integer.valueOf(idChave).toString());
            intent.putExtra("nomeChave",nomeChave);
            context.startActivity(intent);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate the layout file
        View sqView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preview_category, parent, false);
        ViewHolder viewHolder = new ViewHolder(sqView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Only the title is bound here; openCategory looks the key up again from the list when the
        // row is tapped.
        ItemPreviewCategory itemPreviewCategory = (ItemPreviewCategory)categories.get(i);
        viewHolder.titleView.setText(itemPreviewCategory.getTitle());
    }

    @Override
    public int getItemCount() {
        // Always twelve, because categories is only assigned in the constructor.
        return categories.size();
    }

}
