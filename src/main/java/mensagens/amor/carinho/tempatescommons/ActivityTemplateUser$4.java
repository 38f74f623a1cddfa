/*
 * Listener for the still-image export started from onExportClicked. The render writes straight to
 * exportedFilePath, and on completion the registration screen opens on the main thread with that
 * file and, as the video/gif argument, a File built from an empty path. Errors and progress are
 * not acted on.
 */
package mensagens.amor.carinho.tempatescommons;

import com.example.application.media.video.ObjectRenderer;

import java.io.File;

import mensagens.amor.carinho.ApplicationExecutors;

class ActivityTemplateUser$4
implements ObjectRenderer.Listener
{
	final ActivityTemplateUser activity;
	final File exportedFilePath;

	ActivityTemplateUser$4(ActivityTemplateUser activity, File exportedFilePath)
	{
		this.activity = activity;
		this.exportedFilePath = exportedFilePath;
	}

	private void onImageSaved(File exportedFilePath)
	{
		// openRegisterMedia also dismisses the loading dialog that onExportClicked opened.
		ActivityTemplateUser.startRegisterMedia(activity, exportedFilePath, new File(""));
	}

	@Override
	public void onError(Exception exception)
	{
	}

	@Override
	public void onProgress(float f)
	{
	}

	@Override
	public void onComplete()
	{
		new ApplicationExecutors().getMainThreadExecutor().execute(() -> onImageSaved(exportedFilePath));
	}

	@Override
	public boolean isCanceled()
	{
		return false;
	}
}
