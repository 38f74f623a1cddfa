package mensagens.amor.carinho.swipeposts;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import mensagens.amor.carinho.R;
import mensagens.amor.carinho.VideoCacheExoPlayer;

@UnstableApi
class ViewHolderVideo extends ViewHoldermediaSwipeBase {
    protected TextView tx;
    protected FrameLayout playerContainer;

    public ViewHolderVideo(View itemView) {
        super(itemView);

        this.playerContainer =  itemView.findViewById(R.id.frm_video);
        this.tx = itemView.findViewById(R.id.tx_video);

    }

    /**
     * Players repeat forever and load media through the cached source factory.
     */
    private ExoPlayer createExoPlayer(Context context){
        ExoPlayer exoPlayer = new ExoPlayer.Builder(context)
                .setMediaSourceFactory(VideoCacheExoPlayer.createMediaSourceFactory())
                .build();

        exoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);

        return  exoPlayer;
    }

    /**
     * The controller is hidden, so playback is driven only by code.
     */
    private PlayerView createPlayerView(Context context){

        PlayerView playerView = new PlayerView(context);
        playerView.setUseController(false);
        return  playerView;
    }

    /**
     * Both arrays are keyed by the same position, so the view and player for a holder are found
     * together. SparseArray.append falls back to put when the key isn't the largest.
     * A position keeps the player it already has, so re-binds make no new players.
     */
    public void attachPlayers(SparseArray<ExoPlayer> exoPlayerSparseArray,SparseArray<PlayerView> playerViewSparseArray, int position){
        if (exoPlayerSparseArray.get(position) != null) return;
        playerViewSparseArray.append(position, createPlayerView(playerContainer.getContext()));
        exoPlayerSparseArray.append(position, createExoPlayer(playerContainer.getContext()));
    }


}
