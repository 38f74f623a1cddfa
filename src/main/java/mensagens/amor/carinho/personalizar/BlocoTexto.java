package mensagens.amor.carinho.personalizar;

/**
 * The text block of a background: its rectangle, text size in percent of the bitmap height, and
 * alignments (horizontal 1 left, 2 centre, 3 right, 4 justified; vertical 1 top, 2 centre,
 * 3 bottom), as Background.drawText reads them.
 */
public class BlocoTexto {
    private final RectBloco rect;
    private final float textSize;
    private final int alignHorizontal;
    private final int alignVertical;

    public BlocoTexto(RectBloco rect, float textSize, int alignHorizontal, int alignVertical) {
        this.rect = rect;
        this.textSize = textSize;
        this.alignHorizontal = alignHorizontal;
        this.alignVertical = alignVertical;
    }

    public RectBloco getRect() {
        return rect;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getAlignHorizontal() {
        return alignHorizontal;
    }

    public int getAlignVertical() {
        return alignVertical;
    }
}
