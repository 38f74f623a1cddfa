/*
 * Plays the media at the intent's "urlMidia" extra in an ExoPlayer view, with WhatsApp, gallery,
 * general-share and favorite buttons for the "idMidia" item and an optional banner ad. On API 23
 * and below the player is built in onResume and released in onPause; above that it is built in
 * onStart and released in onStop. releasePlayer keeps the resume point in fields,
 * onSaveInstanceState writes it to the bundle, onCreate reads it back, and initPlayer's seek
 * applies it. Tapping the player shows or hides the button row.
 */
package mensagens.amor.carinho;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bykv.vk.openvk.component.video.a.a.zrus;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import es.dmoral.toasty.Toasty;

public class ActivityVisualizarAudio extends AppCompatActivity {

    /**
     * Resume point shared by releasePlayer, onSaveInstanceState and initPlayer; both are 0 unless
     * a saved bundle supplied values.
     */
    private long playbackPosition;
    private int currentWindowIndex;
    private PlayerView playerView;
    private com.google.android.exoplayer2.ExoPlayer player;

    private ImageButton shareWhatsappButton;
    private ImageButton shareGalleryButton;
    private ImageButton shareGeneralButton;
    private ImageButton favoriteButton;
    private LinearLayout controlsLayout;

    /**
     * Mirrors whether controlsLayout is shown; the player click listener flips it and the no-ads
     * branch sets it true.
     */
    private boolean controlsVisible = false;

    /**
     * Stores the position first so the next initPlayer seeks back to it; nulling player tells
     * onResume and onSaveInstanceState that no player is live, and makes a repeat call a no-op.
     */
    private void releasePlayer() {
        if (player != null) {
            playbackPosition = player.getCurrentPosition();
            currentWindowIndex = player.getCurrentWindowIndex();
            player.release();
            player = null;
        }
    }

    /**
     * Builds a new player on every call, so the lifecycle pairs each call with releasePlayer;
     * playback waits paused when the "exibirAnuncio" extra is true.
     */
    void initPlayer() {

        player = new com.google.android.exoplayer2.ExoPlayer.Builder(this).setMediaSourceFactory(new DefaultMediaSourceFactory(this)).build();
        playerView.setPlayer(player);
        player.setMediaItem(MediaItem.fromUri(getIntent().getStringExtra("urlMidia")));
        player.prepare();
        player.setRepeatMode(2);
        player.setPlayWhenReady(!getIntent().getBooleanExtra("exibirAnuncio", false));

        // With both fields at 0 this starts at the beginning; after a release or restore it
        // returns to the stored point, e.g. window 0 at 12000 ms.
        player.seekTo(currentWindowIndex, playbackPosition);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 1001 the ask-review dialog is tried first; the in-app review request
        // runs only when showAskReviewDialog returns false.
        if (requestCode == 1001) {
            if (!Utilidades.showAskReviewDialog(this)) Utilidades.maybeRequestReview(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(zrus.d(2131581779));

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        playerView = findViewById(zrus.d(2131384676));

        controlsLayout = findViewById(zrus.d(2131385309));

        // The player's controller neither times out nor hides on touch, so it stays on screen
        // while taps toggle the button row.
        playerView.setControllerShowTimeoutMs(0);
        playerView.setControllerHideOnTouch(false);

        playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row takes the opposite of the flag, then the flag is read back from the view
                // so both stay in step, e.g. false gives VISIBLE and then true.
                controlsLayout.setVisibility(controlsVisible ? View.GONE : View.VISIBLE);
                controlsVisible = controlsLayout.getVisibility() == View.VISIBLE;
            }
        });

        if (savedInstanceState != null) {
            playbackPosition = savedInstanceState.getLong("PLAYBACK_POSITION", 0);
            currentWindowIndex = savedInstanceState.getInt("CURRENT_WINDOW_INDEX", 0);
        }

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final String urlMidia = getIntent().getStringExtra("urlMidia");
        final int idMidia = getIntent().getIntExtra("idMidia", 0);

        shareWhatsappButton = findViewById(zrus.d(2131384851));
        shareGalleryButton = findViewById(zrus.d(2131385330));
        shareGeneralButton = findViewById(zrus.d(2131385329));
        favoriteButton = findViewById(zrus.d(2131385335));

        // When the remote flag "button_share_novo" is false, the general share button gets a
        // different icon.
        if (!Utilidades.getRemoteConfig().getBoolean("button_share_novo")) {
            shareGeneralButton.setImageDrawable(getResources().getDrawable(zrus.d(2131253813)));
        }

        shareWhatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The third argument picks the share route per button: 0 here, 3 for the gallery
                // and 4 for the general share.
                Utilidades.compartilharAudio(urlMidia, idMidia, 0, ActivityVisualizarAudio.this, 3);

                Analytics.logEventWithParam("compartilhou", "botao_share", "whatsapp_direto");

            }
        });

        shareGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Utilidades.compartilharAudio(urlMidia, idMidia, 3, ActivityVisualizarAudio.this, 3);

                Analytics.logEventWithParam("compartilhou", "botao_share", "galeria");

            }
        });

        shareGeneralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Utilidades.compartilharAudio(urlMidia, idMidia, 4, ActivityVisualizarAudio.this, 3);

                Analytics.logEventWithParam("compartilhou", "botao_share", "geral_direto");

            }
        });

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The database is read on each tap rather than cached, so the add/remove choice
                // and the icon follow the stored state.
                if (Utilidades.getFavoritesDb().isFavorite(idMidia)) {//Este aúdio já está favoritado
                    Utilidades.getFavoritesDb().removeFavorite(idMidia);
                    favoriteButton.setImageResource(R.drawable.ic_favorito);
                    Analytics.logEventWithAction("favoritos", "desfavoritou");
                } else {
                    Utilidades.getFavoritesDb().addFavorite(idMidia);
                    favoriteButton.setImageResource(R.drawable.ic_favorito_check);
                    Toasty.normal(ActivityVisualizarAudio.this, "Item adicionado aos favoritos!", Toast.LENGTH_SHORT).show();
                    Analytics.logEventWithAction("favoritos", "favoritou");
                }

            }
        });

        if (Utilidades.getFavoritesDb().isFavorite(idMidia)) {
            favoriteButton.setImageResource(R.drawable.ic_favorito_check);
        } else {
            favoriteButton.setImageResource(R.drawable.ic_favorito);
        }

        if (Confs.adsEnabled) {

            // The container holds the banner's height while the AdView stays hidden; onAdLoaded
            // switches it to WRAP_CONTENT and shows the ad, and since only that event is handled,
            // a failed load leaves the space empty.
            final LinearLayout layoutAdAudio = findViewById(zrus.d(2131385296));
            AdView mAdViewAudio = new AdView(this);
            mAdViewAudio.setAdUnitId(getString(zrus.d(2131974982)));
            layoutAdAudio.addView(mAdViewAudio);

            AdSize adSize = AnunciosAdmob.getAdaptiveBannerSize(this);
            mAdViewAudio.setAdSize(adSize);
            mAdViewAudio.setVisibility(View.GONE);
            layoutAdAudio.getLayoutParams().height = adSize.getHeightInPixels(this);

            mAdViewAudio.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    layoutAdAudio.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mAdViewAudio.setVisibility(View.VISIBLE);
                }
            });

            mAdViewAudio.loadAd(AnunciosAdmob.buildAdRequest());

        } else {
            // Without ads the row starts shown, with the flag set to match.
            controlsLayout.setVisibility(View.VISIBLE);
            controlsVisible = true;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so each is treated as handled; only home does anything.
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On API 23 and below a player is built on every resume; above that onStart has normally
        // built one, so the null check only fills a gap.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M || player == null) {
            initPlayer();
        }
        Analytics.trackScreen("Tela visualizar vídeo");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Values come from the live player if one exists, otherwise they are the ones
        // releasePlayer captured.
        if (player != null) {
            playbackPosition = player.getCurrentPosition();
            currentWindowIndex = player.getCurrentWindowIndex();
        }
        outState.putLong("PLAYBACK_POSITION", playbackPosition);
        outState.putInt("CURRENT_WINDOW_INDEX", currentWindowIndex);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Above API 23 the player lives from onStart to onStop, so it stays alive while the screen
        // is paused but still visible.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            initPlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

}
