package mensagens.amor.carinho;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

class Utilidades$3$1 implements Runnable {

    
        Bitmap bitmap;
        Utilidades$3 owner;
	ApplicationExecutors executors;
	 Utilidades$3$1(Utilidades$3 owner,Bitmap bitmap,ApplicationExecutors executors)
	 {
		 this.owner = owner;
		 this.bitmap = bitmap;
		 this.executors = executors;
	 }


    /**
     * flag is the dontShowAgain value from the ad callback and is forwarded unchanged to both
     * share helpers, along with the constant 1 in both of its positions.
     */
    private void shareByType(final int shareType, final ApplicationExecutors executors, final File file, final Activity activity, final int fileId, final Bitmap bitmap, final Uri uri, final String text, boolean flag)
	{
		if (shareType == 3) {
                executors.getBackgroundExecutor().execute(new Utilidades$3$1$1(this,file,activity,fileId,bitmap,executors));
        }
                                                     else if (shareType == 0 & Utilidades.isWhatsAppInstalled()) {
                                                    AppShare whatsAppShare = new AppShare("com.whatsapp", Intent.ACTION_SEND, "Whatsapp", R.drawable.whatsapp, "whatsapp");
                                                    Utilidades.shareMediaDefault(whatsAppShare, activity, uri, "image/*", text, fileId,flag, 1);

                                                } else {
                                                    Utilidades.shareWithListener(activity, fileId, 1, "image/*", uri, text, flag, 1,new Utilidades$3$1$2(this));
                                                }
												
	}
	private void showAdThenShare(final Activity activity, final int shareType, final ApplicationExecutors executors, final File file, final int fileId, final Bitmap bitmap, final Uri uri, final String text)
	{
		 Anuncios.showRewardedVideo(activity, dontShowAgain -> shareByType(shareType,executors,file,activity,fileId,bitmap,uri,text,dontShowAgain));
	}


    @Override
    public void run() {
                        final Bitmap bit = bitmap;
                        try {
                            File file = new File(Utilidades.getCachePath() + File.separator + Confs.getTempShareImageName());
                            file.mkdir();
                            File tmpFile = File.createTempFile("temp", ".jpg", file);
                            // The bitmap is compressed into memory first and the whole byte array
                            // is written afterwards, so a large image is held both as pixels and
                            // as JPEG bytes during the write.
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                            FileOutputStream fos = new FileOutputStream(tmpFile);
                            fos.write(bos.toByteArray());
                            fos.close();

                            final File finalFile = new File(tmpFile.getAbsolutePath());
                            final Uri uri = FileProvider.getUriForFile(Utilidades.getContext(), Utilidades.getContext().getPackageName() + ".fileprovider", finalFile);

                            // This run executes on the background executor, so the ad is shown
                            // from the main-thread executor using the owner's activity, type, id
                            // and text.
                            executors.getMainThreadExecutor().execute(() -> {
                                Utilidades$3$1.this.showAdThenShare(owner.activity,owner.shareType,executors,finalFile,owner.fileId,bitmap,uri,owner.text);
                            });
                        } catch (FileNotFoundException ex) {
                            ex.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(ex);
                        } catch (Exception ex) {
                            FirebaseCrashlytics.getInstance().recordException(ex);
                        }	
	}
}
