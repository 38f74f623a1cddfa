/*
 * Share-chooser callback for audio shares; its onShareSelected takes no action.
 */
package mensagens.amor.carinho;

class Utilidades$8$1$1 implements Utilidades.OnShareSelected {
    final Utilidades$8$1 outer;

    public void onShareSelected() {
    }

    Utilidades$8$1$1(Utilidades$8$1 outer) {
        this.outer = outer;
    }
}
