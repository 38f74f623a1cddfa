/*
 * Shows one image full screen in a TouchImageView, loaded with Glide from the "urlImg" extra.
 * Around it are keyword chips, share buttons, a favorite toggle, an optional template button and,
 * when ads are on, a banner. Tapping the image shows or hides the options bar and chips together,
 * tracked by overlayVisible. Share buttons pass the image URL, the "textoMidia" text, the media id
 * and a target mode to Utilidades.compartilharImagem. onDestroy clears the image view's drawable.
 */
package mensagens.amor.carinho;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bykv.vk.openvk.component.video.a.a.zrus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;

import es.dmoral.toasty.Toasty;

public class ActivityVisualizarImagem extends AppCompatActivity  {
    private ImageButton shareWhatsappButton;
    private ImageButton shareGalleryButton;
    private ImageButton shareGeneralButton;
    private ImageButton favoriteButton;
    private LinearLayout optionsLayout;
    private TouchImageView imageView;
    private ChipGroup chipGroup;
    private int mediaId;

    /**
     * Starts true, assuming the overlay begins visible. The no-ads branch of onCreate makes that
     * so by showing both views.
     */
    private boolean overlayVisible = true;

    private String template = "";
    private boolean isTemplateGif = false;
    private long templateSize = 0L;

    private void shareTemplate(View view) {
        Utilidades.openTemplate(
                this,
                mediaId,
                template,
                isTemplateGif,
                templateSize,
                mediaId + ""
        );
    }

    /**
     * Both views get the same new visibility, and the flag is then re-read from optionsLayout.
     * Starting from true, the first tap hides both and sets false; the next tap shows both and
     * sets true.
     */
    private void toggleOverlay(View view) {
        optionsLayout.setVisibility(overlayVisible ? View.GONE : View.VISIBLE);
        chipGroup.setVisibility(!overlayVisible ? View.VISIBLE : View.GONE);
        overlayVisible = optionsLayout.getVisibility() == View.VISIBLE;
    }

    private void closeActivity(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1001) {
            if (!Utilidades.showAskReviewDialog(this)) Utilidades.maybeRequestReview(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(zrus.d(2131581791));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        imageView = findViewById(zrus.d(2131384678));
        // The same "urlImg" extra is read again later as shareUrl, so the displayed image and the
        // shared one always match.
        String imgUrl = getIntent().getStringExtra("urlImg");
        mediaId = getIntent().getIntExtra("idMidia", 0);

        template = getIntent().getStringExtra("template");
        isTemplateGif = getIntent().getBooleanExtra("isTemplateGif", false);
        templateSize = getIntent().getLongExtra("tamBytesTemplate", 0);

        // Glide requests made with the application context are not tied to this activity's
        // lifecycle, so the load is not paused or cleared with the screen.
        Glide.with(getApplicationContext()).load(imgUrl).into(imageView);

        optionsLayout = findViewById(zrus.d(2131385309));
        chipGroup = findViewById(zrus.d(2131384672));

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOverlay(v);

            }
        });


        shareWhatsappButton = findViewById(zrus.d(2131384851));
        shareGalleryButton =  findViewById(zrus.d(2131385330));
        shareGeneralButton =  findViewById(zrus.d(2131385329));
        favoriteButton = findViewById(zrus.d(2131385335));

        // These finals are captured by the share click listeners below.
        final String shareUrl = getIntent().getStringExtra("urlImg");
        final String textoMidia = getIntent().getStringExtra("textoMidia");
        final ArrayList chaves = getIntent().getParcelableArrayListExtra("chaves");
        AdapterMidias.adicionarCategorias(this, chaves, chipGroup, false);

        // When the remote-config flag "button_share_novo" is false, the general share button gets
        // a different icon.
        if (!Utilidades.getRemoteConfig().getBoolean("button_share_novo")) {
            shareGeneralButton.setImageDrawable(getResources().getDrawable(zrus.d(2131253813)));
        }

        shareWhatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 0 is logged as "whatsapp_direto", 3 as "galeria" and 4 as "geral_direto",
                // the same codes the GIF screen uses.
                Utilidades.compartilharImagem(shareUrl, textoMidia, mediaId, 0, ActivityVisualizarImagem.this);
                Analytics.logEventWithParam("compartilhou", "botao_share", "whatsapp_direto");
            }
        });

        shareGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilidades.compartilharImagem(shareUrl, textoMidia, mediaId, 3, ActivityVisualizarImagem.this);
                Analytics.logEventWithParam("compartilhou", "botao_share", "galeria");
            }
        });

        shareGeneralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilidades.compartilharImagem(shareUrl, textoMidia, mediaId, 4, ActivityVisualizarImagem.this);
                Analytics.logEventWithParam("compartilhou", "botao_share", "geral_direto");
            }
        });


        favoriteButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The favorites database is checked on each click, so the icon follows the stored
                // state.
                if (Utilidades.getFavoritesDb().isFavorite(mediaId)) {
                    Utilidades.getFavoritesDb().removeFavorite(mediaId);
                    favoriteButton.setImageResource(R.drawable.ic_favorito);
                    Analytics.logEventWithAction("favoritos", "desfavoritou");
                } else {
                    Utilidades.getFavoritesDb().addFavorite(mediaId);
                    favoriteButton.setImageResource(R.drawable.ic_favorito_check);
                    Toasty.normal(ActivityVisualizarImagem.this, "Item adicionado aos favoritos!", Toast.LENGTH_SHORT).show();
                    Analytics.logEventWithAction("favoritos", "favoritou");
                }

            }
        });

        // Sets the starting favorite icon from the database.
        if (Utilidades.getFavoritesDb().isFavorite(mediaId)) {
            favoriteButton.setImageResource(R.drawable.ic_favorito_check);
        } else {
            favoriteButton.setImageResource(R.drawable.ic_favorito);
        }

        // The template button is wired only when "isTemplateWithMedia" is true.
        if (getIntent().getBooleanExtra("isTemplateWithMedia", false)) {
            int id = zrus.d(2131385341);
            findViewById(id).setVisibility(View.VISIBLE);

            findViewById(id).setOnClickListener((view) -> {
                shareTemplate(view);
            });
        }

        findViewById(zrus.d(2131385099))
                .setOnClickListener((view -> {
                    closeActivity(view);
                }));

        // The banner follows the same pattern as the GIF screen but uses a different ad unit
        // string resource.
        if (Confs.adsEnabled) {
            LinearLayout ll = (LinearLayout) findViewById(zrus.d(2131385296));
            AdView adView = new AdView(this);
            adView.setAdUnitId(getString(zrus.d(2131974978)));
            ll.addView(adView);
            AdSize ad = AnunciosAdmob.getAdaptiveBannerSize(this);
            adView.setAdSize(ad);
            adView.setVisibility(View.GONE);
            // The container keeps the banner's pixel height until onAdLoaded switches it to
            // WRAP_CONTENT.
            ll.getLayoutParams().height = ad.getHeightInPixels(this);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    ll.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    adView.setVisibility(View.VISIBLE);
                }
            });
            adView.loadAd(AnunciosAdmob.buildAdRequest());
        } else {
            // Without ads, both overlay views are forced visible, which matches the initial true
            // value of overlayVisible.
            optionsLayout.setVisibility(View.VISIBLE);
            chipGroup.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers the case where onCreate never reached the assignment. Clearing the
        // drawable drops the view's reference to the loaded image.
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports this screen under the image-view screen name.
        Analytics.trackScreen("Tela visualizar imagem");

    }

}
