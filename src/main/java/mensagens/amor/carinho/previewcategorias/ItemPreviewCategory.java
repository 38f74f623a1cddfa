package mensagens.amor.carinho.previewcategorias;

/**
 * A category tile: the key that says which category it opens, and the title shown.
 */
public class ItemPreviewCategory {
    private final String key;
    private final String title;

    public ItemPreviewCategory(String key, String title) {
        this.key = key;
        this.title = title;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }
}
