/*
 * As a media3 Player.Listener it passes state, playing and error events on to the owner's
 * PlayerListener list, fetched anew for every event. Any kind but 0 is treated as an
 * ExoPlayerHolder. Only a PlayerWrapper tracks the first frame: its arrival sets loaded and
 * removes the pending callback, and onRenderedFirstFrame does nothing for a holder.
 */
package unnamed;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import java.util.List;

/** Hands the ExoPlayer's events on to the app listeners of kind 0 a PlayerWrapper, kind 1 an ExoPlayerHolder. */
public final class PlayerEventListener implements Player.Listener {
    private final int kind;
    private final Object owner;

    public PlayerEventListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @SuppressWarnings("unchecked")
    private List<PlayerListener> listeners() {
        return kind == 0 ? ((PlayerWrapper) owner).getListeners() : ((ExoPlayerHolder) owner).listeners;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // A PlayerWrapper's stream that is ready before its first frame arms the black-video watchdog.
        if (kind == 0 && state == Player.STATE_READY && !((PlayerWrapper) owner).loaded) {
            ((PlayerWrapper) owner).postPendingCallback();
        }
        for (PlayerListener listener : listeners()) {
            listener.onPlaybackStateChanged(state);
        }
    }

    @Override
    public void onRenderedFirstFrame() {
        if (kind == 0) {
            PlayerWrapper wrapper = (PlayerWrapper) owner;
            wrapper.loaded = true;
            wrapper.removePendingCallback();
        }
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        for (PlayerListener listener : listeners()) {
            listener.onIsPlayingChanged(isPlaying);
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        for (PlayerListener listener : listeners()) {
            listener.onPlayerError(error);
        }
    }
}
