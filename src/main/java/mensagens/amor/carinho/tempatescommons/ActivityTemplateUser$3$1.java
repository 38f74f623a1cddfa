/*
 * Listener for the register flow's video render. Progress maps straight onto a 0..100 bar.
 * Completion is posted to the main thread and opens the registration screen with the exported
 * image path and the temp video. Errors only dismiss the progress dialog, and isCanceled returns
 * false, so the render is never asked to stop.
 */
package mensagens.amor.carinho.tempatescommons;

import android.widget.ProgressBar;

import com.example.application.media.video.ObjectRenderer;

import java.io.File;

import mensagens.amor.carinho.ApplicationExecutors;
import mensagens.amor.carinho.Utilidades;

class ActivityTemplateUser$3$1 implements ObjectRenderer.Listener {
	final ActivityTemplateUser$3 parent;
	final ProgressBar pb;
	final File exportedFilePath;
	final File tempVideo;

	ActivityTemplateUser$3$1(ActivityTemplateUser$3 bannerResult, ProgressBar pb, File exportedFilePath, File tempVideo) {
		this.parent = bannerResult;
		this.pb = pb;
		this.exportedFilePath = exportedFilePath;
		this.tempVideo = tempVideo;
	}

	private void dismissProgress() {
		Utilidades.dismissSafely(ActivityTemplateUser.getProgressDialog(parent.activity));
	}

	private void onVideoSaved(File exportedFilePath, File tempVideo) {
		// openRegisterMedia dismisses the progress dialog itself, and the following call repeats
		// that.
		ActivityTemplateUser.startRegisterMedia(parent.activity, exportedFilePath, tempVideo);
		Utilidades.dismissSafely(ActivityTemplateUser.getProgressDialog(parent.activity));
	}

	@Override
	public void onError(Exception exception) {
		new ApplicationExecutors().getMainThreadExecutor().execute(() -> dismissProgress());
	}

	@Override
	public void onProgress(float f) {
		// For example, a reported 0.5 sets the bar to 50.
		this.pb.setProgress(Math.round(f * 100.0F));
	}

	@Override
	public void onComplete() {
		new ApplicationExecutors().getMainThreadExecutor().execute(() -> onVideoSaved(exportedFilePath, tempVideo));
	}

	@Override
	public boolean isCanceled() {
		return false;
	}
}
