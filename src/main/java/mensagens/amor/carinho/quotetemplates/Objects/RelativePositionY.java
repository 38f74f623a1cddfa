/*
 * Describes where a quote sits vertically: a reference id, one of four placement modes, and a
 * numeric value.
 */
package mensagens.amor.carinho.quotetemplates.Objects;

public class RelativePositionY {
    public enum RelativeTypeY {
        TopOf,
        BottomOf,
        FromTop,
        FromBottom
    }

    /**
     * This id is stored as given; nothing in this class resolves or checks it.
     */
    public String id;
    public RelativeTypeY relativeTypeY;
    public float value;

    public RelativePositionY(String id, RelativeTypeY relativeTypeY, float value){
        this.id = id;
        this.relativeTypeY = relativeTypeY;
        this.value = value;
    }
}
