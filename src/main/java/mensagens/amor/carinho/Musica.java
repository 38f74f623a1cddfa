package mensagens.amor.carinho;

/**
 * A background music the server can mix under a spoken text; id 1 is "no music".
 */
public class Musica {
    private final int id;
    private final String nome;
    private final String descricao;

    public Musica(int id, String nome, String descricao) {
        this.id = id;
        this.nome = nome;
        this.descricao = descricao;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return nome;
    }
}
