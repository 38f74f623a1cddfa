package mensagens.amor.carinho;

/**
 * The template list: the feed's templates tab, in grid cells.
 */
public class FragmentTemplates extends FragmentMidias {

    public FragmentTemplates() {
        setArguments(argumentos("aba", "templates", "templates"));
    }
}
