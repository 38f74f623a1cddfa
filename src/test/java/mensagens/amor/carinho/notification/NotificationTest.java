/*
 * Feeds data messages straight into the app's messaging service, or launches the main screen with
 * notification extras. It then checks the posted notifications, the intents they start, and the
 * stats and GMT reports the fake server received. stats is the shared check: it matches only when
 * exactly one inc_stats_notifications.php request has the given tipo and id, so a duplicate report
 * fails it. The tests expect tipo 1 once a notification is posted and tipo 2 once it is opened.
 */
package mensagens.amor.carinho.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import mensagens.amor.carinho.ActivityAbrirChave;
import mensagens.amor.carinho.ActivityPrincipal;
import mensagens.amor.carinho.AppTest;
import mensagens.amor.carinho.Confs;

/** Push notifications: a data message posted, its tap reported, a "chave" opened, the topics. */
public class NotificationTest extends AppTest {

    private static boolean stats(String tipo, int id) {
        return server.received("inc_stats_notifications.php").stream()
                .filter(m -> m.get("tipo").equals(tipo) && m.get("id").equals("" + id)).count() == 1;
    }

    /**
     * Builds the payload the service reads. Title and message are Base64 with NO_WRAP, so a title
     * like "Bom dia" travels encoded and the assertions expect it decoded, and the message text is
     * "Texto " plus the id.
     */
    private static void deliver(MyFirebaseMessagingService service, int id, String title, String image) {
        Bundle data = new Bundle();
        data.putString("id", "" + id);
        data.putString("title", Base64.encodeToString(title.getBytes(), Base64.NO_WRAP));
        data.putString("message", Base64.encodeToString(("Texto " + id).getBytes(), Base64.NO_WRAP));
        data.putString("image", image);
        data.putString("tipo_imagem", "1");
        // onMessageReceived is called directly, so no messaging transport is involved; the
        // RemoteMessage wraps the bundle as its data.
        service.onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void dataMessagePostsNotificationWhoseTapReportsItsId() throws Exception {
        startApp(new Intent(Intent.ACTION_MAIN));
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        deliver(service, 7, "Bom dia", "");
        // Message 8 carries an image under Confs.wcImagesUrl and message 7 an empty image string,
        // so only notification 8 is expected to carry a big picture.
        deliver(service, 8, "Boa noite", Confs.wcImagesUrl + "azul.png");
        deliver(service, 9, "Sem imagem", null); // a message without an image field
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for three posted notifications and one posted report for each id; the manager is
        // queried by message id, as getNotification(7) below relies on.
        waitFor(() -> shadowOf(manager).size() == 3 && stats("1", 7) && stats("1", 8) && stats("1", 9));

        Notification first = shadowOf(manager).getNotification(7);
        assertEquals("Bom dia", first.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Texto 7", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(shadowOf(manager).getNotification(8).extras.containsKey(Notification.EXTRA_PICTURE));

        // Sending the content intent takes the place of the tap; Robolectric records the activity
        // it starts instead of launching it.
        first.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(7, tap.getIntExtra("idNotificacao", 0));
        // The main screen is built from the tap intent so that it sees the idNotificacao extra and
        // reports id 7 as opened, tipo 2.
        Robolectric.buildActivity(ActivityPrincipal.class, tap).setup();
        waitFor(() -> stats("2", 7));
    }

    @Test
    public void launchWithChaveReportsTheOpenOnceAndOpensTheCategory() throws Exception {
        // Launched as if from a notification carrying a chave. The main screen must start
        // ActivityAbrirChave with the chave as nomeChave and report id 9 as opened.
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("idNotificacao", 9).putExtra("chave", "amor");
        ActivityPrincipal main = startApp(launch);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityAbrirChave.class.getName(), opened.getComponent().getClassName());
        assertEquals("amor", opened.getStringExtra("nomeChave"));
        waitFor(() -> stats("2", 9));
    }

    @Test
    public void mainScreenSubscribesToItsTopics() throws Exception {
        startApp(new Intent(Intent.ACTION_MAIN));
        // The GMT topic name is "GMT_" followed by Confs.gmtOffsetHours; the wait also needs the
        // offset report sent to inc_gmt.php.
        waitFor(() -> FirebaseMessaging.topics.contains("GMT_" + Confs.gmtOffsetHours)
                && !server.received("inc_gmt.php").isEmpty());
        // The country topic is Confs.countryCode followed by an underscore, unlike the language
        // topic, which is the bare code.
        assertTrue(FirebaseMessaging.topics.containsAll(java.util.List.of("notificacao_versao_3", "252",
                Confs.languageCode, Confs.countryCode + "_")));
        // The first GMT report carries the same offset, as a decimal string, in its gmt field.
        Map<String, String> gmt = server.received("inc_gmt.php").get(0);
        assertEquals("" + Confs.gmtOffsetHours, gmt.get("gmt"));
    }
}
