/*
 * Main-thread task that shows a short Toasty message with the video-download success string once
 * the background media save has finished.
 */
package mensagens.amor.carinho;

import android.widget.Toast;

import es.dmoral.toasty.Toasty;

class Utilidades$10$1$2$1 implements Runnable {
	 Utilidades$10$1$2 parent;
	 Utilidades$10$1$2$1(Utilidades$10$1$2 parent)
	 {
		 this.parent = parent;
	 }

    @Override
    public void run() {
        Toasty.normal(Utilidades.getContext(), R.string.app_downloadVideowithsucess, Toast.LENGTH_SHORT).show();
    }
}
