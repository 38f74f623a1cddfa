/*
 * Video counterpart of ActivityTemplateUser$2. Once the banner loads, a background task creates a
 * temp .mp4 in the app's temp dir and starts the story view's video render with
 * ActivityTemplateUser$3$1. exportedFilePath is passed along for the registration screen.
 */
package mensagens.amor.carinho.tempatescommons;

import android.widget.ProgressBar;

import java.io.File;
import java.io.IOException;

import mensagens.amor.carinho.Anuncios;
import mensagens.amor.carinho.ApplicationExecutors;
import mensagens.amor.carinho.R;
import mensagens.amor.carinho.Utilidades;

class ActivityTemplateUser$3
implements Anuncios.OnBannerResult
{
	final ActivityTemplateUser activity;
	final File exportedFilePath;

	ActivityTemplateUser$3(ActivityTemplateUser activity, File exportedFilePath) {
		this.activity = activity;
		this.exportedFilePath = exportedFilePath;
	}

	private void exportVideo(File exportedFilePath)
	{
		try {
			File dir = Utilidades.getTempDir(activity);
			// An already existing temp dir is accepted because the mkdir result is ignored.
			dir.mkdir();
			File tempVideo = File.createTempFile("temp", ".mp4", dir);
			ProgressBar pb = (ProgressBar) ActivityTemplateUser.getProgressDialog(activity).findViewById(R.id.progress);
			ActivityTemplateUser.getStoryView(activity).saveVideo(tempVideo, new ActivityTemplateUser$3$1(this, pb, exportedFilePath, tempVideo));
		}
		catch (IOException ioexception) {
			// A failure here is rethrown unchecked on the background thread, and no render starts.
			throw new RuntimeException(ioexception);
		}
	}

	@Override
	public void onLoaded()
	{
		new ApplicationExecutors().getBackgroundExecutor().execute(() -> exportVideo(exportedFilePath));
	}
}
