/*
 * Chooses target peers to fetch segment sn at level from, judged by each peer's segment table.
 * Peers holding the whole segment are preferred; peers holding forward or reverse partials are
 * only gathered when fewer than two complete ones exist.
 */
package com.alravo.core.hls;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alravo.core.p2p.AbstractDataChannelPeer;
import com.alravo.core.p2p.PeerUtils;
import com.alravo.core.p2p.TargetPeers;
import com.alravo.core.segment.SegmentState;

import java.util.ArrayList;

/**
 * Utilities to select peers for requesting pieces/segments.
 */
public abstract class PeerSelector {

    /**
     * Picks target peers to request a segment depending on availability.
     */
    @NonNull
    public static TargetPeers selectPeers(@NonNull final ArrayList<AbstractDataChannelPeer> peers,
            long sn, int level, @Nullable final String segId, boolean isBt) {
        final ArrayList<AbstractDataChannelPeer> completePeers =
                filterPeersByState(peers, SegmentState.COMPLETE, sn, level, segId);
        // In bt mode a single complete peer suffices; with none, selection falls through to the
        // normal path.
        if (isBt && !completePeers.isEmpty()) {
            return PeerUtils.selectRandomSide(completePeers.get(0));
        }

        // Example: peers A and B complete and C a forward partial gives A and B; with only A
        // complete, the lists [A], [C] and [] go to selectPeerPair.
        if (completePeers.size() >= 2) {
            return new TargetPeers(completePeers.get(0), completePeers.get(1));
        }

        final ArrayList<AbstractDataChannelPeer> forwardPeers =
                filterPeersByState(peers, SegmentState.PARTIAL_FORWARD, sn, level, segId);
        final ArrayList<AbstractDataChannelPeer> reversePeers =
                filterPeersByState(peers, SegmentState.PARTIAL_REVERSE, sn, level, segId);

        return PeerUtils.selectPeerPair(completePeers, forwardPeers, reversePeers);
    }

    @NonNull
    public static ArrayList<AbstractDataChannelPeer> filterPeersByState(
            @NonNull final ArrayList<AbstractDataChannelPeer> peers,
            @NonNull final SegmentState state, long sn, int level, @Nullable final String segId) {
        final ArrayList<AbstractDataChannelPeer> result =
                new ArrayList<>();
        for (final AbstractDataChannelPeer peer : peers) {
            // Every peer in the list must be an HlsPeerConnection or the cast throws; peers with
            // no table are skipped and input order is kept.
            final SegmentStateTable segmentTable = ((HlsPeerConnection) peer).segmentTable;
            if (segmentTable != null && segmentTable.matchesSegment(sn, level, segId, state)) {
                result.add(peer);
            }
        }
        return result;
    }
}
