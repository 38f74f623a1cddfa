/*
 * Share-selection callback passed to Utilidades.shareWithListener for videos; its onShareSelected
 * does nothing.
 */
package mensagens.amor.carinho;

class Utilidades$10$1$3 implements Utilidades.OnShareSelected {
    Utilidades$10$1 parent;
    Utilidades$10$1$3(Utilidades$10$1 parent)
    {
        this.parent = parent;
    }
    @Override
    public void onShareSelected(){

    }
}
