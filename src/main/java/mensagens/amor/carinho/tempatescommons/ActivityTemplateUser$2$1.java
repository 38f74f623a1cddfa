package mensagens.amor.carinho.tempatescommons;

import android.widget.ProgressBar;

import com.example.application.media.video.GifExportListener;

import java.io.File;

import mensagens.amor.carinho.ApplicationExecutors;
import mensagens.amor.carinho.Utilidades;

/**
 * GIF export listener for the registration flow. The bar is split into two halves: frame rendering
 * fills 0 to 50 and encoding fills 50 to 100.
 */
class ActivityTemplateUser$2$1 implements GifExportListener {
	final ActivityTemplateUser$2 this$1;
	final ProgressBar val$pb;
	final File val$exportedFilePath;
	final File val$tempGif;

	ActivityTemplateUser$2$1(ActivityTemplateUser$2 bannerResult, ProgressBar pb, File exportedFilePath, File tempGif) {
		this$1 = bannerResult;
		val$pb = pb;
		val$exportedFilePath = exportedFilePath;
		val$tempGif = tempGif;
	}

	private void dismissProgress() {
		Utilidades.dismissSafely(ActivityTemplateUser.getProgressDialog(this$1.this$0));
	}

	private void onGifSaved(File exportedFilePath, File tempGif) {
		ActivityTemplateUser.startRegisterMedia(this$1.this$0, exportedFilePath, tempGif);
		Utilidades.dismissSafely(ActivityTemplateUser.getProgressDialog(this$1.this$0));
	}

	@Override
	public void onError(Exception exception) {
		new ApplicationExecutors().getMainThreadExecutor().execute(() -> dismissProgress());
	}

	@Override
	public void onFinished() {
		new ApplicationExecutors().getMainThreadExecutor().execute(() -> onGifSaved(val$exportedFilePath, val$tempGif));
	}

	/**
	 * Encoding half: f = 0.5 gives 25 + 50 = 75.
	 */
	@Override
	public void onProgress(float f) {
		val$pb.setProgress(Math.round((f / 2F) * 100F) + 50);
	}

	/**
	 * Frame half: f = 0.5 gives 25.
	 */
	@Override
	public void onFrameProgress(float f) {
		val$pb.setProgress(Math.round((f / 2F) * 100F));
	}

	@Override
	public boolean isCanceled() {
		return false;
	}
}
