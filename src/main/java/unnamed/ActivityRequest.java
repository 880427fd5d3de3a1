/*
 * Runnable for MainActivity's periodic work, chosen by kind. Most kinds post themselves again, so
 * each forms a loop. A loop ends when its own condition fails or when the activity is finishing or
 * destroyed, which the guard at the top checks on every tick.
 */
package unnamed;

import com.obnolor.web.MainActivity;

/**
 * MainActivity's repeating tasks by kind: 0 refresh the live info panel, 1 save watch progress,
 * 2 buffering watchdog, 3 VOD progress while the controls are hidden, 4 VOD progress while shown.
 */
public final class ActivityRequest implements Runnable {
    private final int kind;
    private final MainActivity activity;

    public ActivityRequest(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity activity = this.activity;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        switch (kind) {
            case 0:
                // The info-panel loop stops for good once the overlay is hidden, and resumes only
                // if something posts this runnable again.
                if (activity.overlayShown) {
                    activity.updateChannelInfo();
                    activity.uiHandler.postDelayed(this, 1000L);
                }
                return;
            case 1:
                activity.saveWatchProgress();
                // Progress is saved every 10 s on progressHandler, and only the activity ending
                // stops it.
                activity.progressHandler.postDelayed(this, 10000L);
                return;
            case 2:
                // Still buffering once the debounce has passed (MainActivityTask 10 clears
                // initialized when it ends): a stall.
                activity.secondaryHandler.postDelayed(() -> {
                    if (activity.initialized && !activity.isDestroyed()) {
                        activity.getPlayerManager().onStall(false);
                    }
                }, activity.getPlayerManager().debounceMs);
                return;
            case 3:
                // Kind 3 keeps ticking every second but updates only while the controls are
                // hidden. Kind 4, below, updates progress and play state and stops once the
                // controls hide.
                if (!activity.controlsVisible) {
                    activity.updateProgress();
                }
                activity.uiHandler.postDelayed(this, 1000L);
                return;
            default:
                if (activity.controlsVisible) {
                    activity.updateProgress();
                    activity.updatePlayState();
                    activity.uiHandler.postDelayed(this, 1000L);
                }
        }
    }
}
