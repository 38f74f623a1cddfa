/*
 * Turns the callbacks of a video render started by ActivityTemplateUser$10 into UI work. Progress
 * goes straight to the dialog's progress bar, while completion and failure are first posted to the
 * main thread. On completion the temp video is shared and the dialog dismissed; on failure the
 * dialog is dismissed and a toast is queued. isCanceled returns false, so this listener never asks
 * the render to stop.
 */
package mensagens.amor.carinho.tempatescommons;

import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.application.media.video.ObjectRenderer;

import java.io.File;

import mensagens.amor.carinho.ApplicationExecutors;
import mensagens.amor.carinho.R;
import mensagens.amor.carinho.Utilidades;

class ActivityTemplateUser$10$1 implements ObjectRenderer.Listener {
	final ActivityTemplateUser$10 parent;
	final ProgressBar pb;
	final File tempVideo;
	final int exportType;
	final boolean hasTemplate;

	ActivityTemplateUser$10$1(ActivityTemplateUser$10 bannerResult, ProgressBar pb, File tempVideo, int exportType, boolean hasTemplate) {
		this.parent = bannerResult;
		this.pb = pb;
		this.tempVideo = tempVideo;
		this.exportType = exportType;
		this.hasTemplate = hasTemplate;
	}

	private void showError(Exception exception) {
		Utilidades.logException(exception);
		Toast.makeText(parent.activity, R.string.export_failed, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Runs on the main thread. The toast is posted as a further main-thread task, so it follows
	 * the dialog dismissal.
	 */
	private void handleError(Exception exception) {
		Utilidades.dismissSafely(ActivityTemplateUser.getProgressDialog(parent.activity));
		new ApplicationExecutors().getMainThreadExecutor().execute(() -> showError(exception));
	}

	private void onVideoSaved(File tempVideo, int exportType, boolean hasTemplate) {
		// The last flag is the inverse of hasTemplate, and exportType comes unchanged from
		// runExport.
		Utilidades.shareVideoFromFile(tempVideo, ActivityTemplateUser.getMediaId(parent.activity), exportType, !hasTemplate, parent.activity);
		Utilidades.dismissSafely(ActivityTemplateUser.getProgressDialog(parent.activity));
	}

	@Override
	public void onError(Exception exception) {
		new ApplicationExecutors().getMainThreadExecutor().execute(() -> handleError(exception));
	}

	@Override
	public void onProgress(float f) {
		// The render reports a fraction, which is scaled to 0..100 and rounded; for example 0.374
		// becomes 37.
		this.pb.setProgress(Math.round(f * 100.0F));
	}

	@Override
	public void onComplete() {
		new ApplicationExecutors().getMainThreadExecutor().execute(() -> onVideoSaved(tempVideo, exportType, hasTemplate));
	}

	@Override
	public boolean isCanceled() {
		return false;
	}
}
