package mensagens.amor.carinho.tempatescommons;

import android.widget.ProgressBar;

import com.example.application.media.video.ObjectRenderer;

import java.io.File;

import mensagens.amor.carinho.ApplicationExecutors;
import mensagens.amor.carinho.Utilidades;

/**
 * Video export listener for the registration flow. The progress fraction maps straight to a
 * percentage: 0.3 gives 30.
 */
class ActivityTemplateUser$3$1 implements ObjectRenderer.Listener {
	final ActivityTemplateUser$3 this$1;
	final ProgressBar val$pb;
	final File val$exportedFilePath;
	final File val$tempVideo;

	ActivityTemplateUser$3$1(ActivityTemplateUser$3 bannerResult, ProgressBar pb, File exportedFilePath, File tempVideo) {
		this$1 = bannerResult;
		val$pb = pb;
		val$exportedFilePath = exportedFilePath;
		val$tempVideo = tempVideo;
	}

	private void dismissProgress() {
		Utilidades.dismissSafely(ActivityTemplateUser.getProgressDialog(this$1.this$0));
	}

	private void onVideoSaved(File exportedFilePath, File tempVideo) {
		ActivityTemplateUser.startRegisterMedia(this$1.this$0, exportedFilePath, tempVideo);
		Utilidades.dismissSafely(ActivityTemplateUser.getProgressDialog(this$1.this$0));
	}

	/**
	 * On failure the dialog is closed without a message.
	 */
	@Override
	public void onError(Exception exception) {
		new ApplicationExecutors().getMainThreadExecutor().execute(() -> dismissProgress());
	}

	@Override
	public void onProgress(float f) {
		this.val$pb.setProgress(Math.round(f * 100.0F));
	}

	@Override
	public void onComplete() {
		new ApplicationExecutors().getMainThreadExecutor().execute(() -> onVideoSaved(val$exportedFilePath, val$tempVideo));
	}

	@Override
	public boolean isCanceled() {
		return false;
	}
}
