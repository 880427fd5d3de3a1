package unnamed;

import android.view.KeyEvent;
import android.view.View;

import com.obnolor.web.MainActivity;

import java.util.Map;

/**
 * D-pad keys on the player's focus frame. VOD: left/right seek 10 s, centre plays or pauses,
 * up/down show the controls. Live: up/down browse the channel list, centre plays the browsed
 * channel (or toggles the info panel).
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
            return keyCode != KeyEvent.KEYCODE_BACK;
        }
        boolean select = keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER;
        if (activity.fullscreenMode) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                activity.lastSeekTime = event.getEventTime();
                activity.seekBy(keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -10000L : 10000L);
                activity.showControls();
                return true;
            }
            if (select) {
                if (activity.nextEpisodeShowing) {
                    activity.nextEpisodeView.performClick();
                } else {
                    activity.togglePlayback();
                    activity.showControls();
                }
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                activity.showControls();
                return true;
            }
            return false;
        }
        int count = activity.channelList.size();
        if ((keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && count > 0) {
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
        return false;
    }
}
