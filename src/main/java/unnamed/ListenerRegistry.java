/*
 * Common controls and state queries, so callers drive either player through one type; load's
 * default only calls setStreamUrl, so anything more it does comes from setStreamUrl or an
 * override.
 */
package unnamed;

/** The app's player: the live PlayerWrapper and the VOD ExoPlayerHolder. */
public interface ListenerRegistry {
    long getDuration();

    long getCurrentPosition();

    long getBufferedPosition();

    boolean isPlaying();

    boolean isBuffering();

    boolean isEnded();

    int getPlaybackState();

    void seekTo(long positionMs);

    void resume();

    void pause();

    void stop();

    void addListener(PlayerListener listener);

    void removeListener(PlayerListener listener);

    void setResizeMode(int mode);

    void setStreamUrl(String url);

    /** Loads url and plays it. */
    default void load(String url) {
        setStreamUrl(url);
    }
}
