/*
 * Requests a page of swipe posts from the server and turns the JSON reply into Midia cards for a
 * listener. loadPosts cancels the secondary client's requests, posts the caller's extras plus
 * device and version settings, and tags the request with the idChave value. On success the reply's
 * midias array is parsed into mediaList, which is only trimmed back on a parse error, so each load
 * appends to earlier cards and the listener gets the whole list plus the server's primeiro
 * position. Promotional items are filtered with counters shared through DadosUsuario and Confs. A
 * parse error removes this reply's items and calls onError.
 */
package mensagens.amor.carinho.swipeposts;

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

import mensagens.amor.carinho.ASyncHttpProvider;
import mensagens.amor.carinho.Confs;
import mensagens.amor.carinho.DadosUsuario;
import mensagens.amor.carinho.ItemCategoria;
import mensagens.amor.carinho.Midia;
import mensagens.amor.carinho.Utilidades;
import mensagens.amor.carinho.personalizar.ActivityPersonalizarAmor;
import mensagens.amor.carinho.personalizar.ActivityPersonalizarAniversario;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReturnPostsSwipeJson {
    /**
     * Cards from every load collect here; only the catch block removes items, and only those its
     * own reply added. The listener receives this same list object each time.
     */
    private final ArrayList<Midia> mediaList = new ArrayList<>();
    private final Context context;
    /**
     * Raw map of request extras, held by reference, so changes the caller makes show up on the
     * next load. Besides being sent as parameters, its nomeChave, idChave and pag entries steer
     * the parsing below.
     */
    private final Map extras;
    private RequestHandle requestHandle;
    private OnCompleteEventListener listener;
    /**
     * Category taken from nomeChave. It keeps its last value when a later load's extras lack that
     * key, and it starts empty so the equals checks below never meet null.
     */
    private String categoria = "";

    public ReturnPostsSwipeJson(Context context, Map extras) {
        this.context = context;
        this.extras = extras;
    }


    public void loadPosts() {
        // Cancelling every request on the shared secondary client, with interruption, lets only
        // the newest load deliver; any other request running on that client is stopped too.
        ASyncHttpProvider.getSecondaryClient().cancelAllRequests(true);
        // Every extras entry becomes a form parameter; the fixed settings below are added on top
        // and overwrite extras with the same names.
        RequestParams params = new RequestParams(this.extras);
        params.put("hashSeg", "YOUR_HASH_SEG");
        params.put("idioma", Confs.languageCode);
        params.put("codePais", Confs.countryCode);
        params.put("timeZone", Confs.timezoneId);
        params.put("gmt", Confs.gmtOffsetHours);
        params.put("versao", Confs.versionCode);
        params.put("apiVersion", Confs.sdkVersion);
        params.put("storyViewVersion", Confs.storyViewVersion);

        if (extras.containsKey("nomeChave")) {
            categoria = (String) extras.get("nomeChave");
            // nomeChave is used only locally, so it is dropped from the parameters; the extras map
            // itself still holds it.
            params.remove("nomeChave");
        }

        this.requestHandle = ASyncHttpProvider.getSecondaryClient().post(context, Confs.postsSwipeUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject error) {
                super.onFailure(statusCode, headers, t, error);
                Log.i("adaaa_", "ERRO LOAD");
                if (listener != null) {
                    listener.onError(t.toString());
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Any JSONException, such as a missing required field or a wrong type, ends
                // parsing and is passed to onError. Items added by this response are removed.
                int tamanhoInicial = mediaList.size();
                try {
                    boolean legalNaveg = extras.containsKey("idChave");
                    // pag must be the String "0" to count as the first page; an Integer 0 makes
                    // Objects.equals false. Without idChave no page counts as first.
                    boolean primeiraPagina = Objects.equals(extras.get("pag"), "0") & legalNaveg;
                    // Example: nomeChave "parabéns", pag "0" and an idChave present give true, so
                    // the birthday card is added first.
                    boolean legalNavegAniv = (categoria.equals("feliz aniversário") || categoria.equals("aniversário") || categoria.equals("parabéns")) & primeiraPagina;
                    boolean legalNavegAmor = (categoria.equals("amor") || categoria.equals("mensagens de amor") || categoria.equals("eu te amo")) & primeiraPagina;

                    // posição informada pelo servidor em "primeiro"
                    int posicaoPrimeiro = response.has("primeiro") ? response.getInt("primeiro") : 0;

                    int idMidia, tipoMidia, apartirAcessosPromo, sharePromo, shareSoWhatsPromo, qtdExibPromo;
                    boolean exibirUmaVez;


                    // midias is required; without it getJSONArray throws and the whole reply goes
                    // to the catch block.
                    JSONArray jsonArray = response.getJSONArray("midias");


                    //item para enviar mensagem personalizada de aniversário
                    if (legalNavegAniv) {
                        // Synthetic card with id 0 and type 10 that opens a personalization screen
                        // instead of showing server media, placed before all server items. The two
                        // category sets don't overlap, so at most one such card is added.
                        Midia midia = new Midia();
                        midia.setId(0);
                        midia.setType(10);
                        midia.setTexto("Enviar mensagem personalizada");
                        midia.setActivityClass(ActivityPersonalizarAniversario.class);
                        mediaList.add(midia);
                    }

                    //item para enviar mensagem personalizada de amor
                    if (legalNavegAmor) {
                        Midia midia = new Midia();
                        midia.setId(0);
                        midia.setType(10);
                        midia.setTexto("Enviar mensagem personalizada");
                        midia.setActivityClass(ActivityPersonalizarAmor.class);
                        mediaList.add(midia);
                    }


                    for (int i = 0; i < jsonArray.length(); i++) {
                        // atu1 is required on every item; a missing key throws and aborts the
                        // whole reply.
                        JSONObject item = jsonArray.getJSONObject(i);
                        // itens com "atu1" igual a 1 são ignorados
                        if (item.getInt("atu1") == 1) {
                            continue;
                        }
                        // tipo, id, texto, texto_share, img, video, audio, gif, lar, alt and the
                        // byte and duration fields are required; the has() checks below give 0, ""
                        // or false when an optional field is absent.
                        tipoMidia = item.getInt("tipo");
                        idMidia = item.getInt("id");
                        // Text fields arrive Base64 encoded and are turned into Strings with the
                        // platform default charset.
                        String texto = new String(Base64.decode(item.getString("texto"), Base64.DEFAULT));
                        String textoShare = new String(Base64.decode(item.getString("texto_share"), Base64.DEFAULT));
                        String img = item.getString("img");
                        String video = item.getString("video");
                        String audio = item.getString("audio");
                        String gif = item.getString("gif");
                        // Width and height are read as ints and widened to float for setSize.
                        float larg = item.getInt("lar");
                        float alt = item.getInt("alt");
                        int durVideo = item.getInt("dur_video");
                        long bytesVideo = item.getLong("bytes_video");
                        long bytesAudio = item.getLong("bytes_audio");
                        long bytesGif = item.getLong("bytes_gif");
                        long bytesTemplate = item.has("bytes_template") ? item.getLong("bytes_template") : 0;
                        String link = item.has("link") ? item.getString("link") : "";
                        qtdExibPromo = item.has("qtd_exib_promo") ? item.getInt("qtd_exib_promo") : 0;
                        apartirAcessosPromo = item.has("apartir_acessos_promo") ? item.getInt("apartir_acessos_promo") : 0;
                        sharePromo = item.has("share_promo") ? item.getInt("share_promo") : 0;
                        shareSoWhatsPromo = item.has("share_so_whats_promo") ? item.getInt("share_so_whats_promo") : 0;
                        exibirUmaVez = item.has("exibir_uma_vez_acesso") ? item.getInt("exibir_uma_vez_acesso") == 1 : false;
                        String textoPropria = item.has("texto_propria") ? new String(Base64.decode(item.getString("texto_propria"), Base64.DEFAULT)) : "";
                        String textoDestaque = item.has("texto_destaque") ? new String(Base64.decode(item.getString("texto_destaque"), Base64.DEFAULT)) : "";
                        String textoAutor = item.has("texto_autor") ? new String(Base64.decode(item.getString("texto_autor"), Base64.DEFAULT)) : "";
                        String template = item.has("template") ? item.getString("template") : "";
                        boolean isTemplatePreviewVideo = item.has("is_template_preview_video") ? item.getInt("is_template_preview_video") == 1 : false;
                        String pkgAppPromo = item.has("pkg_app_promo") ? item.getString("pkg_app_promo") : "";
                        boolean isMediaTemplate = item.has("is_media_template") ? item.getInt("is_media_template") == 1 : false;
                        boolean isTemplateGif = item.has("is_template_gif") ? item.getInt("is_template_gif") == 1 : false;

                        ArrayList chaves = new ArrayList();
                        // A missing chaves array gives an empty list; each entry it holds needs
                        // both id and nome.
                        JSONArray jsonChaves = item.has("chaves") ? item.getJSONArray("chaves") : new JSONArray();

                        for (int k = 0; k < jsonChaves.length(); k++) {
                            JSONObject jsonChave = jsonChaves.getJSONObject(k);
                            ItemCategoria cate = new ItemCategoria(jsonChave.getInt("id"),
                                    jsonChave.getString("nome"), 1);
                            chaves.add(cate);
                        }


                        // midia promocional (tipo 4)
                        if (tipoMidia == 4) {

                            // promocional só é exibido na primeira página
                            if (primeiraPagina) {
                                // A promotion naming a package already installed on the device is
                                // skipped.
                                if (!pkgAppPromo.equals("") && Utilidades.isPackageInstalled(pkgAppPromo)) {
                                    continue;
                                }

                                //não exibir enquanto o usuario não completar a quantidade de acessos a partir da qual se pode exibir promocional
                                if (((apartirAcessosPromo > 0) & (apartirAcessosPromo - 1 >= Confs.clickCount))) {
                                    continue;
                                }

                                if (qtdExibPromo > 0) {

                                    // The counter grows before the limit check, so with
                                    // qtd_exib_promo 3 the first three loads show it and later
                                    // ones skip it. The count also grows when the once-per-access
                                    // check below then skips the item.
                                    DadosUsuario.incrementPromoViews(idMidia);

                                    //midia atingiu limite de exibições
                                    if (DadosUsuario.getPromoViews(idMidia) > qtdExibPromo) {
                                        continue;
                                    }
                                }


                                //a promoção deve ser exibida uma única vez por acesso do usuário

                                if (exibirUmaVez) {
                                    // Confs.shownPromoIds is shared by every loader, so "once"
                                    // applies across all loads that use that map.
                                    if (Confs.shownPromoIds.containsKey(idMidia)) {
                                        continue;
                                    }

                                    Confs.shownPromoIds.put(idMidia, true);
                                }
                            } else {
                                // Promotional items on any page but the first, or when idChave is
                                // absent, are dropped.
                                continue;
                            }

                        }


                        if (tipoMidia == 2) {
                            // Only logs the image URL; it has no effect on the card.
                            Log.i("adaa_", Confs.wcImagesUrl + img);
                        }

                        // Card built from the parsed fields; the two share flags are true only for
                        // the value 1.
                        Midia midia = new Midia();
                        midia.setId(idMidia);
                        midia.setType(tipoMidia);
                        midia.setTexto(texto);
                        midia.setTextoShare(textoShare);
                        midia.setImg(img);
                        midia.setVideo(video);
                        midia.setAudio(audio);
                        midia.setGif(gif);
                        midia.setSize(larg, alt);
                        midia.setDurVideo(durVideo);
                        midia.setBytesVideo(bytesVideo);
                        midia.setBytesAudio(bytesAudio);
                        midia.setBytesGif(bytesGif);
                        midia.setLink(link);
                        midia.setSharePromo(sharePromo == 1);
                        midia.setShareSoWhatsPromo(shareSoWhatsPromo == 1);
                        midia.setChaves(chaves);
                        midia.setTextoPropria(textoPropria);
                        midia.setTextoDestaque(textoDestaque);
                        midia.setTextoAutor(textoAutor);
                        midia.setTemplate(template);
                        midia.setBytesTemplate(bytesTemplate);
                        midia.setTemplatePreviewVideo(isTemplatePreviewVideo);
                        midia.setMediaTemplate(isMediaTemplate);
                        midia.setTemplateGif(isTemplateGif);

                        mediaList.add(midia);

                    }

                    if (listener != null) {
                        // Called only after the whole array parses; primeiro is 0 when the reply
                        // lacks it.
                        listener.onPostsLoaded(mediaList, posicaoPrimeiro);
                    }
                } catch (JSONException e) {
                    // Parse errors are sent to the server only when the remote flag equals 1.
                    if (Utilidades.getRemoteConfig().getLong("pegar_erro_retornar_midia") == 1) {
                        Utilidades.sendErrorToServer(1, e.toString());
                    }
                    // Removes just what this reply appended, including a personalization card,
                    // restoring mediaList to its size before the reply.
                    mediaList.subList(tamanhoInicial, mediaList.size()).clear();
                    if (listener != null) {
                        listener.onError(e.toString());
                    }
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                Log.i("adaaa_", "ERRO LOAD2");
                Log.i("adaaa_", Confs.postsSwipeUrl);

                if (listener != null) {
                    // getMessage can be null, so onError may receive null here.
                    listener.onError(t.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, t, errorResponse);
                Log.i("adaaa_", "ERRO LOAD3");
                if (listener != null) {
                    listener.onError(t.getMessage());
                }
            }
        });

        //indica a origem da requisicao
        this.requestHandle.setTag("chave" + (extras.containsKey("idChave") ? (String) extras.get("idChave") : ""));

    }

    /**
     * Must be set before the reply arrives; without a listener results still go into mediaList but
     * no one is told.
     */
    public void setListener(OnCompleteEventListener listener) {
        this.listener = listener;
    }

    public interface OnCompleteEventListener {
        /**
         * primeiro is the server's position from the reply's "primeiro" field, 0 if absent.
         */
        void onPostsLoaded(ArrayList<Midia> mediaList, int primeiro);

        /**
         * Receives a Throwable's toString or getMessage, depending on which failure path fired.
         */
        void onError(String error);
    }


}
