/*
 * Runs one of several small jobs, chosen by the integer kind given at construction, on the object
 * held in target. run() switches on kind, casts target to the type that branch expects and
 * performs one step, such as a countdown tick, a one-shot runnable, a periodic flush, a
 * black-video warning sent to Sentry, delivery of a player message, surface teardown, a vsync
 * re-request, or a call into a proxy, menu, view or data-channel peer. An instance holds no state
 * besides its two final fields, so the same object can be posted again and each run acts on the
 * target's current state.
 */
package unnamed;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.Choreographer;
import android.view.Surface;

import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.util.Log;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.PlayerMessage;
import androidx.media3.ui.PlayerView;

import com.alravo.core.p2p.AbstractDataChannelPeer;
import com.alravo.sdk.AbsProxy;

import io.sentry.Sentry;
import io.sentry.SentryEvent;
import io.sentry.SentryLevel;
import io.sentry.protocol.Message;

import java.util.concurrent.CopyOnWriteArrayList;

public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch of run(); any value without its own case, for example 1, falls through to
     * the default branch.
     */
    public final int kind;
    /**
     * Must be an instance of the type the chosen branch casts to, or run() throws
     * ClassCastException.
     */
    public final Object target;

    public DispatchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                AbsProxy.acceptLoop((AbsProxy) this.target);
                return;
            case 2:
                // Each run is one tick under the task's lock: with remaining at 1 it becomes 0 and
                // complete() is called, at 0 it becomes -1 and fail() gets an
                // IllegalStateException, at 5 it only drops to 4; a cancelled task is left
                // untouched.
                CountdownTask countdownTask = (CountdownTask) this.target;
                synchronized (countdownTask.lock) {
                    if (!countdownTask.cancelled) {
                        long remaining = countdownTask.remaining - 1;
                        countdownTask.remaining = remaining;
                        if (remaining <= 0) {
                            if (remaining < 0) {
                                countdownTask.fail(new IllegalStateException());
                            } else {
                                countdownTask.complete();
                            }
                        }
                    }
                }
                return;
            case 7:
                ((Activity) this.target).invalidateOptionsMenu();
                return;
            case 8:
                // The runnable is cleared only after it returns, so one that throws stays set and
                // runs again on the next dispatch; a null field makes this branch a no-op.
                PendingRunnable pendingRunnable = (PendingRunnable) this.target;
                Runnable pending = pendingRunnable.runnable;
                if (pending != null) {
                    pending.run();
                    pendingRunnable.runnable = null;
                    return;
                }
                return;
            case 11:
                PeriodicReporter periodicReporter = (PeriodicReporter) this.target;
                // 300000 ms is five minutes: at 299999 nothing happens, while at 300000 or more
                // the sink is flushed and the counter restarts from zero.
                if (periodicReporter.idleMs >= 300000L) {
                    periodicReporter.sink.flush();
                    periodicReporter.idleMs = 0L;
                    return;
                }
                return;
            case 15:
                PlayerWrapper playerWrapper = (PlayerWrapper) this.target;
                // Reports only while the wrapper is not marked loaded and the player is in state
                // 3, which Player defines as STATE_READY; any other case returns silently.
                if (playerWrapper.loaded) {
                    return;
                }
                ExoPlayer playbackEngine = playerWrapper.player;
                if (playbackEngine.getPlaybackState() != 3) {
                    return;
                }
                try {
                    // ExoPlayer's getters check the application thread before each field is read.
                    Format format = playbackEngine.getVideoFormat();
                    DecoderCounters decoderStats = playbackEngine.getVideoDecoderCounters();
                    // Missing decoder counters give 0 instead of a null dereference, so the
                    // rendered_frames tag is always a number.
                    int renderedFrames = decoderStats != null ? decoderStats.renderedOutputBufferCount : 0;
                    MediaItem mediaItem = playbackEngine.getCurrentMediaItem();
                    // A missing item, local configuration or URI each gives "?", so stream_url is
                    // never null.
                    String streamUrl = String.valueOf((mediaItem == null || mediaItem.localConfiguration == null || mediaItem.localConfiguration.uri == null) ? "?" : mediaItem.localConfiguration.uri);
                    SentryEvent sentryEvent = new SentryEvent();
                    Message message = new Message();
                    message.setFormatted("LiveTV black video: STATE_READY " + playerWrapper.seekIncrementMs + "ms, 0 frames");
                    sentryEvent.setMessage(message);
                    sentryEvent.setLevel(SentryLevel.WARNING);
                    // Every format field falls back to "unknown" or zero, so a null format still
                    // produces a complete event.
                    sentryEvent.setTag("video_mime", (format == null || format.sampleMimeType == null) ? "unknown" : format.sampleMimeType);
                    sentryEvent.setTag("video_codec", (format == null || format.codecs == null) ? "unknown" : format.codecs);
                    sentryEvent.setTag("rendered_frames", String.valueOf(renderedFrames));
                    sentryEvent.setExtra("video_width", format != null ? format.width : 0);
                    sentryEvent.setExtra("video_height", format != null ? format.height : 0);
                    sentryEvent.setExtra("video_frame_rate", format != null ? format.frameRate : 0.0f);
                    sentryEvent.setExtra("video_bitrate", format != null ? format.bitrate : 0);
                    sentryEvent.setExtra("stream_url", streamUrl);
                    sentryEvent.setExtra("device_model", Build.MODEL);
                    sentryEvent.setExtra("device_manufacturer", Build.MANUFACTURER);
                    sentryEvent.setExtra("android_release", Build.VERSION.RELEASE);
                    Sentry.captureEvent(sentryEvent);
                    return;
                } catch (Throwable ignored) {
                    // Any failure while collecting or sending the event is swallowed, so this
                    // diagnostic branch never throws.
                    return;
                }
            case 18:
                PlayerMessage handlerMessage = (PlayerMessage) this.target;
                try {
                    synchronized (handlerMessage) {
                    }
                    // markAsProcessed(true) sits in finally, so the message is marked handled even
                    // when handleMessage throws.
                    try {
                        handlerMessage.getTarget().handleMessage(handlerMessage.getType(), handlerMessage.getPayload());
                        return;
                    } finally {
                        handlerMessage.markAsProcessed(true);
                    }
                } catch (ExoPlaybackException ex) {
                    // An ExoPlaybackException from the handler is logged and rethrown unchecked,
                    // because run() cannot declare checked exceptions.
                    Log.e("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", ex);
                    throw new RuntimeException(ex);
                }
            // Only decrements; this branch does no check for zero and releases nothing when the
            // count runs out.
            case 22:
                ((ReferenceCounter) this.target).referenceCount--;
                return;
            case 24:
                ((ActionTask) this.target).invoke();
                return;
            case 25:
                ((PlayerView) this.target).invalidate();
                return;
            case 27:
                SurfaceState surfaceState = (SurfaceState) this.target;
                Surface surface = surfaceState.surface;
                // Renderers are detached before the surface is released so none keeps drawing into
                // a freed surface; this happens only when a surface exists.
                if (surface != null) {
                    for (PlayerImplBase listener : surfaceState.listeners) {
                        listener.renderer.setOutputSurface(null);
                    }
                }
                SurfaceTexture surfaceTexture = surfaceState.surfaceTexture;
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                }
                if (surface != null) {
                    surface.release();
                }
                // Clearing both fields makes a second run a no-op, since each release above is
                // guarded by a null check.
                surfaceState.surfaceTexture = null;
                surfaceState.surface = null;
                return;
            case 28:
                VsyncRequest vsyncRequest = (VsyncRequest) this.target;
                // Reposting itself means each run requests one more vsync callback from the same
                // choreographer.
                vsyncRequest.choreographer.postVsyncCallback(vsyncRequest);
                return;
            default:
                // Every kind without its own case ends here, so a target that is not a
                // data-channel peer fails on the cast.
                AbstractDataChannelPeer.handleTimeout((AbstractDataChannelPeer) this.target);
                return;
        }
    }

    // The holders of the library cases above, reduced to the members that run() reads (the
    // libraries' own classes keep them private; kind 2's holder is not known).

    /** Kind 2: a count that completes at zero and fails below it. */
    abstract static class CountdownTask {
        /**
         * Guards cancelled and remaining together, so a tick never reads one while another thread
         * changes the other.
         */
        final Object lock = new Object();
        boolean cancelled;
        long remaining;

        abstract void fail(Throwable error);

        abstract void complete();
    }

    /** Kind 8: a runnable run once, then cleared. */
    static final class PendingRunnable {
        Runnable runnable;
    }

    /** Kind 11: the accumulated time, and the sink flushed once it reaches the threshold. */
    static final class PeriodicReporter {
        long idleMs;
        Flusher sink;
    }

    /**
     * Called by kind 11 once the idle time reaches the threshold.
     */
    interface Flusher {
        void flush();
    }

    /** Kind 22: a count of references that run() decrements. */
    static final class ReferenceCounter {
        int referenceCount;
    }

    /** Kind 27: a surface and its texture, and the players drawing into it. */
    static final class SurfaceState {
        Surface surface;
        SurfaceTexture surfaceTexture;
        /**
         * A copy-on-write list lets kind 27 iterate while listeners are added or removed on other
         * threads without a ConcurrentModificationException.
         */
        final CopyOnWriteArrayList<PlayerImplBase> listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Kind 27 reaches each player's renderer through this field to detach it from the surface.
     */
    static final class PlayerImplBase {
        SurfaceOutput renderer;
    }

    interface SurfaceOutput {
        void setOutputSurface(Surface surface);
    }

    /** Kind 28: a vsync callback that asks its choreographer for the next vsync. */
    abstract static class VsyncRequest implements Choreographer.VsyncCallback {
        Choreographer choreographer;
    }
}
