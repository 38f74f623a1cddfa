package mensagens.amor.carinho.personalizar;

/**
 * Where a text block sits on a background, in percent of the bitmap's width and height.
 */
public class RectBloco {
    final float x;
    final float y;
    final float width;
    final float height;

    public RectBloco(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
