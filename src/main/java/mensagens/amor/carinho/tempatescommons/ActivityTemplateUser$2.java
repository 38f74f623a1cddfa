/*
 * Banner-dialog callback for the register flow's gif export. After the banner loads, a background
 * task creates a temp .gif in the app's temp dir and starts the story view's gif render with
 * ActivityTemplateUser$2$1. exportedFilePath is not written here; it is carried through to the
 * registration screen.
 */
package mensagens.amor.carinho.tempatescommons;

import android.widget.ProgressBar;

import java.io.File;
import java.io.IOException;

import mensagens.amor.carinho.Anuncios;
import mensagens.amor.carinho.ApplicationExecutors;
import mensagens.amor.carinho.R;
import mensagens.amor.carinho.Utilidades;

class ActivityTemplateUser$2
implements Anuncios.OnBannerResult
{
	final ActivityTemplateUser activity;
	final File exportedFilePath;

	ActivityTemplateUser$2(ActivityTemplateUser activity, File exportedFilePath) {
		this.activity = activity;
		this.exportedFilePath = exportedFilePath;
	}

	private void exportGif(File exportedFilePath)
	{
		try {
			File dir = Utilidades.getTempDir(activity);
			// mkdir's result is ignored, so an already present temp dir is accepted.
			dir.mkdir();
			File tempGif = File.createTempFile("temp", ".gif", dir);
			ProgressBar pb = (ProgressBar) ActivityTemplateUser.getProgressDialog(activity).findViewById(R.id.progress);
			ActivityTemplateUser.getStoryView(activity).saveGif(tempGif, new ActivityTemplateUser$2$1(this, pb, exportedFilePath, tempGif));
		}
		catch (IOException ioexception) {
			// A file-creation failure surfaces as an unchecked exception on the background
			// executor, and no render is started.
			throw new RuntimeException(ioexception);
		}
	}

	@Override
	public void onLoaded()
	{
		new ApplicationExecutors().getBackgroundExecutor().execute(() -> exportGif(exportedFilePath));
	}
}
