/*
 * Holds one relative dimension as a reference id and a float value.
 */
package mensagens.amor.carinho.quotetemplates.Objects;

public class RelativeSize {
    public String id;
    public float value;

    public RelativeSize(String id, float value){
        this.id = id;
        this.value = value;
    }
}
