/*
 * Glide target that receives the loaded bitmap for an image share. It hands the bitmap, with a new
 * ApplicationExecutors, to a background task that writes it to a temp file and shows the ad. That
 * task reads the activity, share type, file id and text captured here through its owner reference.
 * Clearing the load does nothing.
 */
package mensagens.amor.carinho;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

class Utilidades$3 extends CustomTarget<Bitmap> {
int shareType;
Activity activity;
int fileId;
String text;
 Utilidades$3(Activity activity,int shareType,int fileId,String text)
 {
	 this.activity = activity;
	 this.shareType = shareType;
	 this.fileId = fileId;
	 this.text = text;
 }
                    @Override
                    public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {
                        ApplicationExecutors executors = new ApplicationExecutors();
                        executors.getBackgroundExecutor().execute(new Utilidades$3$1(this,bitmap,executors));

                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                }
