/*
 * Share-selection callback passed to Utilidades.shareWithListener for GIFs; its onShareSelected
 * does nothing.
 */
package mensagens.amor.carinho;

class Utilidades$11$1$3 implements Utilidades.OnShareSelected {
 Utilidades$11$1 parent;
    Utilidades$11$1$3(Utilidades$11$1 parent)
    {
        this.parent = parent;
    }
    @Override
    public void onShareSelected(){

    }
}
