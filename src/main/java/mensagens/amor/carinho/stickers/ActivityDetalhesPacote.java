/*
 * Shows one sticker pack taken from the "sticker_pack" intent extra: its first sticker as the
 * cover, the sticker count, the total size formatted for display, and a four-column grid of all
 * its stickers fed by AdapterListaImagensPacote. The add button logs a click and waits for
 * Anuncios.showInterstitial to complete. It then hands the pack to the inherited addStickerPack,
 * whose add results come back through onActivityResult. A banner ad is placed in the bottom
 * container.
 */
package mensagens.amor.carinho.stickers;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mensagens.amor.carinho.Analytics;
import mensagens.amor.carinho.Anuncios;
import mensagens.amor.carinho.R;
import mensagens.amor.carinho.Utilidades;

public class ActivityDetalhesPacote extends AddStickerPackActivity {

    private StickerPack stickerPack;
    private RecyclerView stickersRecycler;
    private GridLayoutManager gridLayoutManager;
    private ImageView stickerImage;
    private TextView stickerCountText;
    private TextView sizeText;
    private Button addButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalhes_pacote);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Anuncios.initAds(this);

        // The extra must be present and non-null, because every line below dereferences
        // stickerPack without a check.
        stickerPack = getIntent().getParcelableExtra("sticker_pack");

        Analytics.logEventWithParam("abriu", "Detalhes", stickerPack.identifier);

        //mostra botão voltar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(stickerPack.name);

        stickerImage = (ImageView) findViewById(R.id.imageView);
        stickerCountText = (TextView) findViewById(R.id.textView16);
        sizeText = (TextView) findViewById(R.id.textSize);
        stickersRecycler = (RecyclerView) findViewById(R.id.stickerList);
        addButton = (Button) findViewById(R.id.add_button);

        // The first sticker is the cover, so the pack needs at least one sticker or get(0) throws.
        stickerImage.setImageURI(StickerPackLoader.buildAssetUri(stickerPack.identifier, stickerPack.getStickers().get(0).imageFileName));
        stickerCountText.setText(stickerPack.getStickers().size() + " stickers");
        sizeText.setText(Formatter.formatShortFileSize(this, stickerPack.getTotalSize()));

        // Declares that adapter changes do not alter the RecyclerView's own size, which lets it
        // skip full layout passes.
        stickersRecycler.setHasFixedSize(true);
        gridLayoutManager = new GridLayoutManager(this, 4);
        stickersRecycler.setLayoutManager(gridLayoutManager);

        AdapterListaImagensPacote adapter = new AdapterListaImagensPacote(stickerPack,this);
        stickersRecycler.setAdapter(adapter);

        addButton.setOnClickListener(v -> onAddClick(v));

        LinearLayout bannerLayout = findViewById(R.id.banner_container);
        Anuncios.showBannerBottom(this,bannerLayout);

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation just closes this screen and returns to whatever started it.
        finish();
        return true;
    }


    private void onAddClick(View view) {
        Analytics.logEventWithParam("clique","adicionar",stickerPack.identifier);
        // The pack is added only from the interstitial's completion callback, and the callback's
        // flag is passed through as addStickerPack's third argument.
        Anuncios.showInterstitial(this, new Anuncios.OnIntersticialCompleted() {
            @Override
            public void onCompleted(boolean startTs) {
                addStickerPack(stickerPack.identifier,stickerPack.name,startTs);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calling super first lets AddStickerPackActivity handle its own add-pack results. Code
        // 1001 is also checked here: it shows the ask-review dialog, and when that returns false
        // it requests a review instead.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (!Utilidades.showAskReviewDialog(this))
                Utilidades.maybeRequestReview(this);
        }
    }
}
