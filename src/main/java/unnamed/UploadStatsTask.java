/*
 * Reports one piece of P2P traffic to a statistics listener as a Runnable: run passes kb and
 * bandwidth to BtScheduler's downloaded notice when kind is 1.
 */
package unnamed;

import com.alravo.core.p2p.BtScheduler;
import com.alravo.core.p2p.P2pStatisticsListener;

/** Tells the app of P2P traffic: 1 downloaded, 0 uploaded. */
public final class UploadStatsTask implements Runnable {
    private final P2pStatisticsListener listener;
    private final int kb;
    private final int bandwidth;
    private final int kind;

    public UploadStatsTask(P2pStatisticsListener listener, int kb, int bandwidth, int kind) {
        this.listener = listener;
        this.kb = kb;
        this.bandwidth = bandwidth;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Every kind other than 1, not only 0, goes to the uploaded notice.
        if (kind == 1) {
            BtScheduler.notifyP2pDownloaded(listener, kb, bandwidth);
        } else {
            BtScheduler.notifyP2pUploaded(listener, kb, bandwidth);
        }
    }
}
