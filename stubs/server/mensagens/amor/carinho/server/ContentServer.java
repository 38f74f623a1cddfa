// A stand-in for the app's content server (Confs.baseUrl): an HTTP server on 127.0.0.1 that computes the app's json_*.php answers, takes its stats posts and serves its media folders from the data set in stubs/server/data.
package mensagens.amor.carinho.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

/**
 * Start it with {@link #start(int)} (0 picks a free port), point Confs.baseUrl at the URL it
 * returns, read what the app posted with {@link #received(String)} and end it with {@link #stop()}.
 */
public class ContentServer {

    /**
     * Feed page length: page n skips n*10 matching items, so pag=2 returns the 21st to 30th.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Upper bound on the unseen posts that one swipe request returns.
     */
    private static final int SWIPE_PAGE_SIZE = 6;
    /**
     * Sent unchanged as the "primeiro" field of every feed and swipe page.
     */
    private static final int FIRST_AD = 3;
    /**
     * The only first path segments served as plain files; any other folder answers 404.
     */
    private static final List<String> FOLDERS = List.of("wc_imagens", "wc_videos", "wc_audios", "wc_gifs", "wc_gifs_gifs", "imgs_apps");
    /**
     * Feed tab (aba) to the item types it keeps; an aba not listed here, "recentes" or empty
     * included, falls back to the full type set in feed, which holds no tipo 4.
     */
    private static final Map<String, Set<Integer>> TABS = Map.of("textos", Set.of(0, 9), "imagens", Set.of(1), "videos", Set.of(2),
            "gifs", Set.of(7, 8), "audios", Set.of(3, 11), "templates", Set.of(13));
    private static final Set<Integer> SWIPE_TYPES = Set.of(1, 2, 8, 13);
    /**
     * Endpoints answered with a bare "1"; as they end in .php, handle still records their
     * parameters.
     */
    private static final Set<String> STATS = Set.of("inc_shares_midia2.php", "inc_stats_notifications.php", "inc_gmt.php", "erro_retornar_json.php");
    /**
     * File extension to Content-Type; any other extension is sent as application/octet-stream.
     */
    private static final Map<String, String> TYPES = Map.of("png", "image/png", "jpg", "image/jpeg", "gif", "image/gif",
            "mp4", "video/mp4", "mp3", "audio/mpeg", "m4a", "audio/mp4", "dq", "application/octet-stream");

    /**
     * json is the finished response object, its text fields in Base64; tipo, id, the key ids and
     * the raw texto are kept apart so filtering and search need not decode it.
     */
    private record Item(JsonObject json, int tipo, int id, Set<Integer> chaves, String texto) {}

    /**
     * Relative, so it resolves against the working directory: the server has to run from the
     * folder that holds stubs/.
     */
    private final Path data = Paths.get("stubs/server/data");
    /**
     * Kept after loading because vozes, musicas, apps and quoteTemplates are rebuilt from it on
     * each request.
     */
    private final JsonObject dados;
    /**
     * Key objects by id in data set order, which chaves() relies on to group them.
     */
    private final Map<Integer, JsonObject> chaves = new LinkedHashMap<>();
    private final List<Item> items = new ArrayList<>();
    /** The wc_templates/ files: template_<id>.dq per item with a template, quote_<id>.dq per quote layout. */
    private final Map<String, byte[]> templates = new HashMap<>();
    /**
     * Written by the pool threads in handle while a test reads, hence the concurrent map and
     * copy-on-write lists.
     */
    private final Map<String, List<Map<String, String>>> received = new ConcurrentHashMap<>();
    /**
     * Null until start, so stop needs a start first.
     */
    private HttpServer server;
    private ExecutorService executor;

    /**
     * Keys must load before the media, because item() looks up each tag's name in chaves and also
     * fills templates; a tag id missing from the keys fails here.
     */
    public ContentServer() throws IOException {
        dados = JsonParser.parseString(Files.readString(data.resolve("dados.json"))).getAsJsonObject();
        for (JsonElement c : dados.getAsJsonArray("chaves"))
            chaves.put(c.getAsJsonObject().get("id").getAsInt(), c.getAsJsonObject());
        for (JsonElement m : dados.getAsJsonArray("midias"))
            items.add(item(m.getAsJsonObject()));
        for (JsonElement q : dados.getAsJsonArray("quoteTemplates"))
            templates.put("quote_" + q.getAsJsonObject().get("id").getAsInt() + ".dq",
                    archive(Map.of("json", q.getAsJsonObject().get("quotes").toString().getBytes(StandardCharsets.UTF_8))));
    }

    /** Starts on 127.0.0.1 and returns the base URL, "http://127.0.0.1:<port>/". */
    public String start(int port) throws IOException {
        // Bound to loopback only; backlog 0 leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // One context for every path; handle does all the routing.
        server.createContext("/", this::handle);
        // A cached pool, so a slow file download does not hold back the JSON requests made at the
        // same time.
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        // The port is read back from the bound socket, so start(0) reports the port the system
        // actually picked.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        // Stops at once without waiting for exchanges in progress; shutdownNow then interrupts the
        // pool's threads.
        server.stop(0);
        executor.shutdownNow();
    }

    /** The parameters of every request the app made to one endpoint (e.g. "inc_shares_midia2.php"), oldest first. */
    public List<Map<String, String>> received(String endpoint) {
        // A snapshot copy; an endpoint never called gives an empty list.
        return new ArrayList<>(received.getOrDefault(endpoint, List.of()));
    }

    private void handle(HttpExchange ex) throws IOException {
        // The exchange is closed on every path out, exceptions included.
        try (ex) {
            // The decoded path without its leading slash, e.g. "/wc_gifs/a.gif" becomes
            // "wc_gifs/a.gif".
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> p = params(ex);
            if (path.endsWith(".php"))
                received.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>()).add(p);
            // Only the JSON endpoints map to a value; null lets the other routes below try the
            // path.
            JsonElement json = switch (path) {
                case "json_midias_novo8.php" -> feed(p);
                case "json_posts_swipe.php" -> swipe(p);
                case "json_vozes_musicas.php" -> vozesMusicas();
                case "json_chaves_esquerdo_novo.php" -> chaves();
                case "json_pesquisa.php" -> pesquisa(p.getOrDefault("pesquisa", ""));
                case "json_mais_apps_novo.php" -> apps();
                case "json_quote_templates.php" -> quoteTemplates();
                case "get_random_quote.php" -> randomQuote();
                default -> null;
            };
            if (json != null)
                send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
            else if (STATS.contains(path))
                send(ex, 200, "text/plain", "1".getBytes());
            else if (path.equals("audio_texto.php"))
                send(ex, audioTexto(p), "mp3");
            else if (path.startsWith("wc_templates/"))
                send(ex, templates.get(path.substring(13)), "dq");
            else {
                int slash = path.indexOf('/');
                String name = slash < 0 ? "" : path.substring(slash + 1);
                // Served only one level under a listed folder and never a dot file:
                // "wc_gifs/a.gif" passes, "wc_gifs/x/a.gif" and "wc_gifs/.a" do not; slash > 0
                // also rejects a path starting with a slash.
                boolean served = slash > 0 && FOLDERS.contains(path.substring(0, slash)) && !name.contains("/") && !name.startsWith(".");
                // The type comes from the text after the last dot; a name with no dot uses the
                // whole name as extension and so gets application/octet-stream.
                send(ex, served ? bytes(path.substring(0, slash), name) : null, name.substring(name.lastIndexOf('.') + 1));
            }
        }
    }

    /** A page of the feed, of one key (idChave), of the given ids (favoritos, a CSV) or of all; aba "recentes" sorts
     *  newest first, a type tab keeps its types. */
    private JsonObject feed(Map<String, String> p) {
        int page = Integer.parseInt(p.getOrDefault("pag", "0"));
        String aba = p.getOrDefault("aba", "");
        // A general request filters by neither key nor favorites; only such a request can get
        // promotions.
        boolean general = !p.containsKey("idChave") && !p.containsKey("favoritos");
        Stream<Item> list = select(p.get("idChave"), TABS.getOrDefault(aba, Set.of(0, 1, 2, 3, 7, 8, 9, 11, 13)));
        if (p.containsKey("favoritos")) {
            // Ids are compared as strings, e.g. "12,7" keeps items 12 and 7, still in data set
            // order unless aba is "recentes".
            Set<String> ids = new HashSet<>(Arrays.asList(p.get("favoritos").split(",")));
            list = list.filter(i -> ids.contains("" + i.id()));
        }
        if (aba.equals("recentes"))
            list = list.sorted(Comparator.comparingInt(Item::id).reversed());
        JsonArray midias = new JsonArray();
        // Promotions go only on the first page of the general feed, the one place the app shows them.
        if (general && page == 0 && !TABS.containsKey(aba))
            items.stream().filter(i -> i.tipo() == 4).forEach(i -> midias.add(i.json()));
        // Promotions added above are extra: the page still holds up to 10 selected items, e.g.
        // pag=1 gives the 11th to 20th.
        list.skip((long) page * PAGE_SIZE).limit(PAGE_SIZE).forEach(i -> midias.add(i.json()));
        return page(midias);
    }

    /** The next swipe posts after the shown ones (loadedPosts), from the opening post's key (idChave) if given. */
    private JsonObject swipe(Map<String, String> p) {
        // An absent list splits to one empty string, which matches no id, so nothing is excluded.
        Set<String> loaded = new HashSet<>(Arrays.asList(p.getOrDefault("loadedPosts", "").split(",")));
        JsonArray midias = new JsonArray();
        // No page number: the first 6 matching posts in data set order that the app has not
        // reported as shown.
        select(p.get("idChave"), SWIPE_TYPES).filter(i -> !loaded.contains("" + i.id()))
                .limit(SWIPE_PAGE_SIZE).forEach(i -> midias.add(i.json()));
        return page(midias);
    }

    private Stream<Item> select(String idChave, Set<Integer> tipos) {
        // idChave is parsed for each item; null means no key filter.
        return items.stream().filter(i -> tipos.contains(i.tipo()) && (idChave == null || i.chaves().contains(Integer.parseInt(idChave))));
    }

    private static JsonObject page(JsonArray midias) {
        JsonObject o = new JsonObject();
        o.addProperty("primeiro", FIRST_AD);
        o.add("midias", midias);
        return o;
    }

    /** The keys as the rows of AdapterCategorias (ItemCategoria: tipo 0 a group title, 1 a key). */
    private JsonObject chaves() {
        JsonArray list = new JsonArray();
        String grupo = "";
        for (JsonObject c : chaves.values()) {
            if (!grupo.equals(c.get("grupo").getAsString()))
                list.add(chave(0, grupo = c.get("grupo").getAsString(), 0));
            list.add(chave(c.get("id").getAsInt(), c.get("nome").getAsString(), 1));
        }
        return list(list);
    }

    /** The keys whose name holds the search words, then those with an item whose text holds every word. */
    private JsonObject pesquisa(String pesquisa) {
        String q = plain(pesquisa).trim();
        // Names must hold the whole phrase q, item texts each word apart; an empty search splits
        // to one empty word, and contains("") being true, every key is returned.
        List<String> words = Arrays.asList(q.split("\\s+"));
        JsonArray list = new JsonArray();
        chaves.values().stream()
                .filter(c -> plain(c.get("nome").getAsString()).contains(q) || items.stream().anyMatch(i ->
                        i.chaves().contains(c.get("id").getAsInt()) && words.stream().allMatch(plain(i.texto())::contains)))
                .sorted(Comparator.comparing(c -> !plain(c.get("nome").getAsString()).contains(q)))
                .forEach(c -> list.add(chave(c.get("id").getAsInt(), c.get("nome").getAsString(), 1)));
        return list(list);
    }

    private static JsonObject list(JsonArray chaves) {
        JsonObject o = new JsonObject();
        o.add("chaves", chaves);
        return o;
    }

    /**
     * A negative tipo leaves the field out; item tags pass -1 so they carry only id and nome.
     */
    private static JsonObject chave(int id, String nome, int tipo) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("nome", nome);
        if (tipo >= 0)
            o.addProperty("tipo", tipo);
        return o;
    }

    private JsonObject vozesMusicas() {
        JsonObject o = new JsonObject();
        o.add("vozes", encoded("vozes", "nome"));
        o.add("musicas", encoded("musicas", "nome", "descricao"));
        return o;
    }

    private JsonObject apps() {
        JsonObject o = new JsonObject();
        o.add("apps", encoded("apps", "nome", "descricao"));
        return o;
    }

    /** A copy of a list of the data set with the given fields in Base64, as the app's parsers read them. */
    private JsonArray encoded(String list, String... fields) {
        // A deep copy, so the Base64 is applied to a fresh copy on each request and never
        // compounds in dados.
        JsonArray a = dados.getAsJsonArray(list).deepCopy();
        for (JsonElement e : a)
            for (String f : fields)
                e.getAsJsonObject().addProperty(f, b64(e.getAsJsonObject().get(f).getAsString()));
        return a;
    }

    private JsonArray quoteTemplates() {
        JsonArray a = new JsonArray();
        for (JsonElement q : dados.getAsJsonArray("quoteTemplates")) {
            String file = "quote_" + q.getAsJsonObject().get("id").getAsInt() + ".dq";
            JsonObject o = new JsonObject();
            o.addProperty("id", q.getAsJsonObject().get("id").getAsInt());
            o.addProperty("file", file);
            // The same file name the constructor archived under, so the lookup finds it; bytes is
            // the archive's length.
            o.addProperty("bytes", templates.get(file).length);
            a.add(o);
        }
        return a;
    }

    /** One of the own-text items (tipo 9), its highlight, text and author in Base64. */
    private JsonObject randomQuote() {
        List<Item> quotes = items.stream().filter(i -> i.tipo() == 9).collect(Collectors.toList());
        // The fields taken from json are already Base64, encoded once in item().
        JsonObject m = quotes.get(ThreadLocalRandom.current().nextInt(quotes.size())).json();
        JsonObject o = new JsonObject();
        o.add("highlight", m.get("texto_destaque"));
        o.add("quote", m.get("texto_propria"));
        o.add("author", m.get("texto_autor"));
        return o;
    }

    /** The spoken text as the voice's clip, followed by the chosen music's clip (music 1 is none): MP3 frames play in sequence. */
    private byte[] audioTexto(Map<String, String> p) throws IOException {
        try {
            // A missing voz makes parseInt fail, caught below as a 404; musica defaults to 1,
            // which adds no music.
            int voz = Integer.parseInt(p.get("voz")), musica = Integer.parseInt(p.getOrDefault("musica", "1"));
            byte[] fala = bytes("audio_texto", "voz_" + voz + ".mp3");
            byte[] fundo = musica == 1 ? new byte[0] : bytes("audio_texto", "musica_" + musica + ".mp3");
            // Either clip missing from audio_texto answers 404 rather than a partial track.
            if (fala == null || fundo == null)
                return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(fala);
            out.write(fundo);
            return out.toByteArray();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A data set entry in the JSON form that RetornarMidiasJson and ReturnPostsSwipeJson read, every field present. */
    private Item item(JsonObject d) throws IOException {
        int tipo = d.get("tipo").getAsInt(), id = d.get("id").getAsInt();
        JsonObject m = new JsonObject();
        m.addProperty("atu1", 0);
        m.addProperty("tipo", tipo);
        m.addProperty("id", id);
        // texto is sent twice, as texto and texto_share; media file names stay unencoded.
        m.addProperty("texto", b64(str(d, "texto")));
        m.addProperty("texto_share", b64(str(d, "texto")));
        for (String f : List.of("texto_propria", "texto_destaque", "texto_autor"))
            m.addProperty(f, b64(str(d, f)));
        for (String f : List.of("img", "video", "audio", "gif", "link", "pkg_app_promo"))
            m.addProperty(f, str(d, f));
        // The list rows take lar/alt as pixel sizes: the image's own, else MATCH_PARENT x WRAP_CONTENT.
        BufferedImage image = str(d, "img").isEmpty() ? null : ImageIO.read(data.resolve("wc_imagens").resolve(str(d, "img")).toFile());
        m.addProperty("lar", image == null ? -1 : image.getWidth());
        m.addProperty("alt", image == null ? -2 : image.getHeight());
        m.addProperty("dur_video", num(d, "dur_video"));
        m.addProperty("bytes_video", size("wc_videos", str(d, "video")));
        m.addProperty("bytes_audio", size("wc_audios", str(d, "audio")));
        // tipo 7 GIFs live in wc_gifs, every other GIF in wc_gifs_gifs.
        m.addProperty("bytes_gif", size(tipo == 7 ? "wc_gifs" : "wc_gifs_gifs", str(d, "gif")));
        for (String f : List.of("is_template_preview_video", "is_media_template", "is_template_gif", "qtd_exib_promo",
                "apartir_acessos_promo", "share_promo", "share_so_whats_promo", "exibir_uma_vez_acesso"))
            m.addProperty(f, num(d, f));
        // Items of tipo 13 or marked as media templates get an archive, e.g. id 5 gives
        // "template_5.dq", stored in templates so its wc_templates/ URL can serve it.
        String template = tipo == 13 || num(d, "is_media_template") == 1 ? "template_" + id + ".dq" : "";
        if (!template.isEmpty())
            templates.put(template, templateArchive(d));
        m.addProperty("template", template);
        m.addProperty("bytes_template", template.isEmpty() ? 0 : templates.get(template).length);
        JsonArray tags = new JsonArray();
        Set<Integer> ids = new HashSet<>();
        for (JsonElement c : d.getAsJsonArray("chaves")) {
            ids.add(c.getAsInt());
            tags.add(chave(c.getAsInt(), chaves.get(c.getAsInt()).get("nome").getAsString(), -1));
        }
        m.add("chaves", tags);
        // The raw text, not Base64, so pesquisa can match words in it.
        return new Item(m, tipo, id, ids, str(d, "texto"));
    }

    /**
     * A template project as StoryViewUtils loads it: the item's image as background, a photo slot
     * (which cuts the person out of a picked photo when the id ends in 3), a GIF or video
     * object for animated templates, and a text with a %nome% token to fill in.
     */
    private byte[] templateArchive(JsonObject d) throws IOException {
        // The story is laid out on a 540x960 canvas; each object's file names a tar entry added
        // alongside it.
        boolean gif = num(d, "is_template_gif") == 1, video = num(d, "is_template_preview_video") == 1;
        Map<String, byte[]> entries = new LinkedHashMap<>();
        JsonArray objects = new JsonArray();
        objects.add(storyObject("background", "Image", 0, 0, 540, 960, "fundo", "Nothing"));
        entries.put("fundo", bytes("wc_imagens", str(d, "img")));
        JsonObject foto = storyObject("foto", "Image", 70, 100, 400, 400, "foto", "OnlyContent");
        foto.addProperty("editable", true);
        foto.addProperty("allowVideo", true);
        foto.addProperty("allowGif", true);
        // Id 13 or 23 turns background removal on, id 12 leaves it off.
        foto.addProperty("removeBackground", num(d, "id") % 10 == 3);
        objects.add(foto);
        // The slot opens holding rosa.png from wc_imagens.
        entries.put("foto", bytes("wc_imagens", "rosa.png"));
        if (gif || video) {
            objects.add(storyObject("animacao", gif ? "Gif" : "Video", 170, 520, 200, 200, "animacao", "Everything"));
            entries.put("animacao", gif ? bytes("wc_gifs_gifs", "anim1.gif") : bytes("wc_videos", "video1.mp4"));
        }
        JsonObject text = new JsonObject();
        text.addProperty("text", str(d, "texto") + "\n%nome%");
        text.addProperty("fontSize", 40);
        // 0xFFFFFFFF is the Java int -1, so the JSON holds -1.
        text.addProperty("textColor", 0xFFFFFFFF);
        text.addProperty("textAlign", "ALIGN_TEXT_CENTER");
        text.addProperty("verticalTextAlign", "VERTICAL_ALIGN_TEXT_CENTER");
        JsonObject texto = storyObject("texto", "Text", 40, 740, 460, 180, "", "Everything");
        // The text settings go in as a JSON string nested inside the object, not as a JSON object.
        texto.addProperty("text", text.toString());
        objects.add(texto);
        JsonObject story = new JsonObject();
        story.addProperty("version", 5);
        story.addProperty("width", 540);
        story.addProperty("height", 960);
        // Animated templates get a 1000 duration, still ones 0.
        story.addProperty("duration", gif || video ? 1000 : 0);
        story.addProperty("maxTime", 15000);
        story.addProperty("minTime", 0);
        story.add("objects", objects);
        entries.put("json", story.toString().getBytes(StandardCharsets.UTF_8));
        return archive(entries);
    }

    private static JsonObject storyObject(String id, String type, int x, int y, int w, int h, String file, String editMode) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("type", type);
        o.addProperty("x", x);
        o.addProperty("y", y);
        o.addProperty("width", w);
        o.addProperty("height", h);
        o.addProperty("rotation", 0);
        o.addProperty("opacity", 1.0);
        o.addProperty("frameBackgroundColor", 0);
        o.addProperty("viewTransformation", "CENTER_CROP");
        o.addProperty("viewOptions", "{\"x\":0,\"y\":0,\"scale\":1,\"rotation\":0}");
        o.addProperty("file", file);
        // The text object has no file, so it gets "None" instead of "ZIP".
        o.addProperty("fileStorage", file.isEmpty() ? "None" : "ZIP");
        o.addProperty("maskFile", "");
        o.addProperty("maskFileStorage", "None");
        o.addProperty("ObjectEditMode", editMode);
        return o;
    }

    /** The .dq container that TarHelper reads: a plain tar whose entries are each AES/CBC encrypted with its key. */
    private static byte[] archive(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The tar is closed at the end of this block, which writes its end blocks before
        // toByteArray reads the buffer.
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(out, "UTF-8")) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                byte[] enc;
                try {
                    Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    byte[] key = "YOUR_AES_KEY_16B".getBytes();
                    // The key bytes also serve as the IV, so decrypting an entry needs only that
                    // one value.
                    c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
                    // PKCS5 padding rounds up to the next multiple of 16, e.g. 100 bytes become
                    // 112 and 16 become 32.
                    enc = c.doFinal(e.getValue());
                } catch (Exception x) {
                    throw new IOException(x);
                }
                TarArchiveEntry entry = new TarArchiveEntry(e.getKey());
                // The size must be set before putArchiveEntry, since it goes into the entry's
                // header.
                entry.setSize(enc.length);
                tar.putArchiveEntry(entry);
                tar.write(enc);
                tar.closeArchiveEntry();
            }
        }
        return out.toByteArray();
    }

    private byte[] bytes(String folder, String name) throws IOException {
        Path f = data.resolve(folder).resolve(name);
        // A missing file or a folder gives null, which send turns into a 404.
        return Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
    }

    /** The size of a media file, 0 for none or for one the server lacks (its URL answers 404). */
    private long size(String folder, String name) throws IOException {
        Path f = data.resolve(folder).resolve(name);
        return Files.isRegularFile(f) ? Files.size(f) : 0;
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // Query and body are merged, the body last, so a name in both keeps the body's value, e.g.
        // query pag=1 with body pag=2&aba=gifs gives pag=2 and aba=gifs.
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            // Pairs without '=' or with an empty name are dropped; each part is decoded after
            // splitting, so an encoded & or = stays inside its value.
            if (eq > 0)
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    private static void send(HttpExchange ex, byte[] body, String extension) throws IOException {
        if (body == null)
            send(ex, 404, "text/plain", "not found".getBytes());
        else
            send(ex, 200, TYPES.getOrDefault(extension, "application/octet-stream"), body);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A zero-length body, e.g. an empty data file, makes HttpServer use chunked encoding,
        // which closing the exchange in handle ends.
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private static String str(JsonObject o, String key) {
        // Absent fields read as empty; a number is returned as its text.
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static int num(JsonObject o, String key) {
        // Absent fields read as 0.
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }

    private static String b64(String s) {
        // UTF-8 bytes in standard Base64 with padding, e.g. "oi" becomes "b2k=".
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    /** Lower case without accents, so "aniversario" finds "aniversário". */
    private static String plain(String s) {
        // NFD splits each accented letter into its base letter and a combining mark, and \p{M}
        // then strips the marks.
        return Normalizer.normalize(s.toLowerCase(), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /** Starts the server on the port given as first argument (else a free one) and prints its base URL. */
    public static void main(String[] args) throws IOException {
        // Runs until the process is killed; nothing here calls stop.
        System.out.println(new ContentServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }
}
