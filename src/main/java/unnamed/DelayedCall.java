package unnamed;

import com.alravo.core.p2p.BtScheduler;
import com.alravo.core.p2p.P2pStatisticsListener;

/** Tells the app of HTTP traffic (kind 4). */
public final class DelayedCall implements Runnable {
    private final int kb;
    private final P2pStatisticsListener listener;

    public DelayedCall(int kb, int kind, P2pStatisticsListener listener) {
        this.kb = kb;
        this.listener = listener;
    }

    @Override
    public void run() {
        BtScheduler.notifyHttpDownloaded(listener, kb);
    }
}
