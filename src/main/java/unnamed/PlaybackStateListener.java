/*
 * Routes media3 player events to MainActivity or a PlayerController depending on kind, with the
 * target cast at each event, so a target whose type does not fit its kind throws
 * ClassCastException. Kind 0 posts its overlay task to the UI thread, kind 1 posts its buffering
 * task there but calls refreshUi on the event's own thread, and kind 2 only changes controller
 * fields and callbacks.
 */
package unnamed;

import androidx.media3.common.PlaybackException;

import com.obnolor.web.MainActivity;

/**
 * Player events. Kind 0 (MainActivity, VOD session): play/pause syncs the controls. Kind 1
 * (MainActivity): buffering shows the spinner, ready hides it. Kind 2 (PlayerController): the
 * start of buffering is noted for the stall debounce, ready clears a stall, an error is a stall,
 * the end is reported.
 */
public final class PlaybackStateListener implements PlayerListener {
    private final int kind;
    private final Object target;

    public PlaybackStateListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        if (kind == 0) {
            MainActivity activity = (MainActivity) target;
            activity.runOnUiThread(new VodPlayerOverlayTask(activity, isPlaying, 1));
        } else if (kind == 1 && isPlaying) {
            ((MainActivity) target).refreshUi();
        }
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (kind == 1) {
            MainActivity activity = (MainActivity) target;
            // State 2 is media3's STATE_BUFFERING and 3 is STATE_READY; idle and ended leave kind
            // 1 untouched.
            if (state == 2) {
                activity.runOnUiThread(new MainActivityTask(7, activity));
            } else if (state == 3) {
                activity.refreshUi();
            }
        } else if (kind == 2) {
            PlayerController controller = (PlayerController) target;
            if (state == 2) {
                // Buffering began: onStall ignores the watchdog's report until it lasted debounceMs.
                controller.lastToggleTime = System.currentTimeMillis();
            } else if (state == 3) {
                // Ready ends a stall: retries are allowed again and
                // removeCallbacksAndMessages(null) drops every runnable and message still queued
                // on retryHandler, so no pending retry fires on a healthy stream.
                controller.stalled = false;
                controller.retryEnabled = true;
                controller.retryHandler.removeCallbacksAndMessages(null);
            } else if (state == 4 && controller.endedCallback != null) {
                controller.endedCallback.invoke();
            }
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        if (kind == 2) {
            ((PlayerController) target).onStall(true);
        }
    }
}
