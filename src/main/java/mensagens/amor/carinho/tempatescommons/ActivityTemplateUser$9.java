package mensagens.amor.carinho.tempatescommons;

import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.application.media.video.GifExportListener;

import java.io.File;

import mensagens.amor.carinho.ApplicationExecutors;
import mensagens.amor.carinho.R;
import mensagens.amor.carinho.Utilidades;

/**
 * GIF export listener for sharing. Progress is split as in the other GIF flow: frames cover 0 to
 * 50 and encoding covers 50 to 100.
 */
class ActivityTemplateUser$9
implements GifExportListener
{
	final ActivityTemplateUser this$0;
	final ProgressBar val$pb;
	final File val$tempGif;
	final int val$exportType;
	final boolean val$hasTemplate;

	ActivityTemplateUser$9(ActivityTemplateUser activity, ProgressBar pb, File tempGif, int exportType, boolean hasTemplate)
	{
		this$0 = activity;
		val$pb = pb;
		val$tempGif = tempGif;
		val$exportType = exportType;
		val$hasTemplate = hasTemplate;
	}

	private void showError(Exception exception)
	{
		Utilidades.logException(exception);
		Toast.makeText(this$0, R.string.export_failed, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The dialog is closed first, then the error is logged and a toast is posted to the main
	 * thread.
	 */
	private void handleError(Exception exception)
	{
		Utilidades.dismissSafely(ActivityTemplateUser.getProgressDialog(this$0));
		new ApplicationExecutors().getMainThreadExecutor().execute(() -> showError(exception));
	}

	private void onGifSaved(File tempGif, int exportType, boolean hasTemplate)
	{
		// Sharing receives !hasTemplate, so it is true only when no empty template slot remains.
		Utilidades.shareGifAsync(tempGif, ActivityTemplateUser.getMediaId(this$0), exportType, !hasTemplate, this$0);
		Utilidades.dismissSafely(ActivityTemplateUser.getProgressDialog(this$0));
	}

	@Override
	public void onError(Exception exception)
	{
		new ApplicationExecutors().getMainThreadExecutor().execute(() -> handleError(exception));
	}

	@Override
	public void onFinished()
	{
		new ApplicationExecutors().getMainThreadExecutor().execute(() -> onGifSaved(val$tempGif, val$exportType, val$hasTemplate));
	}

	@Override
	public void onProgress(float f)
	{
		val$pb.setProgress(Math.round((f / 2.0F) * 100F) + 50);
	}

	@Override
	public void onFrameProgress(float f)
	{
		val$pb.setProgress(Math.round((f / 2.0F) * 100F));
	}

	@Override
	public boolean isCanceled()
	{
		return false;
	}
}
