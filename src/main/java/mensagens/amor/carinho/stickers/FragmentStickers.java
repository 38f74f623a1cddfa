/*
 * Shows the sticker packs in a vertical RecyclerView. The layout is returned at once, the packs
 * are read on a background executor, and the adapter is attached afterwards on the main thread.
 */
package mensagens.amor.carinho.stickers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import mensagens.amor.carinho.ApplicationExecutors;
import mensagens.amor.carinho.FragmentResetScroll;
import mensagens.amor.carinho.R;

/**
 * The stickers tab: the app's sticker packs, read through its sticker provider, and a trailing
 * "more stickers" card.
 */
public class FragmentStickers extends FragmentResetScroll {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stickers, container, false);
        RecyclerView list = view.findViewById(R.id.lista_pacotes);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        scrollView = list;
        ApplicationExecutors executors = new ApplicationExecutors();
        executors.getBackgroundExecutor().execute(() -> {
            // The read measures every sticker file, which is why it runs off the main thread.
            ArrayList<StickerPack> packs = StickerPackLoader.fetchStickerPacks(list.getContext().getApplicationContext());
            executors.getMainThreadExecutor().execute(() -> {
                // The read can end after the fragment was removed, and requireActivity would then
                // throw, so the adapter is set only while the fragment is still added.
                if (isAdded()) {
                    list.setAdapter(new AdapterListaPacotes(packs, requireActivity()));
                }
            });
        });
        return view;
    }
}
