/*
 * Lists the user's favourite media. The favourite ids are read as a CSV from the favourites
 * database and passed to a FragmentMidias under the favoritos key, which keeps only those items
 * from the feed.
 */
package mensagens.amor.carinho;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The favourite items: the ids kept in BancoDadosFavoritos, listed through the feed.
 */
public class ActivityFavoritos extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_midias);
        setTitle(R.string.favoritos);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Anuncios.showBannerList(this, (LinearLayout) findViewById(R.id.banner));

        // A restored instance keeps its fragment, so the list is built only on first creation.
        if (savedInstanceState == null) {
            FragmentMidias fragment = new FragmentMidias();
            fragment.setArguments(FragmentMidias.argumentos("favoritos", Utilidades.getFavoritesDb().getFavoriteIdsCsv(), ""));
            getSupportFragmentManager().beginTransaction().replace(R.id.conteudo, fragment).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
