/*
 * Shows the category list in a RecyclerView built in code. onCreateView sets it up and requests
 * the categories once; the answer is parsed into ItemCategoria entries and handed to a new
 * AdapterCategorias. Click listeners are attached to rows as they appear. A click finds the row's
 * adapter position and its item, then opens the category screen with that item's id and name.
 * Entries of type 0 open nothing.
 */
package mensagens.amor.carinho;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The categories tab: the categories ("chaves") as the content server lists them at Confs.chavesUrl,
 * group titles (tipo 0) among them. Tapping a category opens its screen, ActivityAbrirChave.
 */
public class FragmentCategorias extends FragmentResetScroll {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        scrollView = new RecyclerView(inflater.getContext());
        scrollView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // Setting the click listener whenever a row attaches covers every row the RecyclerView
        // shows, including recycled ones.
        scrollView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(v -> openCategory(v));
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });

        // The request starts before the view is returned; scrollView is already assigned at this
        // point, which onSuccess relies on.
        loadCategories();

        return scrollView;
    }

    private void loadCategories() {
        RequestParams params = new RequestParams();
        params.put("idioma", Confs.languageCode);
        params.put("codePais", Confs.countryCode);
        // versao sends the app's version code along with the language and country codes.
        params.put("versao", Confs.versionCode);

        ASyncHttpProvider.getClient().post(getContext(), Confs.chavesUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                ArrayList<ItemCategoria> items = new ArrayList<>();

                try {
                    JSONArray chaves = response.getJSONArray("chaves");

                    // getJSONArray, getJSONObject, getInt and getString throw on a missing key, so
                    // one bad entry ends the loop at that entry.
                    for (int i = 0; i < chaves.length(); i++) {
                        JSONObject chave = chaves.getJSONObject(i);
                        items.add(new ItemCategoria(chave.getInt("id"), chave.getString("nome"), chave.getInt("tipo")));
                    }
                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                // The adapter is set even after a parse error, so the entries read before the
                // error still show. A failed request never reaches onSuccess, so no adapter is
                // set.
                scrollView.setAdapter(new AdapterCategorias(items));
            }
        });
    }

    private void openCategory(View view) {
        int position = scrollView.getChildAdapterPosition(view);

        // NO_POSITION is returned for a view whose adapter position is not known, for example
        // during a layout change; the click is then ignored.
        if (position == RecyclerView.NO_POSITION)
            return;

        // The cast holds because loadCategories is the only place that sets an adapter, and rows
        // exist only once it has been set.
        ItemCategoria item = ((AdapterCategorias) scrollView.getAdapter()).getItem(position);

        // group titles open nothing
        if (item.getType() == 0)
            return;

        Intent intent = new Intent(getActivity(), ActivityAbrirChave.class);
        intent.putExtra("idChave", Integer.toString(item.getId()));
        intent.putExtra("nomeChave", item.getNome());
        startActivity(intent);
    }
}
