/*
 * Holds two untyped arguments and, when run, casts them by kind and calls one static method in the
 * HLS, DASH, P2P or synthesizer code. first and second must have the runtime types of their kind
 * or run throws ClassCastException. Kind 24 takes the list first and the synthesizer second, the
 * reverse of kind 25. Any kind other than 5, 22, 23 or 24 takes the default branch and is treated
 * as a piece header.
 */
package unnamed;

import com.alravo.core.dash.DashScheduler;
import com.alravo.core.hls.HlsScheduler;
import com.alravo.core.p2p.BtScheduler;
import com.alravo.core.p2p.DataChannelPieceMsg;
import com.alravo.core.p2p.P2pStatisticsListener;
import com.alravo.core.p2p.Synthesizer;
import com.alravo.core.segment.SegmentBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Merged two-argument tasks: 5 HLS cache hit, 22 DASH cache hit, 23 peers to the app, 24 abort
 * a synthesizer's stream listeners, 25 take a piece header into a synthesizer.
 */
public final class StatisticsEventTask implements Runnable {
    private final Object first;
    private final int kind;
    private final Object second;

    public StatisticsEventTask(Object first, int kind, Object second) {
        this.first = first;
        this.kind = kind;
        this.second = second;
    }

    @Override
    public void run() {
        switch (kind) {
            case 5:
                HlsScheduler.loadSegmentFromCache((HlsScheduler) first, (SegmentBase) second);
                break;
            case 22:
                DashScheduler.syncSegmentFromCache((DashScheduler) first, (SegmentBase) second);
                break;
            case 23:
                // The peer collection must be an ArrayList, not just any List.
                BtScheduler.notifyPeers((P2pStatisticsListener) first, (ArrayList) second);
                break;
            case 24:
                Synthesizer.notifyAborted((List) first, (Synthesizer) second);
                break;
            default:
                Synthesizer.updateSegmentInfo((Synthesizer) first, (DataChannelPieceMsg) second);
                break;
        }
    }
}
