/*
 * Plays a server-built audio of a text message, mixed from a voice and a background music the user
 * picks in two spinners, and lets the user share it. On create the views are bound and the voice
 * and music lists are fetched; once they arrive, each spinner selection stores its choice and
 * calls generateAudio, which builds the request URL and loads it into the ExoPlayer, starting
 * playback when the player is ready. The player is created and released in onStart/onStop above
 * API 23 and in onResume/onPause at or below it, and the position saved on release is sought back
 * after each re-creation. Both share buttons send whatever URL was built last.
 */
package mensagens.amor.carinho;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.LegacyPlayerControlView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

@UnstableApi
public class ActivityVisualizarAudioTexto extends AppCompatActivity {
    /**
     * Null between releasePlayer and the next createPlayer, which is why releasePlayer and
     * onSaveInstanceState check it before reading.
     */
    private ExoPlayer player;
    /**
     * Captured from the player on release or on save, and passed to seekTo right after the next
     * player is created, so playback resumes where it stopped.
     */
    private long playbackPosition;
    private int windowIndex;

    private LinearLayout layoutHeader;
    private ImageButton buttonShareWhatsapp, buttonShareGeneral, buttonPlay, buttonStop;
    private ProgressBar progressBar;
    private LinearLayout layoutVoices;
    private Spinner spinnerVoices;
    private LinearLayout layoutMusics;
    private Spinner spinnerMusics;

    private boolean ready = false;
    /**
     * Empty until both a voice and a music are selected; the share buttons pass it on as it is.
     */
    private String audioUrl = "";

    private ArrayList voices = new ArrayList();
    private ArrayList musics = new ArrayList();
    /**
     * Media id from the intent extra "idMidia", 0 if absent; it is encrypted into the URL and
     * passed to the share helper.
     */
    private int mediaId = 0;

    /**
     * Both stay null until their spinner reports a selection, and generateAudio does nothing
     * beyond showing the loading state until both are set.
     */
    private Voz selectedVoice = null;
    private Musica selectedMusic = null;

    /**
     * Hides the play and stop buttons behind the progress bar; only showControls, called from the
     * ready listener, reverses this.
     */
    private void showLoading() {
        buttonPlay.setVisibility(View.GONE);
        buttonStop.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Always switches to the loading state first, so while a selection is missing the progress bar
     * stays up. Each spinner change rebuilds the URL and replaces the media item, restarting
     * playback with the new voice or music.
     */
    private void generateAudio() {
        showLoading();
        android.util.Log.i("adaa_", "gerar");
        // Both ids go into the URL, so nothing is loaded until both spinners have a selection.
        if (selectedVoice != null & selectedMusic != null) {
            buildAudioUrl();
            android.util.Log.i("adaa_", "gerar ui ui");

            MediaItem mediaItem =
                    MediaItem.fromUri(audioUrl);
            // Set the media item to be played.
            try {
                // Any exception while setting, preparing or adding the listener shows an error
                // toast and is reported to Crashlytics instead of closing the screen.
                player.setMediaItem(mediaItem);
                // Prepare the player.
                player.prepare();
                player.addListener(new Player.Listener() {
                    @Override
                    public void onPlaybackStateChanged(int state) {
                        if (state == Player.STATE_READY) {
                            // Start playback once for this item; later ready states keep the
                            // user's choice.
                            player.removeListener(this);
                            // This is where the loading view switches back to the controls, once
                            // the new item can play.
                            showControls();
                            player.play();
                        }
                    }
                });
            }
            catch (Exception e) {
                Toasty.normal(ActivityVisualizarAudioTexto.this, R.string.ops_aconteceu_erro, Toast.LENGTH_SHORT).show();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Requires selectedVoice and selectedMusic to be non-null. The media id is AES-encrypted by
     * ChCrypto and sent as "a", with language and country codes from Confs; voice id 3 and music
     * id 7 add voz=3 and musica=7. Uri.Builder percent-encodes each value, so the encrypted text
     * can hold any characters.
     */
    private void buildAudioUrl() {
        audioUrl = Uri.parse(Confs.baseUrl + "audio_texto.php").buildUpon()
                .appendQueryParameter("a", ChCrypto.encryptAes("" + mediaId, "YOUR_ENCRYPTION_KEY_HERE_32CHARS"))
                .appendQueryParameter("idioma", Confs.languageCode)
                .appendQueryParameter("codePais", Confs.countryCode)
                .appendQueryParameter("voz", "" + selectedVoice.getId())
                .appendQueryParameter("musica", "" + selectedMusic.getId())
                .build().toString();
    }

    private void showControls() {
        buttonPlay.setVisibility(View.VISIBLE);
        buttonStop.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The null check makes repeated calls harmless; setting player to null afterwards tells
     * onResume and onSaveInstanceState that no player exists.
     */
    private void releasePlayer() {
        if (player != null) {
            playbackPosition = player.getCurrentPosition();
            windowIndex = player.getCurrentWindowIndex();
            player.release();
            player = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1001 is checked here. If the review dialog is not shown, the store's review
        // flow is asked for.
        if (requestCode == 1001 && !Utilidades.showAskReviewDialog(this)) {
            Utilidades.maybeRequestReview(ActivityVisualizarAudioTexto.this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visualizar_audio_texto);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.modelo_barra_acao_video);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        layoutHeader = (LinearLayout) findViewById(R.id.layout_header);
        buttonPlay = (ImageButton) findViewById(R.id.button_play);
        buttonStop = (ImageButton) findViewById(R.id.button_stop);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        layoutVoices = (LinearLayout) findViewById(R.id.layout_voices);
        layoutMusics = (LinearLayout) findViewById(R.id.layout_musics);
        // Both lambdas read the player field when clicked, so they act on whichever player
        // currently exists.
        buttonPlay.setOnClickListener(v -> player.play());
        buttonStop.setOnClickListener(v -> player.pause());

        // A fresh start plays from the beginning; a restored one reads the keys written in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            playbackPosition = 0;
            windowIndex = 0;
        } else {
            playbackPosition = (long) savedInstanceState.getLong("PLAYBACK_POSITION");
            windowIndex = savedInstanceState.getInt("CURRENT_WINDOW_INDEX");
        }

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mediaId = getIntent().getIntExtra("idMidia", 0);

        buttonShareWhatsapp = (ImageButton) findViewById(R.id.button_share_whatsapp);
        buttonShareGeneral = (ImageButton) findViewById(R.id.button_share_general);
        // When the remote config flag is false the general share button gets the social share icon
        // instead of its layout icon.
        if (!Utilidades.getRemoteConfig().getBoolean("button_share_novo")) buttonShareGeneral.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_share_social));
        buttonShareWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type code 0 is used for the direct button and 4 for the general one; the music
                // id is logged only once a music has been chosen.
                Utilidades.compartilharAudio(audioUrl, mediaId, 0, ActivityVisualizarAudioTexto.this, 11);
                Analytics.logEventWithParam("compartilhou", "botao_share", "whatsapp_direto");
                if (selectedMusic != null) {
                    Analytics.logEventWithParam("audio_texto", "musica", "" + selectedMusic.getId());
                }
            }
        });
        buttonShareGeneral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilidades.compartilharAudio(audioUrl, mediaId, 4, ActivityVisualizarAudioTexto.this, 11);
                Analytics.logEventWithParam("compartilhou", "botao_share", "geral_direto");
                if (selectedMusic != null) {
                    Analytics.logEventWithParam("audio_texto", "musica", "" + selectedMusic.getId());
                }
            }
        });

        LinearLayout containerBanners = (LinearLayout) findViewById(R.id.containerBanners);
        Anuncios.showBannerBottom(ActivityVisualizarAudioTexto.this, containerBanners);

        // The loading state stays until both lists have loaded and both selections have produced a
        // ready player.
        showLoading();
        spinnerVoices = (Spinner) findViewById(R.id.spinner_voices);
        spinnerMusics = (Spinner) findViewById(R.id.spinner_musics);
        // Fetches voices and musics from Confs.vozesUrl; the callback receives both lists at once
        // and only then shows the two selector layouts.
        RetornarVozesMusicas telaVozesPrincipal = new RetornarVozesMusicas(Confs.vozesUrl, ActivityVisualizarAudioTexto.this);
        telaVozesPrincipal.setListener(new RetornarVozesMusicas.OnCompleteEventListener() {
            @Override
            public void onComplete(ArrayList vzs, ArrayList mscs) {
                // Replaces the fields, because the selection listeners below index into voices and
                // musics by spinner position.
                final ArrayList vozes = voices = vzs;
                musics = mscs;

                layoutVoices.setVisibility(View.VISIBLE);
                layoutMusics.setVisibility(View.VISIBLE);

                AdapterVozes adapterVozes = new AdapterVozes(ActivityVisualizarAudioTexto.this, R.layout.adapter_vozes, vozes);
                spinnerVoices.setAdapter(adapterVozes);
                spinnerVoices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        selectedVoice = (Voz) voices.get(position);
                        generateAudio();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Same wiring as the voice spinner: a selection stores the music and regenerates
                // the audio.
                AdapterMusicas adapterMusicas = new AdapterMusicas(ActivityVisualizarAudioTexto.this, R.layout.adapter_musicas, musics);
                spinnerMusics.setAdapter(adapterMusicas);
                spinnerMusics.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        selectedMusic = (Musica) musics.get(position);
                        generateAudio();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        // Only the home button is handled, by finishing; every item returns true, so nothing
        // reaches the superclass.
        int id = menuItem.getItemId();
        if(id == android.R.id.home)
        {
            finish();
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // At or below API 23 the player lives from onResume to onPause; above it, from onStart to
        // onStop.
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Above API 23 a player is created here only when none exists yet; at or below it one is
        // created on every resume.
        if (Util.SDK_INT <= Build.VERSION_CODES.M || player == null) {
            createPlayer();
            generateAudio();
            // Applied after generateAudio so the saved window and position refer to the newly set
            // item.
            player.seekTo(windowIndex, playbackPosition);
        }

        Analytics.trackScreen("Tela visualizar vídeo");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Values come from the live player when it still exists, otherwise they are the ones
        // releasePlayer captured.
        if (player != null) {
            playbackPosition = player.getCurrentPosition();
            windowIndex = player.getCurrentWindowIndex();
        }
        outState.putLong("PLAYBACK_POSITION", playbackPosition);
        outState.putInt("CURRENT_WINDOW_INDEX", windowIndex);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Pairs with the release in onStop for the same API levels.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            createPlayer();
            generateAudio();
            player.seekTo(windowIndex, playbackPosition);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    /**
     * Builds a player with the media source factory from VideoCacheExoPlayer and repeat off, so
     * playback stops at the end. The control view in the layout is bound to each new player, which
     * is needed because the previous one was released.
     */
    void createPlayer() {
        player = new ExoPlayer.Builder(this).setMediaSourceFactory(VideoCacheExoPlayer.createMediaSourceFactory()).build();
        player.setRepeatMode(Player.REPEAT_MODE_OFF);

        LegacyPlayerControlView controlView = (LegacyPlayerControlView) this.findViewById(R.id.customController);
        controlView.setPlayer(player);
    }
}
