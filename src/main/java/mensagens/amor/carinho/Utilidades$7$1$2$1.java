/*
 * Shows the short video-saved toast with the application context; Utilidades$7$1$2 posts it to the
 * main-thread executor once a video save finishes.
 */
package mensagens.amor.carinho;

import android.widget.Toast;

import es.dmoral.toasty.Toasty;

class Utilidades$7$1$2$1 implements Runnable {
    final Utilidades$7$1$2 outer;

    Utilidades$7$1$2$1(Utilidades$7$1$2 outer) {
        this.outer = outer;
    }

    public void run() {
        Toasty.normal(Utilidades.getContext(), R.string.video_salvo, Toast.LENGTH_SHORT).show();
    }
}
