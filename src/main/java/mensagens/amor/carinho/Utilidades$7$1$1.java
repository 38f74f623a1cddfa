/*
 * Asks for storage permission with request code 0 on the activity held by Utilidades$7;
 * Utilidades$7$1 posts it to the main thread.
 */
package mensagens.amor.carinho;

class Utilidades$7$1$1 implements Runnable {
    final Utilidades$7$1 outer;

    Utilidades$7$1$1(Utilidades$7$1 outer) {
        this.outer = outer;
    }

    public void run() {
        Utilidades.requestStoragePermission(outer.outer.activity, 0);
    }
}
