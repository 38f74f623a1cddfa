/*
 * Extends the quote layout with text styling: size, horizontal and vertical alignment, font, bold,
 * italic and underline flags, border, shadow offsets and radius, line count, spacing and fit
 * behaviour. The styling fields are serialized with the base layout. The text itself, its Text
 * object and its background colour are transient, so Gson skips them by default and they are
 * rebuilt or set after loading.
 */
package mensagens.amor.carinho.quotetemplates.Objects;

import com.example.application.media.text.GenerateText;
import com.example.application.media.text.Text;

import mensagens.amor.carinho.tempatescommons.Objects.BackgroundColor;

public class TextQuote extends MediaQuote {
    public enum TextAlignmentHorizontal{
        left, center, right, justified
    }
    public enum TextAlignmentVertical{
        top, bottom, center
    }

    /**
     * It starts empty and is not part of the saved JSON, so the content must be set again after
     * deserializing.
     */
    transient public String text = "";
    transient public Text textObject = new Text();
    // Opaque black (0xFF000000)
    transient public BackgroundColor backgroundColorText = new BackgroundColor(-16777216);

    /**
     * This is the font size, taken from the textSize argument, and is separate from the inherited
     * width and height.
     */
    public float size = 100;
    /**
     * These defaults apply only if Gson builds the object without calling this constructor; the
     * constructor overwrites every styling field.
     */
    public GenerateText.AlignText textAlignment = GenerateText.AlignText.ALIGN_TEXT_LEFT;
    public GenerateText.AlignTextVertical textAlignmentVertical = GenerateText.AlignTextVertical.VERTICAL_ALIGN_TEXT_TOP;
    public String font = "";
    public boolean bold = false;
    public boolean italic = false;
    public boolean underline = false;
    public float borderSize = 0;
    public int shadowRadius = 0;
    public int shadowX = 0;
    public int shadowY = 0;
    public boolean resizeToFit = true;
    public int lines = 0;
    public float lineSpacing = 0;

    public TextQuote(String id, RelativePositionX relativePositionX, RelativePositionY relativePositionY, RelativeSize relativeSizeWidth, RelativeSize relativeSizeHeight, int rotation, GenerateText.AlignText textAlignment, GenerateText.AlignTextVertical textAlignmentVertical, String font, boolean bold, boolean italic, boolean underline, float borderSize, int shadowRadius, int shadowX, int shadowY, boolean resizeToFit, int lines, float lineSpacing, float textSize) {
        super(id, relativePositionX, relativePositionY, relativeSizeWidth, relativeSizeHeight, rotation);
        // Without this, the inherited "MediaQuote" tag would remain, and both serializers would
        // treat the object as a plain MediaQuote and drop the text styling fields.
        this.type = "TextQuote";
        this.textAlignment = textAlignment;
        this.textAlignmentVertical = textAlignmentVertical;
        this.font = font;
        this.bold = bold;
        this.italic = italic;
        this.underline = underline;
        this.borderSize = borderSize;
        this.shadowRadius = shadowRadius;
        this.shadowX = shadowX;
        this.shadowY = shadowY;
        this.resizeToFit = resizeToFit;
        this.lines = lines;
        this.lineSpacing = lineSpacing;
        this.size = textSize;
    }
}
