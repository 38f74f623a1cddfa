/*
 * Share-selection callback passed to Utilidades.shareWithListener for images; its onShareSelected
 * does nothing.
 */
package mensagens.amor.carinho;

class Utilidades$3$1$2 implements Utilidades.OnShareSelected {
 Utilidades$3$1 parent;
    Utilidades$3$1$2(Utilidades$3$1 parent)
    {
        this.parent = parent;
    }
    @Override
    public void onShareSelected(){

    }
}
