/*
 * Screen that only inflates the activity_register_media layout when created and adds no behaviour
 * beyond its base activity.
 */
package mensagens.amor.carinho.tempatescommons;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import mensagens.amor.carinho.R;

public class ActivityRegisterMedia extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((int) R.layout.activity_register_media);

    }
}
