/*
 * Listener for the still JPEG render on runExport's image path. On completion it shares the image
 * through Utilidades.shareImageAsync and dismisses the progress dialog; on error it only dismisses
 * the dialog; progress reports are ignored. Both outcomes are posted to the main thread before the
 * dialog is touched.
 */
package mensagens.amor.carinho.tempatescommons;

import com.example.application.media.video.ObjectRenderer;

import java.io.File;

import mensagens.amor.carinho.ApplicationExecutors;
import mensagens.amor.carinho.Utilidades;

class ActivityTemplateUser$11 implements ObjectRenderer.Listener {
	final ActivityTemplateUser activity;
	final File tempImage;
	final int exportType;
	final boolean hasTemplate;

	ActivityTemplateUser$11(ActivityTemplateUser activity, File tempImage, int exportType, boolean hasTemplate) {
		this.activity = activity;
		this.tempImage = tempImage;
		this.exportType = exportType;
		this.hasTemplate = hasTemplate;
	}

	private void dismissProgress() {
		Utilidades.dismissSafely(ActivityTemplateUser.getProgressDialog(activity));
	}

	private void onImageSaved(File tempImage, int exportType, boolean hasTemplate) {
		// Same argument order as the video and gif share calls: media id, exportType, then the
		// inverse of hasTemplate.
		Utilidades.shareImageAsync(tempImage, ActivityTemplateUser.getMediaId(activity), exportType, !hasTemplate, activity);
		Utilidades.dismissSafely(ActivityTemplateUser.getProgressDialog(activity));
	}

	@Override
	public void onError(Exception exception) {
		// No message is shown here, unlike the video and gif share listeners, which also log and
		// toast.
		new ApplicationExecutors().getMainThreadExecutor().execute(() -> dismissProgress());
	}

	@Override
	public void onProgress(float f) {

	}

	@Override
	public void onComplete() {
		new ApplicationExecutors().getMainThreadExecutor().execute(() -> onImageSaved(tempImage, exportType, hasTemplate));
	}

	@Override
	public boolean isCanceled() {
		return false;
	}
}
