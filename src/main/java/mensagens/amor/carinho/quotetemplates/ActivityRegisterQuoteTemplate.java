/*
 * Activity whose onCreate only calls the superclass and sets activity_register_quote_template as
 * its content view.
 */
package mensagens.amor.carinho.quotetemplates;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import mensagens.amor.carinho.R;

public class ActivityRegisterQuoteTemplate extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_quote_template);

    }
}
