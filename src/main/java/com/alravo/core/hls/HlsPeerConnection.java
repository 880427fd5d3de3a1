/*
 * Peer connection that keeps a table of which segments the remote peer holds, per sn and level.
 * recordSegment writes an entry, removeSegment drops one and hasAnyState asks whether any entry
 * exists; while segmentTable is null each does nothing or answers false.
 */
package com.alravo.core.hls;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alravo.core.p2p.AbstractDataChannelPeer;
import com.alravo.core.p2p.P2pConfig;
import com.alravo.core.p2p.PeerChannelPool;
import com.alravo.core.segment.SegmentState;
import com.alravo.core.tracking.TrackerClient;

/**
 * HLS peer connection
 */
@SuppressWarnings("UnusedReturnValue")
public final class HlsPeerConnection extends AbstractDataChannelPeer {

    /**
     * Imprint of segments in peer's segment-table
     */
    @Nullable
    public SegmentStateTable segmentTable;

    public HlsPeerConnection(final String selfId, final String remoteId, final boolean offer,
            final P2pConfig config, final TrackerClient tracker, final boolean isHttp,
            final String token, final String hlsAddr, final PeerChannelPool pool) {
        super(selfId, remoteId, offer, config, tracker, isHttp, token, hlsAddr, pool);
    }

    public final synchronized void recordSegment(long sn, final int level, final String sid,
            @NonNull final SegmentState state, final int size) {
        // Reads the field once so a concurrent change to null between the check and the put cannot
        // throw.
        final SegmentStateTable table = segmentTable;
        if (table != null) {
            table.putSegment(sn, level, sid, state, Integer.valueOf(size));
        }
    }

    public final void removeSegment(long sn, final int level) {
        final SegmentStateTable table = segmentTable;
        if (table != null) {
            // getLevelMap creates an empty map for an unseen level, so removing from it is
            // harmless.
            table.getLevelMap(level).remove(sn);
        }
    }

    /**
     * Checker for segment state ANY
     */
    public static boolean hasAnyState(@NonNull final HlsPeerConnection peer, long sn, int level) {
        final SegmentStateTable table = peer.segmentTable;
        if (table != null) {
            // Passing null segId means an entry matches whatever segId it stores.
            return table.matchesSegment(sn, level, null, SegmentState.ANY);
        }
        return false;
    }
}
