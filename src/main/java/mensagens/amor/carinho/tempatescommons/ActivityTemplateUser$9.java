/*
 * Listener for runExport's gif path, created in startGifExport. Progress fills one bar in two
 * halves. Completion shares the temp gif through Utilidades.shareGifAsync and dismisses the
 * dialog. Failure dismisses the dialog and then logs and toasts. Each outcome is posted to the
 * main thread first, and isCanceled returns false.
 */
package mensagens.amor.carinho.tempatescommons;

import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.application.media.video.GifExportListener;

import java.io.File;

import mensagens.amor.carinho.ApplicationExecutors;
import mensagens.amor.carinho.R;
import mensagens.amor.carinho.Utilidades;

class ActivityTemplateUser$9
implements GifExportListener
{
	final ActivityTemplateUser activity;
	final ProgressBar pb;
	final File tempGif;
	final int exportType;
	final boolean hasTemplate;

	ActivityTemplateUser$9(ActivityTemplateUser activity, ProgressBar pb, File tempGif, int exportType, boolean hasTemplate)
	{
		this.activity = activity;
		this.pb = pb;
		this.tempGif = tempGif;
		this.exportType = exportType;
		this.hasTemplate = hasTemplate;
	}

	private void showError(Exception exception)
	{
		Utilidades.logException(exception);
		Toast.makeText(activity, R.string.export_failed, Toast.LENGTH_SHORT).show();
	}

	private void handleError(Exception exception)
	{
		// Dismissal runs first, and the log and toast are queued as a further main-thread task.
		Utilidades.dismissSafely(ActivityTemplateUser.getProgressDialog(activity));
		new ApplicationExecutors().getMainThreadExecutor().execute(() -> showError(exception));
	}

	private void onGifSaved(File tempGif, int exportType, boolean hasTemplate)
	{
		// The fourth argument is the inverse of hasTemplate; exportType is the value given to
		// runExport.
		Utilidades.shareGifAsync(tempGif, ActivityTemplateUser.getMediaId(activity), exportType, !hasTemplate, activity);
		Utilidades.dismissSafely(ActivityTemplateUser.getProgressDialog(activity));
	}

	@Override
	public void onError(Exception exception)
	{
		new ApplicationExecutors().getMainThreadExecutor().execute(() -> handleError(exception));
	}

	@Override
	public void onFinished()
	{
		new ApplicationExecutors().getMainThreadExecutor().execute(() -> onGifSaved(tempGif, exportType, hasTemplate));
	}

	@Override
	public void onProgress(float f)
	{
		// Second half of the bar: f = 0.2 gives round(10) + 50 = 60.
		pb.setProgress(Math.round((f / 2.0F) * 100F) + 50);
	}

	@Override
	public void onFrameProgress(float f)
	{
		// First half of the bar: f = 0.2 gives 10, and f = 1 gives 50.
		pb.setProgress(Math.round((f / 2.0F) * 100F));
	}

	@Override
	public boolean isCanceled()
	{
		return false;
	}
}
