package com.alravo.core.dash;

import com.alravo.core.p2p.AbstractDataChannelPeer;
import com.alravo.core.p2p.PeerUtils;
import com.alravo.core.p2p.TargetPeers;
import com.alravo.core.segment.SegmentState;

import java.util.ArrayList;

/**
 * Chooses peers for a segment by the state in which they hold it.
 */
public abstract class PeerSelector {
    /**
     * Selects a peer for segment download using priority-based strategy:
     * 1. COMPLETE peers (if urgent)
     * 2. Two COMPLETE peers
     * 3. Fallback pair selection
     *
     * @param availablePeers list of peers to select from (must not be null)
     * @param segmentId        segment ID (must not be null)
     * @param urgent       whether to prioritize COMPLETE peers
     * @return selected peer pair
     */
    public static TargetPeers selectPeer(ArrayList<AbstractDataChannelPeer> availablePeers,
                                         String segmentId,
                                         boolean urgent) {
        // When urgent, a single COMPLETE holder is enough, and it goes through
        // PeerUtils.selectRandomSide.
        ArrayList<AbstractDataChannelPeer> completePeers = filterPeers(availablePeers, SegmentState.COMPLETE, segmentId);
        if (urgent && !completePeers.isEmpty()) {
            return PeerUtils.selectRandomSide(completePeers.get(0));
        }

        // Two COMPLETE holders form the pair directly, taken as the first two in list order.
        if (completePeers.size() >= 2) {
            return new TargetPeers(completePeers.get(0), completePeers.get(1));
        }

        // Partial holders are collected only when fewer than two COMPLETE peers exist and the
        // request is not urgent with one COMPLETE peer available.
        ArrayList<AbstractDataChannelPeer> forwardPeers = filterPeers(availablePeers, SegmentState.PARTIAL_FORWARD, segmentId);
        ArrayList<AbstractDataChannelPeer> reversePeers = filterPeers(availablePeers, SegmentState.PARTIAL_REVERSE, segmentId);

        return PeerUtils.selectPeerPair(completePeers, forwardPeers, reversePeers);
    }

    /**
     * Return all peers with the relevant segment state
     * @param segmentState the segment state to filter on
     * @param segmentId segment ID to check
     * @return new ArrayList
     */
    public static ArrayList<AbstractDataChannelPeer> filterPeers(ArrayList<AbstractDataChannelPeer> availablePeers,
                                                       SegmentState segmentState,
                                                       String segmentId) {
        ArrayList<AbstractDataChannelPeer> result = new ArrayList<AbstractDataChannelPeer>();
        
        // Every peer is cast to DashPeer, so any other subclass in the list throws
        // ClassCastException. Peers with no state map are excluded. The input list is not
        // modified.
        for (AbstractDataChannelPeer peer : availablePeers) {
            SegmentStateMap stateMap = ((DashPeer) peer).stateMap;
            boolean matches = stateMap != null ? stateMap.matchesState(segmentId, segmentState) : false;
            if (matches) {
                result.add(peer);
            }
        }

        return result;
    }
}
