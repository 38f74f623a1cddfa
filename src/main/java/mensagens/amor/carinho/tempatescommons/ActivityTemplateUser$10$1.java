package mensagens.amor.carinho.tempatescommons;

import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.application.media.video.ObjectRenderer;

import java.io.File;

import mensagens.amor.carinho.ApplicationExecutors;
import mensagens.amor.carinho.R;
import mensagens.amor.carinho.Utilidades;

/**
 * Listener for video exports started by runExport. When rendering finishes, the video is shared
 * with the export type.
 */
class ActivityTemplateUser$10$1 implements ObjectRenderer.Listener {
	final ActivityTemplateUser$10 this$1;
	final ProgressBar val$pb;
	final File val$tempVideo;
	final int val$exportType;
	final boolean val$hasTemplate;

	ActivityTemplateUser$10$1(ActivityTemplateUser$10 bannerResult, ProgressBar pb, File tempVideo, int exportType, boolean hasTemplate) {
		this$1 = bannerResult;
		val$pb = pb;
		val$tempVideo = tempVideo;
		val$exportType = exportType;
		val$hasTemplate = hasTemplate;
	}

	private void showError(Exception exception) {
		Utilidades.logException(exception);
		Toast.makeText(this$1.this$0, R.string.export_failed, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The dialog is closed first. The toast is posted afterwards as a separate main-thread task.
	 */
	private void handleError(Exception exception) {
		Utilidades.dismissSafely(ActivityTemplateUser.getProgressDialog(this$1.this$0));
		new ApplicationExecutors().getMainThreadExecutor().execute(() -> showError(exception));
	}

	private void onVideoSaved(File tempVideo, int exportType, boolean hasTemplate) {
		Utilidades.shareVideoFromFile(tempVideo, ActivityTemplateUser.getMediaId(this$1.this$0), exportType, !hasTemplate, this$1.this$0);
		Utilidades.dismissSafely(ActivityTemplateUser.getProgressDialog(this$1.this$0));
	}

	@Override
	public void onError(Exception exception) {
		new ApplicationExecutors().getMainThreadExecutor().execute(() -> handleError(exception));
	}

	/**
	 * Converts a 0 to 1 fraction into a percentage: 0.42 gives 42.
	 */
	@Override
	public void onProgress(float f) {
		this.val$pb.setProgress(Math.round(f * 100.0F));
	}

	@Override
	public void onComplete() {
		new ApplicationExecutors().getMainThreadExecutor().execute(() -> onVideoSaved(val$tempVideo, val$exportType, val$hasTemplate));
	}

	/**
	 * Always false, so a running export cannot be cancelled from here.
	 */
	@Override
	public boolean isCanceled() {
		return false;
	}
}
