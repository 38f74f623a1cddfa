package mensagens.amor.carinho;

/**
 * A voice the server can speak a text with.
 */
public class Voz {
    private final int id;
    private final String nome;
    private final int sexo;

    public Voz(int id, String nome, int sexo) {
        this.id = id;
        this.nome = nome;
        this.sexo = sexo;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return nome;
    }
}
