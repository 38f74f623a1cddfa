/*
 * Posts a request as soon as it is constructed and turns the JSON reply into App objects for a
 * listener. The constructor merges the caller's map with fixed language, version and country
 * fields and sends them through the shared client. The response handler fills the apps list and
 * hands it to whatever listener is set by then. Only a successful JSON-object reply reaches the
 * listener, because no failure callback is overridden.
 */
package mensagens.amor.carinho;

import com.loopj.android.http.Base64;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetornarMaisApps {

    /**
     * Filled once per instance by the response handler; the listener receives this same list
     * object, not a copy.
     */
    private final ArrayList<App> apps = new ArrayList<>();

    /**
     * Read only when the reply arrives, so setListener must run before that or the result is never
     * delivered.
     */
    private OnCompleteEventListener listener;

    public RetornarMaisApps(String url, Map params) {

        RequestParams mParams = new RequestParams(params);

        mParams.put("hashSeg", "YOUR_HASH_SEG");
        mParams.put("idioma", Confs.languageCode);
        mParams.put("versao", Confs.versionCode);
        mParams.put("apiVersion", Confs.sdkVersion);
        mParams.put("codePais", Confs.countryCode);
        mParams.put("storyViewVersion", Confs.storyViewVersion);

        // The tag is the class name of the context from Utilidades, so requests on the shared
        // client can be cancelled together by that tag.
        ASyncHttpProvider.getClient().post(Utilidades.getContext(), url, mParams, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // A missing field or a malformed entry ends the whole parse. The list is then
                // emptied and the listener is called with it.
                try {
                    JSONArray array = response.getJSONArray("apps");

                    for (int x = 0; x < array.length(); x++) {
                        JSONObject object = array.getJSONObject(x);
                        long id = object.getLong("id");
                        // Name and description arrive Base64-encoded and are turned into strings
                        // with the platform default charset.
                        String nome = new String(Base64.decode(object.getString("nome"), Base64.DEFAULT));
                        String descricao = new String(Base64.decode(object.getString("descricao"), Base64.DEFAULT));
                        String imagem = object.getString("img");
                        String pckgPath = object.getString("package_name");

                        // Fields map onto App as id to timestamp, nome to title, descricao to
                        // subtitle, img to image path and package_name to caption.
                        App item = new App();
                        item.setTimestamp(id);
                        item.setTitle(nome);
                        item.setSubtitle(descricao);
                        item.setImagePath(imagem);
                        item.setCaption(pckgPath);

                        apps.add(item);
                    }

                    if (listener != null)
                        listener.onComplete(apps);

                } catch (JSONException ignored) {
                    apps.clear();
                    if (listener != null)
                        listener.onComplete(apps);
                }
            }
        }).setTag(Utilidades.getContext().getClass().getName());
    }

    public void setListener(OnCompleteEventListener listener) {
        this.listener = listener;
    }

    public interface OnCompleteEventListener {
        void onComplete(ArrayList<App> apps);
    }
}
