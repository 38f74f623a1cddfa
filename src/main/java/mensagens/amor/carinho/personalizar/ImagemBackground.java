/*
 * Describes one background choice: the drawable resource, where its text block goes, and the text
 * colour Background uses for words not marked with <r>.
 */
package mensagens.amor.carinho.personalizar;

public class ImagemBackground{
    private final int color;
    private final int resId;
    BlocoTexto textBlock;

    public ImagemBackground(int resId, BlocoTexto textBlock, int color) {
        this.resId = resId;
        this.textBlock = textBlock;
        this.color = color;
    }

    public BlocoTexto getTextBlock() {
        return this.textBlock;
    }

    public int getColor() {
        return this.color;
    }

    public int getResId() {
        return this.resId;
    }
}
