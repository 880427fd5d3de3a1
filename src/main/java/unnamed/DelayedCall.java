/*
 * Runnable that carries one int to one of two targets. Kind 4 reports value to a
 * P2pStatisticsListener through BtScheduler. Any other kind sets value as the resize mode of the
 * PlayerController's active player.
 */
package unnamed;

import com.alravo.core.p2p.BtScheduler;
import com.alravo.core.p2p.P2pStatisticsListener;

/**
 * Merged runnable: kind 3 sets the active player's resize mode to value; kind 4 tells the app of
 * value KB of HTTP traffic.
 */
public final class DelayedCall implements Runnable {
    private final int value;
    private final int kind;
    private final Object target;

    public DelayedCall(int value, int kind, Object target) {
        this.value = value;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 4:
                BtScheduler.notifyHttpDownloaded((P2pStatisticsListener) target, value);
                break;
            default: // 3
                // activePlayer is read when the task runs, not when it is built, and a missing
                // player makes the call do nothing.
                ListenerRegistry player = ((PlayerController) target).activePlayer;
                if (player != null) {
                    player.setResizeMode(value);
                }
        }
    }
}
