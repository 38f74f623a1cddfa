/*
 * Searches categories as the user types. Each change of the trimmed text cancels the pending
 * search and clears the suggestions; from two characters on, it posts the words to the search
 * endpoint and fills SearchAdapter with the categories returned. Tapping a suggestion opens
 * ActivityAbrirChave with that category's id and name. The static pesquisar builds the request on
 * the shared main HTTP client and is also used by ActivityAbrirChave.
 */
package mensagens.amor.carinho;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The toolbar's search: the categories matching the typed words (Confs.pesquisaUrl) as
 * suggestions; a chosen one opens its items.
 */
public class ActivitySearch extends AppCompatActivity {

    private SearchAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setTitle(R.string.pesquisar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Anuncios.showBannerSearch(this, (LinearLayout) findViewById(R.id.banner));

        adapter = new SearchAdapter(this, new ArrayList<>());
        ListView sugestoes = findViewById(R.id.sugestoes);
        sugestoes.setAdapter(adapter);
        // The tapped position gives the adapter's item. Its id is sent as a String because
        // ActivityAbrirChave reads idChave with getStringExtra.
        sugestoes.setOnItemClickListener((parent, view, position, id) -> {
            ItemCategoria chave = adapter.getItem(position);
            Intent intent = new Intent(this, ActivityAbrirChave.class);
            intent.putExtra("idChave", Integer.toString(chave.getId()));
            intent.putExtra("nomeChave", chave.getNome());
            startActivity(intent);
        });

        EditText pesquisa = findViewById(R.id.pesquisa);
        pesquisa.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every edit, so each keystroke can start a new request, which the
                // next keystroke then cancels by its tag.
                pesquisar(s.toString().trim());
            }
        });
    }

    /** Asks for the categories of the words; an answer to older words is dropped. */
    private void pesquisar(String palavras) {
        // Requests tagged "pesquisa" on the main client are cancelled before the list is cleared.
        ASyncHttpProvider.getClient().cancelRequestsByTAG("pesquisa", true);
        adapter.clear();
        // One character or none sends nothing and leaves the list empty: "a" stops here, "ab" is
        // sent.
        if (palavras.length() < 2) return;

        pesquisar(this, palavras, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONArray chaves = response.optJSONArray("chaves");
                ArrayList<ItemCategoria> items = new ArrayList<>();
                for (int i = 0; chaves != null && i < chaves.length(); i++) {
                    JSONObject chave = chaves.optJSONObject(i);
                    // Through the opt getters, a missing tipo counts as 1, a missing id as 0 and a
                    // missing name as an empty string.
                    items.add(new ItemCategoria(chave.optInt("id"), chave.optString("nome"), chave.optInt("tipo", 1)));
                }
                adapter.setItems(items);
            }
        }).setTag("pesquisa");
    }

    /** Posts the words to the search endpoint, which answers the matching categories ("chaves"). */
    static RequestHandle pesquisar(Context context, String palavras, JsonHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("hashSeg", "YOUR_HASH_SEG");
        params.put("idioma", Confs.languageCode);
        params.put("codePais", Confs.countryCode);
        params.put("pesquisa", palavras);
        // The words go to Confs.pesquisaUrl together with the language and country codes from
        // Confs.
        return ASyncHttpProvider.getClient().post(context, Confs.pesquisaUrl, params, handler);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
