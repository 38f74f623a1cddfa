/*
 * Drives the text-to-voice screen end to end and checks three things: the requests the fake server
 * received, the player's state and the screen's views. Every test calls openFromFeed first,
 * because it fills the open, screen, voices, musics and player fields that the tests and playing()
 * read. The screen is built from the same intent the feed row started, so the idMidia extra in
 * that intent is the one the audio request must carry.
 */
package mensagens.amor.carinho;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.media3.common.Player;
import androidx.media3.ui.LegacyPlayerControlView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * The text-to-voice screen, opened from a feed row's audio button. Under Robolectric no audio
 * decoder exists, so "plays" is the player's state: it fetched the server's audio through the
 * cache, is ready and is asked to play (the track itself is not decoded).
 */
public class TextToVoiceTest extends AppTest {

    /**
     * The intent the feed row started, kept so a test can compare its idMidia extra with what the
     * screen sent.
     */
    private Intent open;
    private ActivityVisualizarAudioTexto screen;
    private Spinner voices, musics;
    private Player player;

    private void openFromFeed() throws Exception {
        ActivityPrincipal main = startApp(new Intent(Intent.ACTION_MAIN));
        feedRow(main, row -> row.itemView.findViewById(R.id.botaoAudio) != null
                && row.itemView.findViewById(R.id.botaoAudio).getVisibility() == View.VISIBLE)
                .itemView.findViewById(R.id.botaoAudio).performClick();
        // Under Robolectric the click only records the start, so the activity is built by hand
        // below from that same intent.
        open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityVisualizarAudioTexto.class.getName(), open.getComponent().getClassName());
        screen = Robolectric.buildActivity(ActivityVisualizarAudioTexto.class, open).setup().get();
        voices = screen.findViewById(R.id.spinner_voices);
        musics = screen.findViewById(R.id.spinner_musics);
        // The player is taken from the screen's own control view rather than built here, so the
        // tests inspect the instance the screen drives.
        player = ((LegacyPlayerControlView) screen.findViewById(R.id.customController)).getPlayer();
        // Returns only once the voice spinner has an adapter and the player is ready, so each test
        // starts from a loaded screen.
        waitFor(() -> voices.getAdapter() != null && player.getPlaybackState() == Player.STATE_READY);
    }

    private String playing() {
        // The URI of the item the player holds; the tests look for query parameters such as
        // voz=2&musica=3 in it.
        return player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    @Test
    public void chosenVoiceAndMusicAreAskedForAndPlayed() throws Exception {
        openFromFeed();
        assertEquals("Ana", ((Voz) voices.getItemAtPosition(1)).getName());
        assertEquals(List.of(3, 3), List.of(voices.getCount(), musics.getCount()));
        assertEquals(screen.getString(R.string.sem_musica), ((Musica) musics.getItemAtPosition(0)).getName());

        // In both spinners a position maps to id position+1 in the request: position 1 gives voz=2
        // and position 2 gives musica=3, as the wait below expects.
        voices.setSelection(1, false);
        musics.setSelection(2, false);
        // The wait ends only when the player holds the new URI, has loaded it and the media cache
        // has an entry whose key is that URI string.
        waitFor(() -> playing().contains("voz=2&musica=3") && player.getPlaybackState() == Player.STATE_READY
                && VideoCacheExoPlayer.getCache().getKeys().contains(playing()));
        // Only the newest audio_texto.php request is checked; it is the one made for the selection
        // above.
        List<Map<String, String>> asked = server.received("audio_texto.php");
        Map<String, String> last = asked.get(asked.size() - 1);
        assertEquals(List.of("2", "3"), List.of(last.get("voz"), last.get("musica")));
        // Field a is the intent's idMidia as a decimal string, encrypted with ChCrypto.encryptAes;
        // comparing ciphertexts only works because the same input gives the same output.
        assertEquals(ChCrypto.encryptAes("" + open.getIntExtra("idMidia", 0), "YOUR_ENCRYPTION_KEY_HERE_32CHARS"), last.get("a"));
        assertTrue(player.getPlayWhenReady());
        // Once the audio is ready the progress bar is gone, unlike the failing case below, where
        // it stays visible.
        assertEquals(View.GONE, screen.findViewById(R.id.progress_bar).getVisibility());

        // Stop and play are checked through playWhenReady alone.
        screen.findViewById(R.id.button_stop).performClick();
        assertFalse(player.getPlayWhenReady());
        screen.findViewById(R.id.button_play).performClick();
        assertTrue(player.getPlayWhenReady());
    }

    @Test
    public void shareSendsTheSpokenAudioFile() throws Exception {
        openFromFeed();
        screen.findViewById(R.id.button_share_whatsapp).performClick();
        // The click does not start the share synchronously, so the test polls until a started
        // activity appears.
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);

        // No WhatsApp on this device: the audio goes out through the general share.
        Intent share = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared file must hold exactly the bytes the fake server serves for voice 1, the
        // voice in use when no selection was made, read back through the screen's content
        // resolver.
        Uri file = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(file.getPath().endsWith(".mp3"));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/audio_texto/voz_1.mp3")),
                screen.getContentResolver().openInputStream(file).readAllBytes());
    }

    /** The server lists the third voice but lacks its file: its request fails. */
    @Test
    public void failedAudioRequestLeavesTheScreenLoading() throws Exception {
        openFromFeed();
        // Position 2 maps to voz=3 in the request, as asserted below.
        voices.setSelection(2, false);
        // The player retries a failed load after growing pauses: let the clock run.
        for (int i = 0; i < 30 && player.getPlayerError() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        assertNotNull(player.getPlayerError());
        // The failed item stays the current one, so its URI still names voz=3.
        assertTrue(playing().contains("voz=3"));
        // After the error the screen keeps showing progress, hides play and does not close itself.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.button_play).getVisibility());
        assertFalse(screen.isFinishing());
    }
}
