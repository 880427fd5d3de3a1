package unnamed;

import android.content.Context;
import android.media.metrics.LogSessionId;
import android.media.metrics.MediaMetricsManager;

public final class PlaybackSessionTask implements Runnable {
    public final Context context;
    public final boolean enabled;
    public final PlaybackEngine player;
    public final PlayerIdentity sessionHolder;

    public PlaybackSessionTask(Context context, boolean enabled, PlaybackEngine player, PlayerIdentity sessionHolder) {
        this.context = context;
        this.enabled = enabled;
        this.player = player;
        this.sessionHolder = sessionHolder;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Context context = this.context;
        boolean enabled = this.enabled;
        PlaybackEngine playbackEngine = this.player;
        PlayerIdentity playerIdentity = this.sessionHolder;
        MediaMetricsManager mediaMetricsManager = (MediaMetricsManager) context.getSystemService("media_metrics");
        MetricsListener metricsListener;
        // When the metrics service is unavailable, only a warning is logged and no session id is
        // set.
        if (mediaMetricsManager == null) {
            metricsListener = null;
        } else {
            metricsListener = new MetricsListener(context, mediaMetricsManager.createPlaybackSession());
        }
        if (metricsListener == null) {
            AppLog.warn("MediaMetricsService unavailable.");
            return;
        }
        // Events are forwarded to the metrics session only when enabled. The session id is
        // installed either way.
        if (enabled) {
            EventDispatcher eventDispatcher = playbackEngine.dispatcher;
            eventDispatcher.getClass();
            eventDispatcher.flusher.addSession(metricsListener);
        }
        LogSessionId newSessionId = metricsListener.playbackSession.getSessionId();
        synchronized (playerIdentity) {
            SessionHolder sessionHolder = playerIdentity.holder;
            sessionHolder.getClass();
            LogSessionId currentSessionId = (LogSessionId) sessionHolder.sessionId;
            LogSessionId noneSessionId = LogSessionId.LOG_SESSION_ID_NONE;
            // The id may be set only once. A second run finds it no longer none and fails
            // checkState.
            CompatImpl.checkState(LogSessionIds.isNone(currentSessionId));
            sessionHolder.sessionId = newSessionId;
        }
    }
}
