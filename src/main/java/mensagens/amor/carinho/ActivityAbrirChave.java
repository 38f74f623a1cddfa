/*
 * Shows the media of one category in a FragmentMidias placed in R.id.conteudo. With an idChave
 * extra, the fragment is created at once. With only a name, the search endpoint is asked first,
 * and the first category whose name matches, ignoring case, is shown. After recreation the
 * restored fragment is left as it is.
 */
package mensagens.amor.carinho;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A category's items (extras idChave as a String, nomeChave, isTexto). Opened with the name only,
 * it looks the category up by name first.
 */
public class ActivityAbrirChave extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_midias);

        String nomeChave = getIntent().getStringExtra("nomeChave");
        setTitle(nomeChave);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Anuncios.showBannerList(this, (LinearLayout) findViewById(R.id.banner));

        // A restored instance already has its fragment back; going on would add a second one or
        // repeat the search request.
        if (savedInstanceState != null) return;

        String idChave = getIntent().getStringExtra("idChave");
        if (idChave != null) mostrar(idChave, nomeChave);
        else procurar(nomeChave);
    }

    private void mostrar(String idChave, String nomeChave) {
        // The isTexto extra selects the "texto" filter for FragmentMidias; otherwise the filter is
        // empty.
        Bundle args = FragmentMidias.argumentos("idChave", idChave, getIntent().getBooleanExtra("isTexto", false) ? "texto" : "");
        args.putString("nomeChave", nomeChave);
        FragmentMidias fragment = new FragmentMidias();
        fragment.setArguments(args);
        // commitAllowingStateLoss lets a search answer that arrives after the state was saved
        // still place the fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.conteudo, fragment).commitAllowingStateLoss();
    }

    /** The category whose name is nomeChave, from the search endpoint. */
    private void procurar(String nomeChave) {
        ActivitySearch.pesquisar(this, nomeChave, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONArray chaves = response.optJSONArray("chaves");
                for (int i = 0; chaves != null && i < chaves.length(); i++) {
                    JSONObject chave = chaves.optJSONObject(i);
                    // isFinishing keeps a late answer from adding a fragment to a closing screen.
                    // If no name matches, nothing is shown.
                    if (chave.optString("nome").equalsIgnoreCase(nomeChave) && !isFinishing()) {
                        // The numeric id is turned into a String, the same form the idChave extra
                        // has.
                        mostrar(Integer.toString(chave.optInt("id")), nomeChave);
                        return;
                    }
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
