/*
 * Mutable holder of one text block's layout and look: offsets, size, margins, alignment, anchor
 * position, line spacing, bold and shadow flags, and font file, each with a default. Margins and
 * line spacing start at -1 rather than 0.
 */
package mensagens.amor.carinho.criar.classes;

public class TextCreate
{
    public float offsetX = 0, offsetY = 0;
    public float width = 0, height = 0;
    public float marginLeft = -1, marginTop = -1;


    public TextAlignment alignment = TextAlignment.left;
    public RelativePosition relativePosition = RelativePosition.canvas;
    public float lineSpacing = -1;
    public boolean bold = false;

    public boolean shadowed = false;


    public String fontFile = "ComicRelief.ttf";

    public enum TextAlignment
    {
        left,
        center,
        right,
        justified
    }


    public enum RelativePosition
    {
        canvas,
        quote,
        author,
        highlight
    }
}
