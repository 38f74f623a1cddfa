/*
 * Async HTTP handler that downloads a template into a file and reports cancel, failure and success
 * as analytics events tagged with the template id. On failure it dismisses the dialog on the
 * activity's UI thread. On success it hands off to a background task that opens the editor from
 * the main thread, and the success event is logged right after that hand-off.
 */
package mensagens.amor.carinho;

import android.app.Activity;
import android.app.Dialog;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;

class Utilidades$16 extends FileAsyncHttpResponseHandler {
	int id;
	File savedFile;
	boolean flag;
	Dialog dialog;
	Activity activity;
	 Utilidades$16(File file,int id,File savedFile,boolean flag,Dialog dialog,Activity activity)
	 {
		 super(file);
		 this.id = id;
		 this.savedFile = savedFile;
		 this.flag = flag;
		 this.dialog = dialog;
		 this.activity = activity;
	 }

    @Override
    public void onCancel() {
        Analytics.trackEvent("download", "template", "cancelado", id);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
        Analytics.trackEvent("download", "template", "erro", id);

        activity.runOnUiThread(() -> Utilidades.dismissSafely(dialog));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, File outputFile) {

		ApplicationExecutors executors = new ApplicationExecutors();

		// The editor is opened with savedFile from the constructor, not with the outputFile passed
		// to this method.
		executors.getBackgroundExecutor().execute(new Utilidades$16$1(this,executors));
        Analytics.trackEvent("download", "template", "concluido", id);

    }

}
