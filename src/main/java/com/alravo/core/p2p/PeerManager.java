/*
 * Holds peers in a concurrent map keyed by peer id, and on each call builds a fresh list of those
 * whose isAvailable returns true. activePeers returns that same filtered list, and neither method
 * changes the map.
 */
package com.alravo.core.p2p;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/** The connected peers of one scheduler, by peer id. */
public class PeerManager {
    public final ConcurrentHashMap<String, AbstractDataChannelPeer> peerMap = new ConcurrentHashMap<>();

    /**
     * The peers a request can go to now: open, not downloading for us and not choked. A peer takes
     * one download at a time (its pieces go to one synthesizer), so a busy one is left out.
     */
    public final ArrayList<AbstractDataChannelPeer> getPeerList() {
        ArrayList<AbstractDataChannelPeer> list = new ArrayList<>();
        // Iterating a ConcurrentHashMap's values never throws on concurrent change, but the loop
        // may or may not see peers added or removed while it runs.
        for (AbstractDataChannelPeer peer : peerMap.values()) {
            if (peer.isAvailable()) {
                list.add(peer);
            }
        }
        return list;
    }

    public final ArrayList<AbstractDataChannelPeer> activePeers() {
        return getPeerList();
    }
}
