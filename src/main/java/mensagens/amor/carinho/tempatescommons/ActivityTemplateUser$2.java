package mensagens.amor.carinho.tempatescommons;

import android.widget.ProgressBar;

import java.io.File;
import java.io.IOException;

import mensagens.amor.carinho.Anuncios;
import mensagens.amor.carinho.ApplicationExecutors;
import mensagens.amor.carinho.R;
import mensagens.amor.carinho.Utilidades;

/**
 * GIF export for the registration flow. It always writes to the cache directory and starts after
 * the ad dialog loads.
 */
class ActivityTemplateUser$2
implements Anuncios.OnBannerResult
{
	final ActivityTemplateUser this$0;
	final File val$exportedFilePath;

	ActivityTemplateUser$2(ActivityTemplateUser activity, File exportedFilePath) {
		this$0 = activity;
		val$exportedFilePath = exportedFilePath;
	}

	private void exportGif(File exportedFilePath)
	{
		try {
			File dir = Utilidades.getTempDir(this$0);
			dir.mkdir();
			File tempGif = File.createTempFile("temp", ".gif", dir);
			ProgressBar pb = (ProgressBar) ActivityTemplateUser.getProgressDialog(this$0).findViewById(R.id.progress);
			ActivityTemplateUser.getStoryView(this$0).saveGif(tempGif, new ActivityTemplateUser$2$1(this, pb, exportedFilePath, tempGif));
		}
		catch (IOException ioexception) {
			throw new RuntimeException(ioexception);
		}
	}

	@Override
	public void onLoaded()
	{
		// Encoding runs on a background thread.
		new ApplicationExecutors().getBackgroundExecutor().execute(() -> exportGif(val$exportedFilePath));
	}
}
