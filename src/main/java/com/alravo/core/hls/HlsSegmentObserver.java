/*
 * Keeps the scheduler's local segment table, peer piece counts and peer notices in step with cache
 * events. An added segment is announced to peers as COMPLETE, marked COMPLETE locally and then
 * handed to waiters keyed by its id. For live streams a memory eviction clears local state without
 * telling peers; otherwise a disk eviction clears any local entry and tells open peers the segment
 * is lost, and a memory eviction tells them only when the disk cache limit is zero.
 */
package com.alravo.core.hls;

import androidx.annotation.NonNull;

import com.alravo.core.download.SegmentWaiters;
import com.alravo.core.logger.LogConfig;
import com.alravo.core.logger.Logger;
import com.alravo.core.p2p.AbstractDataChannelPeer;
import com.alravo.core.p2p.PeerManager;
import com.alravo.core.segment.SegmentBase;
import com.alravo.core.segment.SegmentKeys;
import com.alravo.core.segment.SegmentManager;
import com.alravo.core.segment.SegmentState;

import java.util.ArrayList;
import java.util.Map;

/**
 * Observer to handle cache and memory events.
 */
public final class HlsSegmentObserver implements SegmentManager.Observer {
    @NonNull
    public final HlsScheduler owner;

    public HlsSegmentObserver(@NonNull final HlsScheduler owner) {
        this.owner = owner;
    }

    @Override
    public void onSegmentAdded(@NonNull final String id, @NonNull final SegmentBase segment) {
        if (LogConfig.isDebugEnabled()) {
            Logger.debug("cacheManager onSegmentAdded " + segment.getSN());
        }

        // The whole segment now exists, so any in-progress piece buffer for it is no longer
        // registered.
        owner.pieceRequests.remove(SegmentKeys.makeKey(segment.getSN(), segment.getLevel()));

        final long sn = segment.getSN();
        final int level = segment.getLevel();
        final int bufLength = segment.getBufLength();
        owner.notifyAllPeers(sn, id, level, bufLength, SegmentState.COMPLETE);

        {
            final SegmentStateTable table = owner.localSegmentTable;
            final Map<Long, SegmentStateEntry> map = table.getLevelMap(level);
            final SegmentStateEntry old = map.get(sn);
            // Writes only when the entry is missing or not yet COMPLETE, so an existing COMPLETE
            // entry keeps its stored segId and its piece counts.
            if (old == null) {
                owner.localSegmentTable.putSegment(sn, level, id, SegmentState.COMPLETE, null);
                owner.peerPieceCounts.getCounts(level).remove(sn);
            } else if (old.state != SegmentState.COMPLETE) {
                owner.localSegmentTable.putSegment(sn, level, id, SegmentState.COMPLETE, null);
                owner.peerPieceCounts.getCounts(level).remove(sn);
            }
        }

        // Woken last, after the local table and peer notices are updated.
        SegmentWaiters.deliverSegment(id, segment);
    }

    @Override
    public void onDiskSegmentRemoved(long sn, @NonNull final String segId, int level) {
        // Set before the live check, so it follows disk evictions for live and on-demand streams
        // alike.
        owner.lastFullSn = sn;

        if (owner.isLive) {
            return;
        }

        if (SegmentStateTable.matchesAnyState(owner.localSegmentTable, sn, level)) {
            owner.localSegmentTable.getLevelMap(level).remove(sn);
            owner.peerPieceCounts.getCounts(level).remove(sn);
            owner.segIdBySn.remove(sn);
            final PeerManager peers = owner.peers;
            // Iterates over a copy of the peer map's values rather than the live map while
            // sending.
            for (final AbstractDataChannelPeer peer : new ArrayList<>(peers.peerMap.values())) {
                if (peer.opened) {
                    peer.sendLost(sn, segId, level);
                }
            }
        }
    }

    @Override
    public void onMemorySegmentRemoved(long sn, @NonNull final String segId,
            int level) {
        if (owner.isLive) {
            owner.lastFullSn = sn;
            owner.localSegmentTable.getLevelMap(level).remove(sn);
            owner.peerPieceCounts.getCounts(level).remove(sn);
            owner.segIdBySn.remove(sn);
            return;
        }

        if (owner.config.getDiskCacheLimit() == 0) {
            final PeerManager peers = owner.peers;
            for (final AbstractDataChannelPeer peer : new ArrayList<>(peers.peerMap.values())) {
                if (peer.opened) {
                    peer.sendLost(sn, segId, level);
                }
            }
        }
    }
}
