/*
 * Receives Firebase Cloud Messaging pushes. When a message carries a data payload, it passes the
 * id, title, message, image and tipo_imagem entries to NotificationUtil.showNotification; messages
 * without data are only logged.
 */
package mensagens.amor.carinho.notification;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("adaa_", "From: " + remoteMessage.getFrom());

        // Only data messages are turned into notifications
        if (remoteMessage.getData().size() > 0) {
            Log.d("adaa_", "Message data payload: " + remoteMessage.getData());

            // Integer.parseInt throws NumberFormatException if the id entry is missing or is not a
            // decimal integer, and then no notification is shown.
            int id = Integer.parseInt(remoteMessage.getData().get("id"));
            NotificationUtil.showNotification(
                    id,
                    remoteMessage.getData().get("title"),
                    remoteMessage.getData().get("message"),
                    remoteMessage.getData().get("image"),
                    remoteMessage.getData().get("tipo_imagem")
            );
        }
    }


}
