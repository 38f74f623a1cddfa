/*
 * Declares no members, fields or behaviour.
 */
package mensagens.amor.carinho.tempatescommons.Compatibility;

public class Consts {
}
