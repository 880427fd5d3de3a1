/*
 * Keeps the scheduler's segment bookkeeping and its peers in step with the segment cache, through
 * callbacks the SegmentManager makes when segments are removed from memory, removed from disk, or
 * added. All three callbacks work on state owned by the DashScheduler: its segment state map, its
 * have-count map, its open peers and its piece requests. In live mode a memory removal only clears
 * the bookkeeping. Otherwise peers hear of a loss only when the segment cannot survive on disk. A
 * newly added segment is broadcast as COMPLETE, and the local state map is then trimmed to its
 * size limit.
 */
package com.alravo.core.dash;

import com.alravo.core.logger.Logger;
import com.alravo.core.logger.LoggerConfig;
import com.alravo.core.p2p.AbstractDataChannelPeer;
import com.alravo.core.segment.SegmentBase;
import com.alravo.core.segment.SegmentManager;
import com.alravo.core.segment.SegmentState;

import java.util.ArrayList;

public final class DashCacheObserver implements SegmentManager.Observer {
    public final DashScheduler owner;


    public DashCacheObserver(DashScheduler owner) {
        this.owner = owner;
    }

    public void onMemorySegmentRemoved(long sn, String segId, int level) {
        // Live segments are not announced as lost; only the local state and have-count entries are
        // dropped.
        if (owner.isLive) {
            // Clear from segmentStates
            owner.segmentStates.states.remove(segId);

            // Also clear from segmentHaveCounts
            owner.segmentHaveCounts.refCounts.remove(segId);

        } else if (owner.config.getDiskCacheLimit() == 0L) {
            // Without a disk cache the segment is gone, so tell the open peers
            for (AbstractDataChannelPeer peer : new ArrayList<>(owner.peers.peerMap.values())) {
                if (peer.opened) {
                    peer.sendLost(sn, segId, level);
                }
            }
        }
    }
    public void onDiskSegmentRemoved(long sn, String segId, int level) {
        // Report to peers when file is deleted
        if (!owner.isLive && owner.segmentStates.matchesState(segId, SegmentState.ANY)) {
            owner.segmentStates.states.remove(segId);
            owner.segmentHaveCounts.refCounts.remove(segId);
            for (AbstractDataChannelPeer peer : new ArrayList<>(owner.peers.peerMap.values())) {
                if (peer.opened) {
                    // The disk path sends -1 and 0 in place of the sn and level it received.
                    peer.sendLost(-1L, segId, 0);
                }
            }
        }
    }
    public void onSegmentAdded(String segmentId, SegmentBase segment) {
        // When a new segment is cached, broadcast to peers
        if (LoggerConfig.isDebugEnabled()) {
            Logger.debug("cacheManager onSegmentAdded ".concat(segmentId));
        }
        // The segment is now cached whole, so any stream registration kept under this id is no
        // longer needed.
        owner.pieceRequests.remove(segmentId);
        // Peers are notified before the state check, so they are told even when the segment was
        // already COMPLETE.
        owner.notifyAllPeers(segmentId, segment.getBufLength(), SegmentState.COMPLETE);
        SegmentState segmentState = owner.segmentStates.states.get(segmentId);
        if (segmentState != SegmentState.COMPLETE) {
            // Mark as complete
            owner.segmentStates.states.put(segmentId, SegmentState.COMPLETE);
            if (owner.segmentStates.evictionEnabled && owner.segmentStates.states.size() > SegmentStateMap.SEGMENT_LIMIT) {
                while (owner.segmentStates.states.size() > SegmentStateMap.SEGMENT_LIMIT) {
                    // Removes whichever key the map's enumeration yields first, which for a
                    // ConcurrentHashMap is not insertion order. With SEGMENT_LIMIT 20, a 21st
                    // entry causes one removal.
                    owner.segmentStates.states.remove(owner.segmentStates.states.keys().nextElement());
                }
            }
            // A complete local copy makes the have-count for this segment unnecessary.
            owner.segmentHaveCounts.refCounts.remove(segmentId);
        }
    }
}
