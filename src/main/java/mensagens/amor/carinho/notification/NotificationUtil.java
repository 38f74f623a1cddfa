/*
 * Builds and posts a local notification from push data, and reports notification statistics to the
 * backend. showNotification decodes the Base64 title and message and sets a tap intent that opens
 * ActivityPrincipal with the notification id. It then either posts at once or first loads the
 * image through Glide and posts from the load callback. After each post it calls
 * sendActivationStats with whether notifications are enabled; sendOpenedStats reports a different
 * tipo to the same endpoint. Everything here depends on Utilidades.getContext() returning a
 * context.
 */
package mensagens.amor.carinho.notification;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import mensagens.amor.carinho.ASyncHttpProvider;
import mensagens.amor.carinho.ActivityPrincipal;
import mensagens.amor.carinho.Confs;
import mensagens.amor.carinho.R;
import mensagens.amor.carinho.Utilidades;

public class NotificationUtil {

    /**
     * Title and message must be Base64. A null or empty image means no image. tipoImagem must be
     * non-null whenever an image is given.
     */
    public static void showNotification(int id, String title, String message, String image, String tipoImagem) {
        Log.i("adaa_", "enviando_notificacao");

        // Without a context nothing can be built, so the case is recorded in Crashlytics and
        // neither the notification nor the stats call happens.
        if (Utilidades.getContext() == null) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("Utilidades.getContext() == null"));
            return;
        }

        Intent intent = new Intent(Utilidades.getContext(), ActivityPrincipal.class);
        intent.putExtra("idNotificacao", id);

        PendingIntent resultPendingIntent;

        // The notification id is the request code, so each notification keeps its own
        // PendingIntent and its own idNotificacao.
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        // From API 23 the immutable flag is added, because recent Android versions require a
        // PendingIntent to declare its mutability. Apart from the flag, both branches make the
        // same call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_IMMUTABLE | flag;
            resultPendingIntent = PendingIntent.getActivity(Utilidades.getContext(), id, intent, flag);
        } else {
            resultPendingIntent = PendingIntent.getActivity(Utilidades.getContext(), id, intent, flag);
        }

        // Title and message arrive Base64-encoded
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(Utilidades.getContext(), Utilidades.getContext().getString(R.string.channel_id))
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle(new String(Base64.decode(title, Base64.DEFAULT)))
                .setContentText(new String(Base64.decode(message, Base64.DEFAULT)))
                .setContentIntent(resultPendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setShowWhen(false)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(new String(Base64.decode(message, Base64.DEFAULT))));


        // The builder and manager are final because the Glide callback below uses them after this
        // method has returned.
        final NotificationManagerCompat manager = NotificationManagerCompat.from(Utilidades.getContext());
        // A null, empty or whitespace-only image URL skips Glide and posts immediately.
        if (image != null && !image.trim().equals("")) {
            // Glide loads the bitmap asynchronously, and the notification is posted only from
            // onResourceReady, so it appears only after the image has arrived.
            Glide.with(Utilidades.getContext())
                    .asBitmap()
                    .load(image)
                    .into(new CustomTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            Log.i("adaa_", "imagem_pronta");
                            // Type "1" replaces the BigTextStyle with a picture style, so the
                            // expanded view shows the image instead of the full message. For any
                            // other type the bitmap is only the large icon and the big text stays.
                            if (tipoImagem.equals("1"))
                                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
                            builder.setLargeIcon(bitmap);

                            // The push id is also the notification id, so a later push with the
                            // same id replaces this notification.
                            manager.notify(id, builder.build());
                            sendActivationStats(id, manager.areNotificationsEnabled());


                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });
        } else {
            manager.notify(id, builder.build());
            sendActivationStats(id, manager.areNotificationsEnabled());
        }

    }


    /**
     * Reports an opened event (tipo 2) for the notification id to the stats endpoint; the response
     * is ignored on success and on failure.
     */
    public static void sendOpenedStats(final int id) {
        RequestParams params = new RequestParams();
        params.put("hashSeg", "YOUR_HASH_SEG");
        params.put("id", Long.toString(id));
        params.put("tipo", "2");
        ASyncHttpProvider.getClient().post(Utilidades.getContext(), Confs.baseUrl + "inc_stats_notifications.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }


    /**
     * Reports tipo 1 for the id, with ativa set to 1 when notifications are enabled for the app
     * and 0 when they are not. showNotification calls it after each post.
     */
    public static void sendActivationStats(final int id, boolean botIsActive) {
        RequestParams params = new RequestParams();
        params.put("hashSeg", "YOUR_HASH_SEG");
        // The int id is widened to long, so the text sent is the same decimal digits.
        params.put("id", Long.toString(id));
        String s = botIsActive ? "1" : "0";
        params.put("ativa", s);
        params.put("tipo", "1");

        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler(Looper.getMainLooper()) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        };
        // With pool-thread use on, loopj runs the callbacks on the request's worker thread instead
        // of posting them to the main looper passed above.
        responseHandler.setUsePoolThread(true);
        ASyncHttpProvider.getClient().post(
                Utilidades.getContext(),
                Confs.baseUrl + "inc_stats_notifications.php",
                params,
                responseHandler);

    }

}
