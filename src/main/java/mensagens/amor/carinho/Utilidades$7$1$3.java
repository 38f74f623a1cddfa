/*
 * Share-chooser callback for video shares; its onShareSelected takes no action.
 */
package mensagens.amor.carinho;

class Utilidades$7$1$3 implements Utilidades.OnShareSelected {
    final Utilidades$7$1 outer;

    public void onShareSelected() {
    }

    Utilidades$7$1$3(Utilidades$7$1 outer) {
        this.outer = outer;
    }
}
