/*
 * Holds one feed entry as setters fill it, and builds full addresses by putting the base URLs from
 * Confs in front of the stored relative file names. Besides the data, it keeps links to the list
 * row that shows it (view holders, layout manager), so carregarGif can later draw into that row.
 * Those links are transient, so they are dropped when the object is serialized for another screen.
 * On the far side carregarGif finds no holder and does nothing.
 */
package mensagens.amor.carinho;

import android.content.Context;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One media item of the feed (fields of json_midias_novo8.php). File names are relative to the
 * server's media folders. Serializable for the swipe screen's "media" extra, so the list's view
 * references are transient.
 */
public class Midia implements Serializable {
    private int id;
    private int tipo;
    /**
     * String fields start empty rather than null, so temImagem and podeAbrir can call isEmpty and
     * the URL getters can concatenate without a null check, provided no setter is given null.
     */
    private String texto = "";
    private String textoShare = "";
    private String img = "";
    private String video = "";
    private String audio = "";
    private String gif = "";
    private float largura;
    private float altura;
    private int durVideo;
    private long bytesVideo;
    private long bytesAudio;
    private long bytesGif;
    private long bytesTemplate;
    private String link = "";
    private boolean sharePromo;
    private boolean shareSoWhatsPromo;
    /**
     * Starts as an empty list; setChaves swaps in the caller's list as is rather than copying it.
     */
    private ArrayList<ItemCategoria> chaves = new ArrayList<>();
    private String textoPropria = "";
    private String textoDestaque = "";
    private String textoAutor = "";
    private String template = "";
    private boolean templatePreviewVideo;
    private boolean mediaTemplate;
    private boolean templateGif;
    /**
     * Class objects are Serializable, so this field survives serialization along with the data,
     * unlike the transient view links below.
     */
    private Class<?> classeActivity;

    /**
     * Transient: after deserialization these are null, which carregarGif's null check relies on.
     */
    private transient ViewHolderMidiaGif viewHolderGif;
    private transient ViewHolderMidiaVideo viewHolderVideo;
    private transient ViewHolderMidiaAudio viewHolderAudio;
    private transient StaggeredGridLayoutManager layoutManager;
    /**
     * Not transient, so the position is kept when the object is serialized even though the view
     * links are lost.
     */
    private int posicao;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTipo() {
        return tipo;
    }

    public void setType(int tipo) {
        this.tipo = tipo;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    /** The text that goes with a share (texto_share). */
    public String getLegenda() {
        return textoShare;
    }

    public void setTextoShare(String textoShare) {
        this.textoShare = textoShare;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setGif(String gif) {
        this.gif = gif;
    }

    public String getUrlImagem() {
        // Plain concatenation: with img empty this returns just the base address, so temImagem is
        // what tells whether a picture really exists.
        return Confs.wcImagesUrl + img;
    }

    public boolean temImagem() {
        return !img.isEmpty();
    }

    public String getVideoUrl() {
        return Confs.getVideosUrl() + video;
    }

    public String getUrlAudio() {
        return Confs.getAudiosUrl() + audio;
    }

    /** Type 7: the "gif" is an mp4 loop. */
    public String getUrlGif() {
        // The same gif name also feeds getGifUrl; only the base folder differs, so calling the
        // wrong getter yields the other format's address.
        return Confs.getGifsUrl() + gif;
    }

    /** Type 8: a real .gif file. */
    public String getGifUrl() {
        return Confs.getGifsGifsUrl() + gif;
    }

    public void setSize(float largura, float altura) {
        this.largura = largura;
        this.altura = altura;
    }

    public float getLargura() {
        return largura;
    }

    public float getAltura() {
        return altura;
    }

    public void setDurVideo(int durVideo) {
        this.durVideo = durVideo;
    }

    /** Seconds. */
    public int getDuracao() {
        return durVideo;
    }

    /** Audios carry their length in the same dur_video field. */
    public int getDuracaoAudio() {
        return durVideo;
    }

    public void setBytesVideo(long bytesVideo) {
        this.bytesVideo = bytesVideo;
    }

    public void setBytesAudio(long bytesAudio) {
        this.bytesAudio = bytesAudio;
    }

    public void setBytesGif(long bytesGif) {
        this.bytesGif = bytesGif;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setSharePromo(boolean sharePromo) {
        this.sharePromo = sharePromo;
    }

    public boolean isPromovido() {
        return sharePromo;
    }

    public void setShareSoWhatsPromo(boolean shareSoWhatsPromo) {
        this.shareSoWhatsPromo = shareSoWhatsPromo;
    }

    /** A promotion shared on WhatsApp only hides the general share button. */
    public boolean ocultarCompartilhamento() {
        return shareSoWhatsPromo;
    }

    public ArrayList<ItemCategoria> getChaves() {
        return chaves;
    }

    public void setChaves(ArrayList<ItemCategoria> chaves) {
        this.chaves = chaves;
    }

    /** Highlight line (texto_destaque). */
    public String getTitulo() {
        return textoDestaque;
    }

    public void setTextoDestaque(String textoDestaque) {
        this.textoDestaque = textoDestaque;
    }

    /** The own text (texto_propria). */
    public String getSubtitulo() {
        return textoPropria;
    }

    public void setTextoPropria(String textoPropria) {
        this.textoPropria = textoPropria;
    }

    /** Author line (texto_autor). */
    public String getRodape() {
        return textoAutor;
    }

    public void setTextoAutor(String textoAutor) {
        this.textoAutor = textoAutor;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    /** Relative to Confs.getTemplatesUrl(). */
    public String getTemplateUrl() {
        // Returns the stored name as is, with no base prefixed, unlike the other URL getters.
        return template;
    }

    public void setBytesTemplate(long bytesTemplate) {
        this.bytesTemplate = bytesTemplate;
    }

    /**
     * Reports only the template byte count, not the video, audio or gif byte counts.
     */
    public long getFileSize() {
        return bytesTemplate;
    }

    public void setTemplatePreviewVideo(boolean templatePreviewVideo) {
        this.templatePreviewVideo = templatePreviewVideo;
    }

    /**
     * Reflects the templatePreviewVideo flag, not whether a video file name was set.
     */
    public boolean isVideo() {
        return templatePreviewVideo;
    }

    public void setMediaTemplate(boolean mediaTemplate) {
        this.mediaTemplate = mediaTemplate;
    }

    /** A media that opens in the template editor. */
    public boolean podeAbrir() {
        // Needs both the flag and a template name: mediaTemplate true with template "" gives
        // false, and a template name with the flag false also gives false.
        return mediaTemplate && !template.isEmpty();
    }

    public void setTemplateGif(boolean templateGif) {
        this.templateGif = templateGif;
    }

    /**
     * Reads the templateGif flag only; it does not depend on the gif name field.
     */
    public boolean isGif() {
        return templateGif;
    }

    public void setActivityClass(Class<?> classeActivity) {
        this.classeActivity = classeActivity;
    }

    public Class<?> getClasseActivity() {
        return classeActivity;
    }

    /** Reports a share of this media to the server's stats. */
    public void registerShare(Context context, int tipoShare) {
        // Sends this item's id with the caller's share type, tagged as a Midia share, with the
        // last flag false.
        Utilidades.sendShareStats(context, id, tipoShare, Utilidades.TipoShare.Midia, false);
    }

    public void setViewHolderGif(ViewHolderMidiaGif viewHolderGif) {
        this.viewHolderGif = viewHolderGif;
    }

    public void setViewHolderVideo(ViewHolderMidiaVideo viewHolderVideo) {
        this.viewHolderVideo = viewHolderVideo;
    }

    public void setViewHolderAudio(ViewHolderMidiaAudio viewHolderAudio) {
        this.viewHolderAudio = viewHolderAudio;
    }

    public void setPosicao(int posicao) {
        this.posicao = posicao;
    }

    public void setLayoutManager(StaggeredGridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Shows the gif row's picture: without an image of its own, a frame of the gif's video.
     */
    public void carregarGif() {
        // Both checks must pass: with no holder attached, or when the item has an image of its
        // own, nothing loads. Glide.with(view) ties the request to that view's lifecycle.
        if (viewHolderGif != null && !temImagem())
            Glide.with(viewHolderGif.gif).load(getUrlGif()).into(viewHolderGif.gif);
    }
}
