/*
 * Holds the layout data shared by every quote element on a template: an id, relative X and Y
 * positions, relative width and height, and a rotation. The public fields are serialized, while
 * the transient fields hold the absolute box, which Gson skips by default.
 */
package mensagens.amor.carinho.quotetemplates.Objects;

public class MediaQuote {
    /**
     * The serializers read this tag to pick the concrete class, and subclasses overwrite it in
     * their constructors.
     */
    public String type = "MediaQuote";
    /**
     * Set and read outside this class, not by any code shown here.
     */
    transient public boolean setuped = false;
    transient public float x = 0;
    transient public float y = 0;
    transient public float width = 0;
    transient public float height = 0;

    public String id;
    public RelativePositionX relativePositionX;
    public RelativePositionY relativePositionY;
    public RelativeSize  relativeSizeWidth;
    public RelativeSize  relativeSizeHeight;
    public float rotation;

    public MediaQuote(String id, RelativePositionX relativePositionX, RelativePositionY relativePositionY, RelativeSize relativeSizeWidth, RelativeSize relativeSizeHeight, int rotation) {
        this.id = id;
        this.relativePositionX = relativePositionX;
        this.relativePositionY = relativePositionY;
        this.relativeSizeWidth = relativeSizeWidth;
        this.relativeSizeHeight = relativeSizeHeight;
        // The rotation parameter is an int, but it is stored widened to float.
        this.rotation = rotation;
    }
}
