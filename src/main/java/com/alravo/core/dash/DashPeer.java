/*
 * A data-channel peer that also records which segments the remote side holds, and in what state.
 * The state map is null until assigned from outside, and both methods do nothing while it is null.
 * When eviction is on, writes keep it at or below SegmentStateMap.SEGMENT_LIMIT entries.
 */
package com.alravo.core.dash;

import com.alravo.core.p2p.AbstractDataChannelPeer;
import com.alravo.core.p2p.P2pConfig;
import com.alravo.core.p2p.PeerChannelPool;
import com.alravo.core.segment.SegmentState;
import com.alravo.core.tracking.TrackerClient;

/**
 * Dash Peer
 */
public final class DashPeer extends AbstractDataChannelPeer {
    /**
     * Read by PeerSelector.filterPeers to choose download sources, and written by
     * DashStreamListener when a piece stream completes.
     */
    public SegmentStateMap stateMap;

    public DashPeer(String peerTag,
                    String streamId,
                    boolean shouldCreateOffer,
                    P2pConfig p2pConfig,
                    TrackerClient trackerClient,
                    boolean secure,
                    String peerId,
                    String swarmId,
                    PeerChannelPool peerChannelPool) {
        super(peerTag, streamId, shouldCreateOffer, p2pConfig, trackerClient, secure, peerId, swarmId, peerChannelPool);
    }
    /**
     * Synchronized so that a put and the eviction loop that follows it are not interleaved with
     * another call to this method on the same peer.
     */
    public synchronized void setSegmentState(String segmentId, SegmentState segmentState) {
        if (this.stateMap != null) {
            this.stateMap.states.put(segmentId, segmentState);
            boolean evictionEnabled = this.stateMap.evictionEnabled;
            // For example, a 21st entry with eviction on removes one arbitrary key, because the
            // map's enumeration order is not insertion order.
            if (evictionEnabled && this.stateMap.states.size() > SegmentStateMap.SEGMENT_LIMIT) {
                // Remove first entries until size is within the limit
                while (this.stateMap.states.size() > SegmentStateMap.SEGMENT_LIMIT) {
                    // Remove the first element from the map
                    this.stateMap.states.remove(this.stateMap.states.keys().nextElement());
                }
            }
        }
    }

    public void removeSegmentState(String segmentId) {
        // The field is read once into a local, so the null check and the removal use the same map.
        SegmentStateMap sm = this.stateMap;
        if (sm != null) {
            sm.states.remove(segmentId);
        }
    }

}
