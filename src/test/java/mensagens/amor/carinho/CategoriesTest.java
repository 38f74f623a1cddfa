/*
 * Drives the main screen, the category screens, search and favourites against the content server
 * and checks what they show and request. Categories are identified by the idChave extra of the
 * intents that rows, chips and suggestions start; opened takes each started intent in turn. A
 * category screen's items are checked against the server's own data file, read by itemsOf.
 * Favourites are checked by opening the favourites screen twice.
 */
package mensagens.amor.carinho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Categories, a category's items, search and favourites, on the content server's data. */
public class CategoriesTest extends AppTest {

    @Test
    public void categoriesTabStripAndChipsOpenOnlyThatCategorysItems() throws Exception {
        ActivityPrincipal main = startApp(new Intent(Intent.ACTION_MAIN));
        RecyclerView feed = main.findViewById(R.id.lista);
        ((ViewHolderMidiaImagem) FeedTest.row(feed, 101)).chipGroup.getChildAt(0).performClick();
        // The first chip on the image row with id 101 opens category 1.
        assertEquals("1", opened(main).getStringExtra("idChave"));

        RecyclerView strip = main.findViewById(R.id.rvrecyclerview);
        // Strip row 6 opens category 1, while row 11 switches the bottom navigation to the
        // categories tab.
        clickRow(strip, 6);
        assertEquals("1", opened(main).getStringExtra("idChave"));
        clickRow(strip, 11);
        assertEquals(R.id.button_categorias, ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getSelectedItemId());

        // The categories fragment's root view is its RecyclerView.
        RecyclerView categories = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag("FragmentCategorias").getView();
        waitFor(() -> categories.getAdapter() != null);
        AdapterCategorias rows = (AdapterCategorias) categories.getAdapter();
        int carinho = 0;
        while (!rows.getItem(carinho).getNome().equals("carinho")) carinho++;
        assertEquals("Sentimentos", rows.getItem(0).getNome());
        clickRow(categories, carinho);
        Intent open = opened(main);
        // "carinho" has id 7 in this data.
        assertEquals("7", open.getStringExtra("idChave"));

        ActivityAbrirChave category = Robolectric.buildActivity(ActivityAbrirChave.class, open).setup().get();
        RecyclerView items = category.findViewById(R.id.lista);
        waitFor(() -> items.getAdapter() != null && items.getAdapter().getItemCount() > 10);
        // The category screen asked for its items with idChave 7.
        assertEquals("7", last(server.received("json_midias_novo8.php")).get("idChave"));
        assertTrue(itemsOf(7).containsAll(ids(items)));
        // More than ten rows but ten media ids: ids leaves out ad and loading rows, so the rest
        // are rows of those kinds.
        assertEquals(10, ids(items).size());
    }

    @Test
    public void searchListsTheCategoriesOfTheWords() throws Exception {
        ActivityPrincipal main = startApp(new Intent(Intent.ACTION_MAIN));
        shadowOf(main).clickMenuItem(R.id.action_search);
        ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class, opened(main)).setup().get();
        ListView suggestions = search.findViewById(R.id.sugestoes);
        ((EditText) search.findViewById(R.id.pesquisa)).setText("amanhecer");
        // "amanhecer" is sent as the pesquisa parameter, and two suggestions come back.
        waitFor(() -> suggestions.getCount() == 2);
        assertEquals("amanhecer", last(server.received("json_pesquisa.php")).get("pesquisa"));
        assertEquals("carinho", ((ItemCategoria) suggestions.getItemAtPosition(1)).getNome());

        // Clicking suggestion 1, "carinho", opens category 7, the same id the categories tab gives
        // it.
        suggestions.performItemClick(null, 1, 1);
        assertEquals("7", opened(search).getStringExtra("idChave"));

        ((EditText) search.findViewById(R.id.pesquisa)).setText("");
        // Clearing the text empties the list at once, with no wait.
        assertEquals(0, suggestions.getCount());
    }

    @Test
    public void favouritesListWhatWasMarkedAndDropWhatWasUnmarked() throws Exception {
        ActivityPrincipal main = startApp(new Intent(Intent.ACTION_MAIN));
        RecyclerView feed = main.findViewById(R.id.lista);
        ((ViewHolderMidiaImagem) FeedTest.row(feed, 101)).botaoFavoritar.performClick();
        ((ViewHolderMidiaTexto) FeedTest.row(feed, 1)).botaoFavoritar.performClick();

        ActivityFavoritos favourites = openFavourites(main);
        RecyclerView items = favourites.findViewById(R.id.lista);
        ((ViewHolderMidiaTexto) FeedTest.row(items, 1)).botaoFavoritar.performClick();
        // Unmarking 1 inside the open favourites list leaves both rows shown until the list is
        // opened again.
        assertEquals(Set.of(101, 1), new HashSet<>(ids(items)));

        items = openFavourites(main).findViewById(R.id.lista);
        FeedTest.row(items, 101);
        // Reopened, the list holds only 101.
        assertEquals(List.of(101), ids(items));
    }

    /** The drawer's favourites, after the rewarded-ad gate. */
    private static ActivityFavoritos openFavourites(ActivityPrincipal main) throws Exception {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_frases_favoritas, 0);
        // The drawer item starts the favourites screen for a result, so the intent is taken from
        // there and the screen is built from it.
        Intent open = FeedTest.startedForResult(main).intent;
        return Robolectric.buildActivity(ActivityFavoritos.class, open).setup().get();
    }

    private static Intent opened(android.app.Activity screen) throws InterruptedException {
        // Waits until a screen start is queued, then takes it off the queue, so the next call sees
        // only later starts.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void clickRow(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        // The holder for the position exists only once layout has run after the scroll, so the
        // click waits for it.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The ids of the content server's items of one category, from its data set. */
    private static Set<Integer> itemsOf(int category) throws Exception {
        Set<Integer> ids = new HashSet<>();
        // The path is relative to the working directory; each media lists its category ids under
        // chaves, and each one that lists the category adds its id.
        for (JsonElement m : JsonParser.parseString(Files.readString(Paths.get("stubs/server/data/dados.json"))).getAsJsonObject().getAsJsonArray("midias"))
            for (JsonElement c : m.getAsJsonObject().getAsJsonArray("chaves"))
                if (c.getAsInt() == category) ids.add(m.getAsJsonObject().get("id").getAsInt());
        return ids;
    }
}
