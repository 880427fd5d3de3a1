/*
 * Adapts a media3 ExoPlayer to ListenerRegistry, so code holding one, such as
 * PlayerController.activePlayer, drives VOD through the same calls. The constructor sets nothing.
 * activity, httpClient, listeners, player and playerView are public fields that the creator must
 * fill before any method is used; otherwise calls throw a NullPointerException. Listeners sit in a
 * copy-on-write list, so the list can change while it is being iterated.
 */
package unnamed;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.obnolor.web.MainActivity;

import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;

/** The VOD player: an ExoPlayer, its PlayerView and the app listeners its events go to. */
public final class ExoPlayerHolder implements ListenerRegistry {
    public MainActivity activity;
    public OkHttpClient httpClient;
    public CopyOnWriteArrayList<PlayerListener> listeners;
    public ExoPlayer player;
    public Object playerView;

    public ExoPlayerHolder(int variant) {
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public long getBufferedPosition() {
        return player.getBufferedPosition();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public boolean isBuffering() {
        // In media3, playback state 2 is STATE_BUFFERING and state 4 is STATE_ENDED.
        return player.getPlaybackState() == 2;
    }

    @Override
    public boolean isEnded() {
        return player.getPlaybackState() == 4;
    }

    @Override
    public int getPlaybackState() {
        return player.getPlaybackState();
    }

    @Override
    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    @Override
    public void resume() {
        // resume and pause only toggle playWhenReady, so the player keeps its media and position.
        player.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        player.setPlayWhenReady(false);
    }

    @Override
    public void stop() {
        player.stop();
        // stop alone keeps the playlist; clearing it as well means the next setStreamUrl starts
        // from an empty player.
        player.clearMediaItems();
    }

    public void release() {
        player.release();
    }

    @Override
    public void addListener(PlayerListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(PlayerListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setResizeMode(int mode) {
        ((PlayerView) playerView).setResizeMode(mode);
    }

    @Override
    public void setStreamUrl(String url) {
        player.setMediaItem(MediaItem.fromUri(url));
        // Preparing and then setting playWhenReady makes playback start as soon as enough media is
        // buffered.
        player.prepare();
        player.setPlayWhenReady(true);
    }
}
