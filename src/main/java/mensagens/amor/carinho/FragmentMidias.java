package mensagens.amor.carinho;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.tabs.TabLayout;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A media list paged from the feed (RetornarMidiasJson). Without arguments it is the main
 * screen's feed, whose tab picks the "aba" sent; with arguments (see argumentos) it lists a
 * category, the favourites or the templates.
 */
public class FragmentMidias extends FragmentResetScroll implements FragmentChangeableGridList {

    private final HashMap<String, String> params = new HashMap<>();
    private String filtro = "";
    private AdapterMidias adapter;
    private RetornarMidiasJson loader;
    private View vazio;
    private int pagina;
    /** Items of the loader's accumulated list already taken, and media rows shown. */
    private int recebidas;
    private int mostradas;
    private boolean carregando;
    private boolean fim;

    /**
     * Arguments for a list of one category (idChave, nomeChave), of the given ids (favoritos, a
     * CSV) or of one feed tab (aba); filtro goes to AdapterMidias.setFiltro.
     */
    public static Bundle argumentos(String chave, String valor, String filtro) {
        Bundle args = new Bundle();
        args.putString(chave, valor);
        args.putString("filtro", filtro);
        return args;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lista_midias, container, false);
        vazio = view.findViewById(R.id.vazio);

        if (getArguments() != null) {
            for (String key : getArguments().keySet()) {
                if (key.equals("filtro")) filtro = getArguments().getString(key);
                else params.put(key, getArguments().getString(key));
            }
        }

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(filtro.equals("templates") ? 2 : 1, StaggeredGridLayoutManager.VERTICAL);
        adapter = new AdapterMidias(layoutManager, params.containsKey("idChave") ? params.get("idChave") : "", requireActivity());
        adapter.setFiltro(filtro);
        if (!filtro.equals("templates")) adapter.atualizarColunas();

        scrollView = view.findViewById(R.id.lista);
        scrollView.setLayoutManager(layoutManager);
        scrollView.setAdapter(adapter);
        scrollView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The next page is asked for when one of the last four rows shows.
                int[] ultimas = layoutManager.findLastVisibleItemPositions(null);
                int ultima = -1;
                for (int p : ultimas) ultima = Math.max(ultima, p);
                if (!carregando && !fim && ultima >= adapter.getItemCount() - 4) carregar();
            }
        });

        // The main feed starts on the tab the main screen shows.
        TabLayout tabs = getArguments() == null ? requireActivity().findViewById(R.id.tab_layout) : null;
        if (tabs != null && tabs.getSelectedTabPosition() >= 0)
            selectTab(tabs.getTabAt(tabs.getSelectedTabPosition()).getId());
        else
            recarregar();
        return view;
    }

    /**
     * The main screen's tab: the feed of the first tab (categories) is the general one.
     */
    public void selectTab(int tabId) {
        if (tabId == R.id.tab_recomendados) params.put("aba", "recomendados");
        else if (tabId == R.id.tab_recentes) params.put("aba", "recentes");
        else if (tabId == R.id.tab_populares) params.put("aba", "populares");
        else params.remove("aba");

        if (adapter != null) recarregar();
    }

    private void recarregar() {
        final RetornarMidiasJson atual = new RetornarMidiasJson(requireContext(), params);
        loader = atual;
        loader.setListener(new RetornarMidiasJson.OnCompleteEventListener() {
            @Override
            public void onLoaded(ArrayList<Midia> midias, int anuncioPri) {
                if (loader != atual) return;
                mostrar(midias, anuncioPri);
            }

            @Override
            public void onError(String mensagem) {
                if (loader != atual) return;
                adapter.removerUltimo();
                carregando = false;
                fim = true;
                if (isAdded())
                    Toasty.normal(requireContext(), R.string.ops_aconteceu_erro, Toast.LENGTH_SHORT).show();
            }
        });
        pagina = 0;
        recebidas = 0;
        mostradas = 0;
        fim = false;
        adapter.limparMidias();
        if ("".equals(params.get("favoritos"))) vazio.setVisibility(View.VISIBLE);
        else carregar();
    }

    private void carregar() {
        carregando = true;
        params.put("pag", Integer.toString(pagina));
        // The loading row stays last until the page arrives.
        adapter.adicionarAnuncio();
        loader.load();
    }

    private void mostrar(ArrayList<Midia> midias, int anuncioPri) {
        adapter.removerUltimo();

        List<Midia> novas = new ArrayList<>();
        String favoritos = params.containsKey("favoritos") ? "," + params.get("favoritos") : null;
        for (Midia midia : midias.subList(recebidas, midias.size())) {
            if (favoritos == null || favoritos.contains("," + midia.getId() + ",")) novas.add(midia);
        }

        List<Midia> linhas = new ArrayList<>();
        for (Midia midia : novas) {
            int tipoAnuncio = tipoAnuncio(mostradas++, anuncioPri);
            if (tipoAnuncio != 0) linhas.add(anuncio(tipoAnuncio));
            linhas.add(midia);
        }
        adapter.adicionarTodas(linhas);

        fim = midias.size() == recebidas;
        recebidas = midias.size();
        pagina++;
        carregando = false;
        vazio.setVisibility(adapter.getItemCount() == 0 && fim ? View.VISIBLE : View.GONE);
        // A page whose items were all left out gives nothing to scroll to: the next one follows.
        if (linhas.isEmpty() && !fim) carregar();
    }

    /**
     * Ad row (5 banner, 6 native, 0 none) to put before the media item of the given index: the
     * first at "primeiro", then natives and banners at their remote intervals, while ads are on.
     */
    private static int tipoAnuncio(int indice, int primeiro) {
        if (!Confs.adsEnabled || primeiro <= 0 || indice < primeiro) return 0;
        long nativo = Anuncios.getNativeAdDisplayCount();
        long banner = Anuncios.getBannerDisplayCount();
        if (indice == primeiro) return 5;
        if (nativo > 0 && (indice - primeiro) % nativo == 0) return 6;
        if (banner > 0 && (indice - primeiro) % banner == 0) return 5;
        return 0;
    }

    private static Midia anuncio(int tipo) {
        Midia midia = new Midia();
        midia.setType(tipo);
        midia.setSize(Utilidades.screenWidthPxF, -2);
        return midia;
    }

    @Override
    public void onViewModeChanged() {
        adapter.atualizarColunas();
    }

    @Override
    public void onAdsRemoved() {
        // removerAnuncios reads every row, so the loading row steps out meanwhile.
        if (carregando) adapter.removerUltimo();
        adapter.removerAnuncios();
        if (carregando) adapter.adicionarAnuncio();
    }
}
