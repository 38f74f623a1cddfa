/*
 * Shows one GIF full screen with keyword chips, share buttons, a favorite toggle, an optional
 * template button and, when ads are on, a banner. If the "urlMidia" extra is an empty string, the
 * GIF is first downloaded from "urlDownloadMidia" into a partial file, renamed into the gifs
 * folder, and only then loaded. Otherwise the given local path is loaded at once. mediaUrl is the
 * state shared by loadGif and every share handler, and those handlers read it at click time. The
 * download carries the tag "midia" plus mediaId, and onDestroy cancels requests by that same tag.
 */
package mensagens.amor.carinho;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bykv.vk.openvk.component.video.a.a.zrus;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.chip.ChipGroup;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;

import es.dmoral.toasty.Toasty;

public class ActivityVisualizarGifGifs extends AppCompatActivity {
    private ImageButton shareWhatsappButton;
    private ImageButton shareGalleryButton;
    private ImageButton shareGeneralButton;
    private ImageButton favoriteButton;
    private LinearLayout optionsLayout;
    private ChipGroup chipGroup;
    private SimpleDraweeView gifView;
    /**
     * Read back from the saved-state bundle in onCreate only when one exists, and default to 0
     * otherwise.
     */
    private long playbackPosition;
    private int playbackWindowIndex;
    /**
     * Holds a local file path, because loadGif wraps it with Uri.fromFile. An empty value after
     * reading the intent means the GIF must be downloaded first.
     */
    private String mediaUrl = "";
    private int mediaId;

    /**
     * These three template values come from intent extras in onCreate and are passed unchanged to
     * Utilidades.openTemplate.
     */
    private String template = "";
    private boolean isTemplateGif = false;
    private long templateSize = 0L;

    /**
     * The media id is passed twice, once as an int and once converted to a string by concatenating
     * it with an empty string.
     */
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

    private void closeActivity(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 1001 triggers the review flow. If showAskReviewDialog returns false,
        // the code falls back to maybeRequestReview.
        if (requestCode == 1001) {
            if (!Utilidades.showAskReviewDialog(this)) Utilidades.maybeRequestReview(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(zrus.d(2131581776));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        gifView = findViewById(zrus.d(2131384675));
        optionsLayout = findViewById(zrus.d(2131385309));
        chipGroup = findViewById(zrus.d(2131384672));
        // The bundle is null on a fresh launch, so both playback fields then keep their default 0.
        if (savedInstanceState != null) {
            playbackPosition = savedInstanceState.getLong("PLAYBACK_POSITION", 0);
            playbackWindowIndex = savedInstanceState.getInt("CURRENT_WINDOW_INDEX", 0);
        }

        // The "chaves" list becomes chips in chipGroup through AdapterMidias.adicionarCategorias.
        ArrayList keywords = getIntent().getParcelableArrayListExtra("chaves");

        mediaUrl = getIntent().getStringExtra("urlMidia");
        mediaId = getIntent().getIntExtra("idMidia", 0);

        template = getIntent().getStringExtra("template");
        isTemplateGif = getIntent().getBooleanExtra("isTemplateGif", false);
        templateSize = getIntent().getLongExtra("tamBytesTemplate", 0);

        AdapterMidias.adicionarCategorias(ActivityVisualizarGifGifs.this, keywords, chipGroup, false);

        // Only the empty string selects the download path; any other value is treated as an
        // existing local file.
        if (mediaUrl.equals("")) {
            String mediaAddress = getIntent().getStringExtra("urlDownloadMidia");

            // The GIF is downloaded into a partial file and moved into place once complete
            final File downloadFolder = new File(Utilidades.getStoragePath() + "/gifs-part/");
            final File mediaFolder = new File(Utilidades.getStoragePath() + "/gifs/");

            if (!downloadFolder.exists()) {
                downloadFolder.mkdirs();
            }

            if (!mediaFolder.exists()) {
                mediaFolder.mkdirs();
            }

            // For example, mediaId 42 gives gifs-part/gif_42-part.gif, and on success the file
            // moves to gifs/gif_42.gif.
            File tempFile = new File(downloadFolder, "gif_" + Long.toString(mediaId) + "-part" + ".gif");

            // The tag set on the returned handle must equal the string built in onDestroy, or
            // leaving the screen will not cancel the download.
            ASyncHttpProvider.getClient().get(
                    Utilidades.getContext(),
                    mediaAddress,
                    new FileAsyncHttpResponseHandler(tempFile) {
                        @Override
                        public void onCancel() {
                            Analytics.trackEvent("download", "gif", "cancelado", (long) mediaId);
                        }

                        @Override
                        public void onProgress(long bytesWritten, long totalSize) {
                            // Progress is only passed to the superclass; nothing on screen shows
                            // it.
                            super.onProgress(bytesWritten, totalSize);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, File file) {
                            // The destination path is built the same way as the partial name,
                            // without the "-part" suffix and inside the gifs folder.
                            File mediaFile = new File(Utilidades.getStoragePath() + "/gifs/gif_" + Long.toString(mediaId) + ".gif");
                            file.renameTo(mediaFile);

                            // mediaUrl is set to the destination path after the rename call. From
                            // then on, loadGif and the share buttons use the downloaded file.
                            mediaUrl = mediaFile.getAbsolutePath();
                            loadGif();
                            Analytics.trackEvent("download", "gif", "concluido", (long) mediaId);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                            Analytics.trackEvent("download", "gif", "erro", (long) mediaId);
                            Toasty.normal(ActivityVisualizarGifGifs.this, "Não foi possível baixar o GIF.", Toast.LENGTH_SHORT).show();
                            // A failed download shows a toast and closes the screen, because there
                            // is nothing to display.
                            finish();
                        }
                    }).setTag("midia" + mediaId);
        } else {
            loadGif();
        }

        shareWhatsappButton = findViewById(zrus.d(2131384851));
        shareGalleryButton =  findViewById(zrus.d(2131385330));
        shareGeneralButton =  findViewById(zrus.d(2131385329));
        favoriteButton = findViewById(zrus.d(2131385335));

        // When the remote-config flag "button_share_novo" is false, the general share button gets
        // a different icon; when true, it keeps the layout's icon.
        if (!Utilidades.getRemoteConfig().getBoolean("button_share_novo")) {
            shareGeneralButton.setImageDrawable(getResources().getDrawable(zrus.d(2131253813)));
        }

        shareWhatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The integer selects the share target. Mode 0 is logged as "whatsapp_direto", 3
                // as "galeria" and 4 as "geral_direto".
                Utilidades.compartilharGifGifs(mediaId, mediaUrl, 0, ActivityVisualizarGifGifs.this);
                Analytics.logEventWithParam("compartilhou", "botao_share", "whatsapp_direto");
            }
        });

        shareGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilidades.compartilharGifGifs(mediaId, mediaUrl, 3, ActivityVisualizarGifGifs.this);
                Analytics.logEventWithParam("compartilhou", "botao_share", "galeria");
            }
        });

        shareGeneralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilidades.compartilharGifGifs(mediaId, mediaUrl, 4, ActivityVisualizarGifGifs.this);
                Analytics.logEventWithParam("compartilhou", "botao_share", "geral_direto");
            }
        });

        favoriteButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The favorites database is queried on every click, so the icon always follows the
                // stored state rather than a cached field.
                if (Utilidades.getFavoritesDb().isFavorite(mediaId)) {
                    Utilidades.getFavoritesDb().removeFavorite(mediaId);
                    favoriteButton.setImageResource(R.drawable.ic_favorito);
                    Analytics.logEventWithAction("favoritos", "desfavoritou");
                } else {
                    Utilidades.getFavoritesDb().addFavorite(mediaId);
                    favoriteButton.setImageResource(R.drawable.ic_favorito_check);
                    Toasty.normal(ActivityVisualizarGifGifs.this, "Item adicionado aos favoritos!", Toast.LENGTH_SHORT).show();
                    Analytics.logEventWithAction("favoritos", "favoritou");
                }

            }
        });

        // Sets the starting icon to match the stored favorite state before any click.
        if (Utilidades.getFavoritesDb().isFavorite(mediaId)) {
            favoriteButton.setImageResource(R.drawable.ic_favorito_check);
        } else {
            favoriteButton.setImageResource(R.drawable.ic_favorito);
        }

        gifView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two views are flipped independently. They stay in step only when they start
                // with the same visibility, as the no-ads branch guarantees by making both
                // visible.
                optionsLayout.setVisibility(optionsLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                chipGroup.setVisibility(chipGroup.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });


        // The template button is shown and wired only when "isTemplateWithMedia" is true.
        // Otherwise it keeps whatever visibility the layout gives it.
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


        // With ads enabled, the overlay keeps its layout-defined visibility. Without ads, the else
        // branch forces both overlay views visible.
        if (Confs.adsEnabled) {
            LinearLayout ll = (LinearLayout) findViewById(zrus.d(2131385296));
            AdView adView = new AdView(this);
            adView.setAdUnitId(getString(zrus.d(2131974979)));
            ll.addView(adView);
            AdSize ad = AnunciosAdmob.getAdaptiveBannerSize(this);
            adView.setAdSize(ad);
            adView.setVisibility(View.GONE);
            // The container is held at the adaptive banner's pixel height while the ad view is
            // hidden. On load, the height switches to WRAP_CONTENT and the ad view becomes
            // visible.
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
            optionsLayout.setVisibility(View.VISIBLE);
            chipGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called either directly from onCreate or from the download success callback. It points the
     * drawee at the file in mediaUrl and lets Fresco start the animation on its own.
     */
    private void loadGif() {
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.fromFile(new File(mediaUrl))).setAutoPlayAnimations(true)
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    }
                })
                .build();
        gifView.setController(controller);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any in-flight download started in onCreate, using the same "midia" plus mediaId
        // tag. The true argument allows a running request to be interrupted.
        ASyncHttpProvider.getClient().cancelRequestsByTAG("midia" + mediaId, true);
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only the home item finishes the activity, yet every item is reported as handled by
        // returning true.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // This screen reports itself under the video-view screen name.
        Analytics.trackScreen("Tela visualizar vídeo");
    }

}
