/*
 * Loads one page of media items from the media endpoint and reports them to a listener. A caller
 * builds it with a context and a parameter map, sets a listener, then calls load(). Each load
 * cancels pending requests on the secondary client, sends the map plus device and locale fields,
 * and parses the reply into Midia objects. Items accumulate in one list across loads, so each page
 * appends to it and every onLoaded call gets the whole list. Some pages get a leading
 * custom-message entry, and promotional items of type 4 must pass several view and install checks
 * before they are kept.
 */
package mensagens.amor.carinho;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.Base64;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

import mensagens.amor.carinho.personalizar.ActivityPersonalizarAmor;
import mensagens.amor.carinho.personalizar.ActivityPersonalizarAniversario;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetornarMidiasJson {

    /**
     * Never cleared by this class; it grows by one page per successful load, and the page-level
     * error path removes only the current page's entries.
     */
    private final ArrayList<Midia> items = new ArrayList<>();

    private final Context context;
    private final Map params;
    private RequestHandle handle;

    private OnCompleteEventListener listener;
    /**
     * Set from "nomeChave" during a load and kept by later loads that lack that key; it decides
     * which custom-message item is added.
     */
    private String category = "";

    public RetornarMidiasJson(Context context, final Map params) {
        this.context = context;
        this.params = params;
    }

    /**
     * Call after setListener; the listener is read only when the reply is handled.
     */
    public void load() {

        // Cancels every request on the secondary client, not just this instance's, so only the
        // most recent load from any caller stays in flight.
        ASyncHttpProvider.getSecondaryClient().cancelAllRequests(true);

        RequestParams mParams = new RequestParams(params);

        mParams.put("hashSeg", "YOUR_HASH_SEG");
        mParams.put("idioma", Confs.languageCode);
        mParams.put("codePais", Confs.countryCode);
        mParams.put("timeZone", Confs.timezoneId);
        mParams.put("gmt", Confs.gmtOffsetHours);
        mParams.put("versao", Confs.versionCode);
        mParams.put("apiVersion", Confs.sdkVersion);
        mParams.put("storyViewVersion", Confs.storyViewVersion);
        mParams.put("dId", Confs.deviceId);

        // The "aba" value is cast to String, so the map must hold it as a String. For the
        // "recomendados" tab the result of consumeViewedItems(0) is sent as viewedItems.
        if (params.containsKey("aba"))
            if (((String) params.get("aba")).equals("recomendados")) {
                mParams.put("viewedItems", Utilidades.consumeViewedItems(0));
            }

        // nomeChave is kept locally in category and removed from the request, so the server never
        // receives it.
        if (params.containsKey("nomeChave")) {
            category = (String) params.get("nomeChave");
            mParams.remove("nomeChave");
        }

        handle = ASyncHttpProvider.getSecondaryClient().post(context, Confs.midiasUrl, mParams, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // Marks where this page starts, so a page-level failure removes only what it
                // added. Example: 20 items from earlier pages, 5 added here, then an error:
                // subList(20, 25) is cleared and 20 remain.
                int tamanhoInicial = items.size();
                try {

                    // pag is compared with Objects.equals against the String "0", so an Integer 0
                    // in the map does not count as the first page.
                    boolean isChaveListaProdutos =
                            params.containsKey("idChave")
                                    & (Objects.equals(params.get("pag"), "0"));

                    // First page of the general feed (not a key listing)
                    boolean isPrimeiraPaginaGeral =
                            !params.containsKey("idChave")
                                    & (Objects.equals(params.get("pag"), "0"));

                    // The two category sets don't overlap, so at most one custom-message item is
                    // added, and only on the first page of a key listing.
                    boolean isPersonalizarAniversario =
                            isChaveListaProdutos
                                    & (category.equals("feliz aniversário") || category.equals("aniversário") || category.equals("parabéns"));

                    boolean isPersonalizarAmor =
                            isChaveListaProdutos
                                    & (category.equals("amor") || category.equals("mensagens de amor") || category.equals("eu te amo"));


                    // Stays 0 when the reply has no "primeiro"; it is passed unchanged to
                    // onLoaded.
                    int anuncioPri = 0;

                    if (response.has("primeiro"))
                        anuncioPri = response.getInt("primeiro");


                    // Read before any custom-message item is added, so a reply without "midias"
                    // adds nothing to the list.
                    JSONArray array = response.getJSONArray("midias");

                    if (isPersonalizarAniversario) {
                        // This entry has id 0 and type 10 and carries the activity to open instead
                        // of any media fields.
                        Midia item = new Midia();
                        item.setId(0);
                        item.setType(10);
                        item.setTexto("Enviar mensagem personalizada");
                        item.setActivityClass(ActivityPersonalizarAniversario.class);

                        items.add(item);
                    }

                    if (isPersonalizarAmor) {
                        Midia item = new Midia();
                        item.setId(0);
                        item.setType(10);
                        item.setTexto("Enviar mensagem personalizada");
                        item.setActivityClass(ActivityPersonalizarAmor.class);

                        items.add(item);
                    }

                    for (int x = 0; x < array.length(); x++) {
                        // Any exception inside one entry skips just that entry; the rest of the
                        // page still loads.
                        try {

                            JSONObject object = array.getJSONObject(x);

                            // Entries flagged atu1 == 1 are left out; a missing atu1 throws and
                            // also drops the entry.
                            if ((object.getInt("atu1") == 1)) continue;

                            int tipo = object.getInt("tipo");
                            int id = object.getInt("id");
                            String texto;

                            try {
                                texto = object.getString("texto");
                            } catch (Exception ignored) {
                                continue;
                            }

                            texto = new String(Base64.decode(texto, Base64.DEFAULT));

                            // Unlike the fields checked with has() below, texto_share, img, video,
                            // audio, gif, lar, alt, dur_video and the three byte counts are
                            // required; a missing one drops the entry.
                            String textoShare = object.getString("texto_share");
                            textoShare = new String(Base64.decode(textoShare, Base64.DEFAULT));

                            String imagem = object.getString("img");
                            String video = object.getString("video");
                            String audio = object.getString("audio");
                            String gif = object.getString("gif");

                            // Width and height are read as ints and widened to float for setSize.
                            float lar = object.getInt("lar");
                            float alt = object.getInt("alt");
                            int dur = object.getInt("dur_video");
                            long bytesVideo = object.getLong("bytes_video");
                            long bytesAudio = object.getLong("bytes_audio");
                            long bytesGif = object.getLong("bytes_gif");
                            long bytesTemplate = 0L;

                            if (object.has("bytes_template"))
                                bytesTemplate = object.getLong("bytes_template");

                            String urlClique = "";

                            if (object.has("link"))
                                urlClique = object.getString("link");

                            int qtdExibPromocao = 0;
                            int apartir_acessos_promo = 0;

                            if (object.has("qtd_exib_promo"))
                                qtdExibPromocao = object.getInt("qtd_exib_promo");

                            if (object.has("apartir_acessos_promo"))
                                apartir_acessos_promo = object.getInt("apartir_acessos_promo");

                            int sharePromo = 0;
                            int shareWhatsPromo = 0;
                            boolean share_promo;
                            boolean share_so_whats_promo;

                            if (object.has("share_promo"))
                                sharePromo = object.getInt("share_promo");

                            if (object.has("share_so_whats_promo"))
                                shareWhatsPromo = object.getInt("share_so_whats_promo");

                            boolean exibirUmaVezAcesso = object.has("exibir_uma_vez_acesso")
                                    && object.getInt("exibir_uma_vez_acesso") == 1;


                            String textoPropria = object.has("texto_propria") ? new String(Base64.decode(object.getString("texto_propria"), Base64.DEFAULT)) : "";
                            String textoDestaque = object.has("texto_destaque") ? new String(Base64.decode(object.getString("texto_destaque"), Base64.DEFAULT)) : "";
                            String textoAutor = object.has("texto_autor") ? new String(Base64.decode(object.getString("texto_autor"), Base64.DEFAULT)) : "";

                            String template = object.has("template") ? object.getString("template") : "";
                            boolean isTemplatePreviewVideo = object.has("is_template_preview_video") && object.getInt("is_template_preview_video") == 1;
                            String pkgAppPromo = object.has("pkg_app_promo") ? object.getString("pkg_app_promo") : "";
                            boolean isMediaTemplate = object.has("is_media_template") && object.getInt("is_media_template") == 1;
                            boolean isTemplateGif = object.has("is_template_gif") && object.getInt("is_template_gif") == 1;

                            ArrayList<ItemCategoria> tags = new ArrayList<>();
                            // Each tag needs both id and nome; one bad tag drops the whole entry,
                            // not just that tag.
                            JSONArray tagsArray = object.has("chaves") ? object.getJSONArray("chaves") : new JSONArray();

                            for (int y = 0; y < tagsArray.length(); y++) {
                                JSONObject itemTag = tagsArray.getJSONObject(y);
                                int idTag = itemTag.getInt("id");
                                String nomeTag = itemTag.getString("nome");
                                tags.add(new ItemCategoria(idTag, nomeTag, 1));
                            }

                            // Type 4 entries are kept only on the first page of the general feed
                            // and only when every check below lets them through.
                            if (tipo == 4) {
                                if (!isPrimeiraPaginaGeral) continue;


                                if (!pkgAppPromo.equals(""))
                                    if (Utilidades.isPackageInstalled(pkgAppPromo)) continue;

                                // Shown only once clickCount reaches apartir_acessos_promo.
                                // Example: with 3, clickCount 2 gives 2 >= 2 and the entry is
                                // skipped; clickCount 3 gives 2 >= 3, false, so it stays.
                                if (apartir_acessos_promo > 0)
                                    if (apartir_acessos_promo - 1 >= Confs.clickCount) continue;


                                if (qtdExibPromocao > 0) {

                                    // The counter rises before the check on every load that gets
                                    // this far, even when the entry is then hidden. Example: with
                                    // a limit of 2, the first two loads show it (views 1 and 2)
                                    // and the third (views 3) skips it. Entries skipped by the
                                    // install and click checks above are not counted.
                                    DadosUsuario.incrementPromoViews(id);

                                    if (DadosUsuario.getPromoViews(id) > qtdExibPromocao) continue;

                                }

                                // The first load records the id in shownPromoIds. Later loads skip
                                // the item for as long as that entry stays in the cache.
                                if (exibirUmaVezAcesso) {
                                    if (Confs.shownPromoIds.containsKey(id))
                                        continue;
                                    else
                                        Confs.shownPromoIds.put(id, true);
                                }

                            }

                            // Only the exact value 1 turns these flags on; 0, a missing key or any
                            // other number leaves them off.
                            share_promo = sharePromo == 1;
                            share_so_whats_promo = shareWhatsPromo == 1;

                            Midia item = new Midia();

                            item.setId(id);
                            item.setType(tipo);
                            item.setTexto(texto);
                            item.setTextoShare(textoShare);
                            item.setImg(imagem);
                            item.setVideo(video);
                            item.setAudio(audio);
                            item.setGif(gif);
                            item.setSize(lar, alt);
                            item.setDurVideo(dur);
                            item.setBytesVideo(bytesVideo);
                            item.setBytesAudio(bytesAudio);
                            item.setBytesGif(bytesGif);
                            item.setLink(urlClique);
                            item.setSharePromo(share_promo);
                            item.setShareSoWhatsPromo(share_so_whats_promo);
                            item.setChaves(tags);
                            item.setTextoPropria(textoPropria);
                            item.setTextoDestaque(textoDestaque);
                            item.setTextoAutor(textoAutor);
                            item.setTemplate(template);
                            item.setBytesTemplate(bytesTemplate);
                            item.setTemplatePreviewVideo(isTemplatePreviewVideo);
                            item.setMediaTemplate(isMediaTemplate);
                            item.setTemplateGif(isTemplateGif);

                            // Entries are appended after any custom-message item and in the order
                            // of the reply.
                            items.add(item);

                        } catch (Exception ignored) {

                        }
                    }

                    // Receives the full accumulated list, not only this page, together with the
                    // "primeiro" value.
                    if (listener != null)
                        listener.onLoaded(items, anuncioPri);


                } catch (JSONException e) {

                    // A page-level parse error drops this page's items and goes to onError. The
                    // error is sent to the server only when the remote config flag equals 1.
                    if (Utilidades.getRemoteConfig().getLong("pegar_erro_retornar_midia") == 1)
                        Utilidades.sendErrorToServer(1, e.toString());
                    items.subList(tamanhoInicial, items.size()).clear();
                    if (listener != null)
                        listener.onError(e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Each failure overload logs its own marker and forwards to onError; this one
                // passes throwable.toString().
                Log.i("adaaa_", "ERRO LOAD1");
                if (listener != null)
                    listener.onError(throwable.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.i("adaaa_", "ERRO LOAD2");
                // getMessage() can return null, so onError may receive null from this overload and
                // the next one.
                if (listener != null)
                    listener.onError(throwable.getMessage());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("adaaa_", "ERRO LOAD3");
                if (listener != null)
                    listener.onError(throwable.getMessage());
            }
        });

        // The tag is "chave" followed by idChave, or just "chave" without one; idChave must be a
        // String in the map because of the cast.
        handle.setTag("chave" + ((params.containsKey("idChave")) ? (String) params.get("idChave") : ""));
    }

    public void setListener(OnCompleteEventListener listener) {
        this.listener = listener;
    }

    /**
     * For a given load, a page-level parse error leads to onError instead of onLoaded.
     */
    public interface OnCompleteEventListener {
        void onLoaded(ArrayList<Midia> midias, int anuncioPri);

        void onError(String mensagem);
    }
}
