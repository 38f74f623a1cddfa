/*
 * Share-chooser callback for image shares; its onShareSelected does nothing.
 */
package mensagens.amor.carinho;

class Utilidades$4$2 implements Utilidades.OnShareSelected {
    final Utilidades$4 outer;

    public void onShareSelected() {
    }

    Utilidades$4$2(Utilidades$4 outer) {
        this.outer = outer;
    }
}
