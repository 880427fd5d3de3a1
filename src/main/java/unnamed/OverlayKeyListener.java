/*
 * Turns D-pad and Enter presses into player actions on MainActivity's state, taking a path by
 * fullscreenMode. Each branch updates fields such as focusedControl, episodeFocusIndex or
 * selectedChannelIndex, then has the activity restyle its controls or overlay and reschedule their
 * hiding. Keys it does not use return false, so normal view handling still gets them.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

import com.obnolor.web.MainActivity;

import java.util.Map;

/**
 * D-pad keys on the player's focus frame. VOD: the keys move the focus over the controls (the
 * seek bar, where left/right seek 10 s, the rewind and zoom buttons above it, the episode buttons
 * below it, the countdown) and centre presses the focused one. Live: up/down browse the channel
 * list, centre plays the browsed channel (or toggles the info panel).
 */
public final class OverlayKeyListener implements View.OnKeyListener {
    private final MainActivity activity;

    public OverlayKeyListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        MainActivity activity = this.activity;
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            // Every non-down event is consumed except Back's, so Back's release still reaches the
            // normal handling; all actions happen on key-down.
            return keyCode != KeyEvent.KEYCODE_BACK;
        }
        boolean select = keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER;
        if (activity.fullscreenMode) {
            boolean left = keyCode == KeyEvent.KEYCODE_DPAD_LEFT;
            boolean horizontal = left || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
            boolean vertical = keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN;
            if (!horizontal && !vertical && !select) {
                return false;
            }
            int focus = activity.focusedControl;
            // Checked before the hidden-controls branch, so centre on focus 3 clicks the prompt
            // whether or not the controls are up, and returns without restyling or rescheduling.
            if (select && focus == 3 && activity.nextEpisodeShowing) {
                activity.nextEpisodeView.performClick();
                return true;
            }
            if (!activity.controlsVisible) {
                // Hidden controls: left and right seek at once, centre plays or pauses, and every
                // key brings the controls up on the seek bar.
                if (horizontal) {
                    activity.seekBy(left ? -10000L : 10000L);
                } else if (select) {
                    activity.togglePlayback();
                }
                activity.showControls();
                return true;
            }
            // Focus: 0 the seek bar, above it 1 rewind and 4 zoom, below it 2 the episode buttons.
            int episodes = (activity.hasPreviousEpisode ? 1 : 0) + (activity.hasNextEpisode ? 1 : 0);
            if (horizontal) {
                if (focus == 0) {
                    activity.lastSeekTime = event.getEventTime();
                    activity.seekBy(left ? -10000L : 10000L);
                } else if (focus == 1 || focus == 4) {
                    activity.focusedControl = left ? 1 : 4;
                } else if (focus == 2) {
                    // The index is clamped, not wrapped: with both episode buttons, index 1 plus
                    // right stays 1, and index 0 plus left stays 0.
                    activity.episodeFocusIndex = Math.max(0, Math.min(episodes - 1, activity.episodeFocusIndex + (left ? -1 : 1)));
                }
            } else if (vertical) {
                boolean up = keyCode == KeyEvent.KEYCODE_DPAD_UP;
                if (focus == 0 && up) {
                    activity.focusedControl = 1;
                } else if (focus == 0 && episodes > 0) {
                    activity.focusedControl = 2;
                    activity.episodeFocusIndex = 0;
                } else if (focus == (up ? 2 : 1) || focus == (up ? 2 : 4)) {
                    activity.focusedControl = 0;
                }
            } else if (focus == 1) {
                activity.rewindButton.performClick();
            } else if (focus == 4) {
                activity.forwardButton.performClick();
            } else if (focus == 2) {
                // With only a next episode the index is 0 but previous is false, so the next
                // button is clicked; with both, index 0 is previous and 1 is next.
                boolean previous = activity.hasPreviousEpisode && activity.episodeFocusIndex == 0;
                (previous ? activity.prevEpisodeButton : activity.nextEpisodeButton).performClick();
            } else {
                activity.togglePlayback();
            }
            // Every handled fullscreen key restyles the focused control and restarts the hide
            // timer, keeping the controls up while the user navigates.
            activity.updateControlStyles();
            activity.scheduleHideControls();
            return true;
        }
        int count = activity.channelList.size();
        if ((keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && count > 0) {
            // Browsing starts from the browsed channel, else the playing one, else 0, and wraps:
            // with 5 channels, up from 0 gives (0 - 1 + 5) % 5 = 4, and down from 4 gives 0.
            int from = activity.selectedChannelIndex >= 0 ? activity.selectedChannelIndex : Math.max(activity.currentChannelIndex, 0);
            int step = keyCode == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1;
            activity.selectedChannelIndex = (from + step + count) % count;
            activity.showOverlay();
            activity.uiHandler.removeCallbacks(activity.overlayHideRunnable);
            activity.uiHandler.postDelayed(activity.overlayHideRunnable, 5000L);
            return true;
        }
        if (select) {
            int index = activity.selectedChannelIndex;
            if (index >= 0 && index < count) {
                Map channel = (Map) activity.channelList.get(index);
                activity.currentChannelIndex = index;
                // Clearing the browse index to -1 makes the next up or down start from the newly
                // playing channel.
                activity.selectedChannelIndex = -1;
                activity.getPlayerManager().play((String) channel.get("url"), (String) channel.get("name"));
                activity.getWebView().post(new MainActivityTask(14, activity));
                activity.updateChannelInfo();
            } else if (activity.overlayShown) {
                activity.hideOverlay();
            } else {
                activity.showOverlay();
                activity.uiHandler.removeCallbacks(activity.overlayHideRunnable);
                activity.uiHandler.postDelayed(activity.overlayHideRunnable, 5000L);
            }
            return true;
        }
        // With an empty channel list, up and down also fall through to here, because the browse
        // branch needs a count above 0.
        return false;
    }
}
