package com.alravo.core.p2p;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/** The connected peers of one scheduler, by peer id. */
public class PeerManager {
    public final ConcurrentHashMap<String, AbstractDataChannelPeer> peerMap = new ConcurrentHashMap<>();

    /** The peers whose data channel is open. */
    public final ArrayList<AbstractDataChannelPeer> getPeerList() {
        ArrayList<AbstractDataChannelPeer> list = new ArrayList<>();
        for (AbstractDataChannelPeer peer : peerMap.values()) {
            if (peer.opened) {
                list.add(peer);
            }
        }
        return list;
    }

    public final ArrayList<AbstractDataChannelPeer> activePeers() {
        return getPeerList();
    }
}
