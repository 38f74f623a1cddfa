/*
 * Describes where a quote sits horizontally: a reference id, one of four placement modes, and a
 * numeric value.
 */
package mensagens.amor.carinho.quotetemplates.Objects;

public class RelativePositionX {
    public enum RelativeTypeX {
        LeftOf,
        RightOf,
        FromLeft,
        FromRight
    }

    /**
     * This id is stored as given; nothing in this class resolves or checks it.
     */
    public String id;
    public RelativeTypeX relativeTypeX;
    public float value;

    public RelativePositionX(String id, RelativeTypeX relativeTypeX, float value){
        this.id = id;
        this.relativeTypeX = relativeTypeX;
        this.value = value;
    }
}
