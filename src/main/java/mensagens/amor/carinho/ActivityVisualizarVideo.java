/*
 * Plays one video, taken from the launching intent's URL, in a fullscreen looping player, and
 * offers buttons to share it, save it, mark it as a favorite, open a related template and close
 * the screen. The player's life depends on the API level. Above M it is built in onStart and
 * released in onStop. At M or below it is built in onResume and released in onPause. Each release
 * stores the playback position and window index, and the next build seeks back to them. Those
 * values also survive recreation through the instance state bundle.
 */
package mensagens.amor.carinho;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bykv.vk.openvk.component.video.a.a.zrus;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.chip.ChipGroup;

import es.dmoral.toasty.Toasty;

public class ActivityVisualizarVideo extends AppCompatActivity {

    private ExoPlayer player;
    /**
     * Read from the "idMidia" extra, defaulting to 0, and used as the key for the favorites store
     * and as the id passed to the share and template helpers.
     */
    private int mediaId;
    private PlayerView playerView;
    /**
     * This and windowIndex hold the resume point between player builds; releasePlayer and
     * onSaveInstanceState write them, and initializePlayer's seekTo reads them.
     */
    private long playbackPosition;
    private int windowIndex;
    private ChipGroup chipGroup;
    private LinearLayout controlsContainer;
    /**
     * The three template fields are copied from intent extras and only forwarded, unchanged, by
     * openTemplate.
     */
    private String template = "";
    private boolean templateIsGif = false;
    private long templateSizeBytes = 0;
    private ImageButton whatsappButton, galleryButton, shareButton, favoriteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(zrus.d(R.layout.activity_visualizar_video));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        playerView = findViewById(zrus.d(R.id.player_video));
        controlsContainer = findViewById(zrus.d(R.id.controlsContainer));
        chipGroup = findViewById(zrus.d(R.id.chip_group_view));

        // Ties the action buttons and category chips to the player's controller, so tapping the
        // video shows or hides them together with the playback controls.
        playerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
                controlsContainer.setVisibility(visibility);
                chipGroup.setVisibility(visibility);
            }
        });

        // Only a recreated activity restores these; on a fresh launch both stay 0, so playback
        // starts at the start of the first window.
        if (savedInstanceState != null) {
            playbackPosition = savedInstanceState.getLong("PLAYBACK_POSITION", 0);
            windowIndex = savedInstanceState.getInt("CURRENT_WINDOW_INDEX", 0);
        }

        // Captured by the share listeners below; initializePlayer reads the same extra again on
        // its own instead of using this local.
        String urlMidia = getIntent().getStringExtra("urlMidia");
        mediaId = getIntent().getIntExtra("idMidia", 0);
        template = getIntent().getStringExtra("template");
        templateIsGif = getIntent().getBooleanExtra("isTemplateGif", false);
        templateSizeBytes = getIntent().getLongExtra("tamBytesTemplate", 0);

        whatsappButton = findViewById(zrus.d(R.id.btn_share_whatsapp));
        galleryButton = findViewById(zrus.d(R.id.btn_save_gallery));
        shareButton = findViewById(zrus.d(R.id.btn_share));
        favoriteButton = findViewById(zrus.d(R.id.btn_favorite));

        // When the remote flag is false, the share button gets the ic_compartilhar drawable in
        // place of its layout icon.
        if (!Utilidades.getRemoteConfig().getBoolean("button_share_novo")) {
            shareButton.setImageDrawable(getResources().getDrawable(zrus.d(R.drawable.ic_compartilhar)));
        }

        AdapterMidias.adicionarCategorias(this, getIntent().getParcelableArrayListExtra("chaves"), chipGroup, false);

        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The third argument selects the share mode; in this file 0 is paired with the
                // "whatsapp_direto" analytics label, 3 with "galeria" and 4 with "geral_direto".
                Utilidades.compartilharVideo(urlMidia, mediaId, 0, ActivityVisualizarVideo.this);
                Analytics.logEventWithParam("compartilhou", "botao_share", "whatsapp_direto");
            }
        });
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utilidades.compartilharVideo(urlMidia, mediaId, 3, ActivityVisualizarVideo.this);
                Analytics.logEventWithParam("compartilhou", "botao_share", "galeria");
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utilidades.compartilharVideo(urlMidia, mediaId, 4, ActivityVisualizarVideo.this);
                Analytics.logEventWithParam("compartilhou", "botao_share", "geral_direto");
            }
        });
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the store on every tap rather than keeping a local flag, so the toggle and
                // its icon always follow the stored state.
                if (Utilidades.getFavoritesDb().isFavorite(mediaId)) {
                    Utilidades.getFavoritesDb().removeFavorite(mediaId);
                    favoriteButton.setImageResource(R.drawable.ic_favorito);

                    Analytics.logEventWithAction("favoritos", "desfavoritou");
                } else {
                    Utilidades.getFavoritesDb().addFavorite(mediaId);
                    favoriteButton.setImageResource(R.drawable.ic_favorito_check);
                    Toasty.normal(ActivityVisualizarVideo.this, "Item adicionado aos favoritos!", Toast.LENGTH_SHORT).show();

                    Analytics.logEventWithAction("favoritos", "favoritou");
                }
            }
        });

        // Sets the starting icon from the stored state, so an item favorited earlier opens already
        // checked.
        if (Utilidades.getFavoritesDb().isFavorite(mediaId)) {
            favoriteButton.setImageResource(R.drawable.ic_favorito_check);
        } else {
            favoriteButton.setImageResource(R.drawable.ic_favorito);
        }

        // The template button stays in its layout state unless the intent sets this extra to true.
        if (getIntent().getBooleanExtra("isTemplateWithMedia", false)) {
            findViewById(zrus.d(R.id.btn_open_template)).setVisibility(View.VISIBLE);
            findViewById(zrus.d(R.id.btn_open_template)).setOnClickListener(this::openTemplate);
        }
        findViewById(zrus.d(R.id.btn_close)).setOnClickListener(this::closeScreen);

        // With ads on, the banner stays hidden while the container reserves the adaptive banner
        // height, so the layout does not jump when the ad arrives. With ads off, the controls and
        // chips are shown straight away.
        if (Confs.adsEnabled) {
            LinearLayout adContainer = findViewById(zrus.d(R.id.adContainer));
            AdView adView = new AdView(this);
            adView.setAdUnitId(getString(zrus.d(R.string.admob_banner)));
            adContainer.addView(adView);
            AdSize adSize = AnunciosAdmob.getAdaptiveBannerSize(this);
            adView.setAdSize(adSize);
            adView.setVisibility(View.GONE);
            adContainer.getLayoutParams().height = adSize.getHeightInPixels(this);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Once an ad loads, the fixed reserved height gives way to wrap_content and
                    // the banner becomes visible.
                    adContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    adView.setVisibility(View.VISIBLE);
                }
            });
            adView.loadAd(AnunciosAdmob.buildAdRequest());
        } else {
            controlsContainer.setVisibility(View.VISIBLE);
            chipGroup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 1001, maybeRequestReview runs only when showAskReviewDialog returns
        // false.
        if (requestCode == 1001) {
            if (!Utilidades.showAskReviewDialog(this)) Utilidades.maybeRequestReview(this);
        }
    }

    private void openTemplate(View view) {
        // The last argument is the id as a string, so an id of 42 becomes "42".
        Utilidades.openTemplate(this, mediaId, template, templateIsGif, templateSizeBytes, "" + mediaId);
    }

    private void closeScreen(View view) {
        this.finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Above M the player is built when the activity becomes visible, so playback can continue
        // in multi-window mode while another window has focus.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // At M or below this is the only build point. Above M, onStart has normally built the
        // player already, so this branch runs there only while player is still null.
        if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.M || player == null)) {
            initializePlayer();
        }

        Analytics.trackScreen("Tela visualizar vídeo");
    }

    @Override
    public void onPause() {
        super.onPause();
        // At M or below the player is freed as soon as the activity loses focus, pairing with the
        // build in onResume.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Above M the player is freed only when the activity is no longer visible, pairing with
        // the build in onStart.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Position and window come from the live player if one exists, otherwise from the last
        // releasePlayer.
        if (player != null) {
            playbackPosition = player.getCurrentPosition();
            windowIndex = player.getCurrentWindowIndex();
        }
        outState.putLong("PLAYBACK_POSITION", playbackPosition);
        outState.putInt("CURRENT_WINDOW_INDEX", windowIndex);
    }

    void initializePlayer() {
        // Builds a new player on every call without releasing an existing one, so callers reach it
        // only after releasePlayer or while player is null.
        player = new ExoPlayer.Builder(this)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(this))
                .build();

        playerView.setPlayer(player);

        MediaItem mediaItem = MediaItem.fromUri(getIntent().getStringExtra("urlMidia"));
        player.setMediaItem(mediaItem);
        player.prepare();
        // repeat mode: all
        player.setRepeatMode(2);
        // If the "exibirAnuncio" extra is true, the video is prepared but waits paused instead of
        // starting on its own.
        player.setPlayWhenReady(!getIntent().getBooleanExtra("exibirAnuncio", false));
        // Resumes where the last player stopped; for example, after a release at 12000 ms in
        // window 0, the rebuilt player starts at 12000 ms.
        player.seekTo(windowIndex, playbackPosition);

        // The controller's listener fires only on changes, so the buttons and chips are matched to
        // its current state right after the player is attached.
        controlsContainer.setVisibility(playerView.isControllerVisible() ? View.VISIBLE : View.GONE);
        chipGroup.setVisibility(playerView.isControllerVisible() ? View.VISIBLE : View.GONE);
    }

    private void releasePlayer() {
        // A second call, or a call before any build, does nothing, because player is null.
        if (player != null) {
            playbackPosition = player.getCurrentPosition();
            windowIndex = player.getCurrentWindowIndex();
            player.release();
            // Clearing the field lets onResume above M detect that the player must be rebuilt, and
            // keeps onSaveInstanceState from reading a released player.
            player = null;
        }
    }

}
