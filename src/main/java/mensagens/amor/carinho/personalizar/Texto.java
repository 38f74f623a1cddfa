/*
 * Declares an empty public class with no fields or methods.
 */
package mensagens.amor.carinho.personalizar;

public class Texto {
}
