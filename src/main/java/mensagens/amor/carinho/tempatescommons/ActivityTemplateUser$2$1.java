/*
 * Tracks a gif render started by ActivityTemplateUser$2 for the register flow. Progress arrives in
 * two phases that share one bar: frame rendering fills 0 to 50 and the second phase fills 50 to
 * 100. When the render finishes, the registration screen opens with the exported image path and
 * the gif. Errors only dismiss the dialog.
 */
package mensagens.amor.carinho.tempatescommons;

import android.widget.ProgressBar;

import com.example.application.media.video.GifExportListener;

import java.io.File;

import mensagens.amor.carinho.ApplicationExecutors;
import mensagens.amor.carinho.Utilidades;

class ActivityTemplateUser$2$1 implements GifExportListener {
	final ActivityTemplateUser$2 parent;
	final ProgressBar pb;
	final File exportedFilePath;
	final File tempGif;

	ActivityTemplateUser$2$1(ActivityTemplateUser$2 bannerResult, ProgressBar pb, File exportedFilePath, File tempGif) {
		this.parent = bannerResult;
		this.pb = pb;
		this.exportedFilePath = exportedFilePath;
		this.tempGif = tempGif;
	}

	private void dismissProgress() {
		Utilidades.dismissSafely(ActivityTemplateUser.getProgressDialog(parent.activity));
	}

	private void onGifSaved(File exportedFilePath, File tempGif) {
		// openRegisterMedia already dismisses the progress dialog after starting the activity, and
		// the next call dismisses it again.
		ActivityTemplateUser.startRegisterMedia(parent.activity, exportedFilePath, tempGif);
		Utilidades.dismissSafely(ActivityTemplateUser.getProgressDialog(parent.activity));
	}

	@Override
	public void onError(Exception exception) {
		new ApplicationExecutors().getMainThreadExecutor().execute(() -> dismissProgress());
	}

	@Override
	public void onFinished() {
		new ApplicationExecutors().getMainThreadExecutor().execute(() -> onGifSaved(exportedFilePath, tempGif));
	}

	@Override
	public void onProgress(float f) {
		// Second phase maps 0..1 onto 50..100; for example f = 0.5 gives round(25) + 50 = 75.
		pb.setProgress(Math.round((f / 2F) * 100F) + 50);
	}

	@Override
	public void onFrameProgress(float f) {
		// First phase maps 0..1 onto 0..50; for example f = 0.5 gives 25, and f = 1 gives 50.
		pb.setProgress(Math.round((f / 2F) * 100F));
	}

	@Override
	public boolean isCanceled() {
		return false;
	}
}
