/*
 * Lets a user's drag on the VOD seek bar move the active player and restarts the timer that hides
 * the controls.
 */
package unnamed;

import android.widget.SeekBar;

import com.obnolor.web.MainActivity;

/** A drag on the VOD seek bar (thousandths of the duration) seeks there and keeps the controls up. */
public final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    private final MainActivity activity;

    public SeekListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ListenerRegistry player = activity.getPlayerManager().activePlayer;
        // Ignores progress set by code, a missing player, and durations of 0 or less.
        if (fromUser && player != null && player.getDuration() > 0L) {
            // Progress is in thousandths: 500 on a 120000 ms duration seeks to 60000 ms;
            // multiplying before dividing keeps precision.
            player.seekTo(player.getDuration() * progress / 1000L);
            activity.scheduleHideControls();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
