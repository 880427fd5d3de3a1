/*
 * Click listener that maps one MainActivity control to its action by kind. Kind 0 toggles the
 * controls in fullscreen mode and the overlay otherwise. The other kinds act directly, and kinds 4
 * and 6 restart the auto-hide timer so the controls stay visible after use.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

import com.obnolor.web.MainActivity;

/**
 * Clicks: 0 the player, 1 the error overlay's retry button, 4 rewind, 5 zoom, 6 play/pause,
 * 7 previous episode, 8 next episode, 9 the next-episode countdown.
 */
public final class ClickAction implements View.OnClickListener {
    private final int kind;
    private final MainActivity activity;

    public ClickAction(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity activity = this.activity;
        switch (kind) {
            case 0:
                if (activity.fullscreenMode) {
                    if (activity.controlsVisible) {
                        activity.hideControls();
                    } else {
                        activity.showControls();
                    }
                } else if (activity.overlayShown) {
                    activity.hideOverlay();
                } else {
                    activity.showOverlay();
                }
                return;
            case 1:
                // The same decision as Enter on the error overlay.
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                return;
            case 4:
                // Seeks back 10 000 ms from the current position.
                activity.seekBy(-10000L);
                activity.scheduleHideControls();
                return;
            case 5:
                activity.toggleZoom();
                return;
            case 6:
                activity.togglePlayback();
                activity.scheduleHideControls();
                return;
            case 7:
                // The && guard makes this do nothing when the page defines no _onPrevEpisode.
                activity.getWebView().evaluateJavascript("window._onPrevEpisode&&window._onPrevEpisode()", null);
                return;
            // Kinds 8 and 9, and any kind not listed, all end up here.
            default:
                // Next episode now: the page's end-of-playback hook switches to it.
                activity.hideNextEpisode();
                // The task runs inline rather than being posted, so the switch happens within this
                // click.
                new MainActivityTask(2, activity).run();
        }
    }
}
