/*
 * Banner-dialog callback for exporting a video to share. Once the banner reports loaded, it moves
 * to a background thread, creates a temp .mp4 and asks the story view to render into it, handing
 * progress and results to ActivityTemplateUser$10$1. exportType and hasTemplate come from
 * runExport and are only forwarded.
 */
package mensagens.amor.carinho.tempatescommons;

import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.io.IOException;

import mensagens.amor.carinho.Anuncios;
import mensagens.amor.carinho.ApplicationExecutors;
import mensagens.amor.carinho.R;
import mensagens.amor.carinho.Confs;
import mensagens.amor.carinho.Utilidades;

class ActivityTemplateUser$10
implements Anuncios.OnBannerResult
{
	final ActivityTemplateUser activity;
	final int exportType;
	final boolean hasTemplate;

	ActivityTemplateUser$10(ActivityTemplateUser activity, int exportType, boolean hasTemplate)
	{
		this.activity = activity;
		this.exportType = exportType;
		this.hasTemplate = hasTemplate;
	}

	private void showExportWarning()
	{
		ActivityTemplateUser.getProgressDialog(activity).findViewById(R.id.export_warning).setVisibility(View.VISIBLE);
	}

	private void exportVideo(int exportType, boolean hasTemplate)
	{
		try {
			File dir;
			// The destination depends on the running app's package name. One package writes into a
			// folder under Utilidades.getStoragePath(), and any other uses the app's temp dir.
			if (activity.getApplicationContext().getPackageName().equals("mensagens.amor.carinho")) {
				dir = new File(Utilidades.getStoragePath() + File.separator + Confs.getTempShareImageName());
			}
			else {
				dir = Utilidades.getTempDir(activity);
			}

			// The mkdir result is ignored, so an existing directory is accepted; createTempFile
			// then picks a unique name such as temp123.mp4 inside it.
			dir.mkdir();
			File tempVideo = File.createTempFile("temp", ".mp4", dir);
			ProgressBar pb = (ProgressBar) ActivityTemplateUser.getProgressDialog(activity).findViewById(R.id.progress);
			// The export warning is shown only for the "pt" language code. The visibility change
			// is posted to the main thread because this method runs on the background executor.
			if (Confs.languageCode.equals("pt")) {
				new ApplicationExecutors().getMainThreadExecutor().execute(() -> showExportWarning());
			}
			ActivityTemplateUser.getStoryView(activity).saveVideo(tempVideo, new ActivityTemplateUser$10$1(this, pb, tempVideo, exportType, hasTemplate));
		}
		catch (IOException ioexception) {
			// A file-creation failure is rethrown unchecked on the background thread, so no
			// listener is created and no render starts.
			throw new RuntimeException(ioexception);
		}
	}

	@Override
	public void onLoaded()
	{
		new ApplicationExecutors().getBackgroundExecutor().execute(() -> exportVideo(exportType, hasTemplate));
	}
}
