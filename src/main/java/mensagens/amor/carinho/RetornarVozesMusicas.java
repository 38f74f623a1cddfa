/*
 * Fetches the voice and music options in one request at construction and passes them to a
 * listener. The constructor sends only fixed language, version and country fields, and the success
 * handler fills two lists, voices first and then music, before calling onComplete with both. The
 * activity is used only to look up a display string. Only a successful JSON-object reply reaches
 * the listener, because no failure callback is overridden.
 */
package mensagens.amor.carinho;

import android.app.Activity;

import com.loopj.android.http.Base64;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetornarVozesMusicas {

    /**
     * Both lists belong to this instance and are handed to the listener as they are, not copied.
     */
    private final ArrayList<Voz> vozes = new ArrayList<>();

    private final ArrayList<Musica> musicas = new ArrayList<>();

    /**
     * Read only when the reply arrives, so setListener must run before that or the result is never
     * delivered.
     */
    private OnCompleteEventListener listener;

    public RetornarVozesMusicas(String url, Activity activity) {

        RequestParams mParams = new RequestParams();

        mParams.put("hashSeg", "YOUR_HASH_SEG");
        mParams.put("idioma", Confs.languageCode);
        mParams.put("versao", Confs.versionCode);
        mParams.put("apiVersion", Confs.sdkVersion);
        mParams.put("codePais", Confs.countryCode);
        mParams.put("storyViewVersion", Confs.storyViewVersion);

        // Tagged with the class name of the context from Utilidades, not of the activity passed
        // in.
        ASyncHttpProvider.getClient().post(Utilidades.getContext(), url, mParams, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // Voices are parsed before music. A missing field in either array empties both
                // lists and the listener is called with the empty lists.
                try {
                    JSONArray vozesArray = response.getJSONArray("vozes");

                    for (int x = 0; x < vozesArray.length(); x++) {
                        JSONObject vozObject = vozesArray.getJSONObject(x);
                        int id = vozObject.getInt("id");
                        // Names and descriptions arrive Base64-encoded and are turned into strings
                        // with the platform default charset.
                        String nome = new String(Base64.decode(vozObject.getString("nome"), Base64.DEFAULT));
                        int sexo = vozObject.getInt("sexo");

                        Voz item = new Voz(id, nome, sexo);
                        vozes.add(item);
                    }

                    JSONArray musicaArray = response.getJSONArray("musicas");

                    for (int y = 0; y < musicaArray.length(); y++) {
                        JSONObject musicaObject = musicaArray.getJSONObject(y);
                        int id = musicaObject.getInt("id");
                        String nome = new String(Base64.decode(musicaObject.getString("nome"), Base64.DEFAULT));
                        String descricao = new String(Base64.decode(musicaObject.getString("descricao"), Base64.DEFAULT));

                        // The music with id 1 shows the localized sem_musica string in place of
                        // its decoded server name; its description is kept.
                        if (id == 1)
                            nome = activity.getString(R.string.sem_musica);

                        Musica item = new Musica(id, nome, descricao);
                        musicas.add(item);
                    }

                    if (listener != null)
                        listener.onComplete(vozes, musicas);

                } catch (JSONException ignored) {
                    vozes.clear();
                    musicas.clear();
                    if (listener != null)
                        listener.onComplete(vozes, musicas);
                }
            }
        }).setTag(Utilidades.getContext().getClass().getName());
    }

    public void setListener(OnCompleteEventListener listener) {
        this.listener = listener;
    }

    public interface OnCompleteEventListener {
        void onComplete(ArrayList<Voz> vozes, ArrayList<Musica> musicas);
    }
}
