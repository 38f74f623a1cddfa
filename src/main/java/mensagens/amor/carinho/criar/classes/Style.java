/*
 * Groups the three text settings, phrase, quote and author, that together make one style.
 */
package mensagens.amor.carinho.criar.classes;

public class Style {
    public TextCreate phrase;
    public TextCreate quote;
    public TextCreate author;

}
