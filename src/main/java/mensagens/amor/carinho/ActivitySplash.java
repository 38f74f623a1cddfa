/*
 * Initializes Utilidades, with any exception sent to Crashlytics so the flow still continues, then
 * reports a notification open when the launch intent holds a positive "idNotificacao", and finally
 * opens ActivityPrincipal with the same extras and finishes itself.
 */
package mensagens.amor.carinho;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import mensagens.amor.carinho.notification.NotificationUtil;

public class ActivitySplash extends AppCompatActivity {

    public void openMainScreen() {
        Intent iPrincipal = new Intent(this, ActivityPrincipal.class);
        // The launch extras go on to the main screen (e.g. "chave" of a notification); the
        // notification open is counted here already.
        iPrincipal.putExtras(getIntent());
        iPrincipal.removeExtra("idNotificacao");
        startActivity(iPrincipal);
        // Finishing removes the splash from the back stack, so pressing back on the main screen
        // does not come back here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            Utilidades.init();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        Intent in = getIntent();
        if (in != null && in.getExtras() != null && in.getExtras().containsKey("idNotificacao")) {

            int idNotificacao = getIntent().getExtras().getInt("idNotificacao");
            // getInt yields 0 when the stored value is not an int, and ids of 0 or below are never
            // reported.
            if (idNotificacao > 0) {
                NotificationUtil.sendOpenedStats(idNotificacao);
            }

        }

        openMainScreen();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
