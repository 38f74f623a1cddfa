package mensagens.amor.carinho.tempatescommons;

import com.example.application.media.video.ObjectRenderer;

import java.io.File;

import mensagens.amor.carinho.ApplicationExecutors;
import mensagens.amor.carinho.Utilidades;

/**
 * Listener for still image exports from runExport.
 */
class ActivityTemplateUser$11 implements ObjectRenderer.Listener {
	final ActivityTemplateUser this$0;
	final File val$tempImage;
	final int val$exportType;
	final boolean val$hasTemplate;

	ActivityTemplateUser$11(ActivityTemplateUser activity, File tempImage, int exportType, boolean hasTemplate) {
		this$0 = activity;
		val$tempImage = tempImage;
		val$exportType = exportType;
		val$hasTemplate = hasTemplate;
	}

	private void dismissProgress() {
		Utilidades.dismissSafely(ActivityTemplateUser.getProgressDialog(this$0));
	}

	private void onImageSaved(File tempImage, int exportType, boolean hasTemplate) {
		Utilidades.shareImageAsync(tempImage, ActivityTemplateUser.getMediaId(this$0), exportType, !hasTemplate, this$0);
		Utilidades.dismissSafely(ActivityTemplateUser.getProgressDialog(this$0));
	}

	/**
	 * On failure the dialog is only closed. No message is shown.
	 */
	@Override
	public void onError(Exception exception) {
		new ApplicationExecutors().getMainThreadExecutor().execute(() -> dismissProgress());
	}

	@Override
	public void onProgress(float f) {

	}

	@Override
	public void onComplete() {
		// Sharing receives !hasTemplate, so it is true only when every template slot has been
		// filled.
		new ApplicationExecutors().getMainThreadExecutor().execute(() -> onImageSaved(val$tempImage, val$exportType, val$hasTemplate));
	}

	@Override
	public boolean isCanceled() {
		return false;
	}
}
