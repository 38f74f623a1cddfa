/*
 * Main-thread task that calls Utilidades.requestStoragePermission on the owning activity with
 * request code 0.
 */
package mensagens.amor.carinho;

class Utilidades$11$1$1 implements Runnable {
	Utilidades$11$1 parent;
	 Utilidades$11$1$1(Utilidades$11$1 parent)
	 {
		 this.parent = parent;
	 }

    @Override
    public void run() {
        Utilidades.requestStoragePermission(parent.owner.activity, 0);
    }
}
