/*
 * Share-selection callback with no state and an empty onShareSelected.
 */
package mensagens.amor.carinho;

class Utilidades$6 implements Utilidades.OnShareSelected {
    public void onShareSelected() {
    }

    Utilidades$6() {
    }
}
