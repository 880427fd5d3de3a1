/*
 * Runs a periodic sweep over a client's peers. run hands a TrackerRunnable to the shared fixed
 * thread pool and then reposts itself on the main handler every 50000 ms. checkConnections closes
 * peers that have gone quiet, as long as enough peers remain, and sends a STATS message to each
 * open peer. That message carries the remaining connection count, the static level and a list of
 * peers to share.
 */
package com.alravo.core.tracking;

import com.alravo.core.logger.Logger;
import com.alravo.core.p2p.AbstractDataChannelPeer;
import com.alravo.core.p2p.PeerManager;
import com.alravo.core.utils.FixedThreadPool;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.TrackerRunnable;

public final class ConnectionChecker implements Runnable {
    public final TrackerClient tracker;

    public ConnectionChecker(TrackerClient trackerClient) {
        this.tracker = trackerClient;
    }

    public static final void checkConnections(TrackerClient client) {
        Logger.info("start check conns");
        long currentTimeMillis = System.currentTimeMillis();
        // The available channels are computed once per sweep and reused for every peer's
        // shared-peer list.
        ArrayList list = client.getAvailableChannels();
        int peerCount = client.scheduler.getPeerCount();
        PeerManager peerManager = client.scheduler.peers;
        // The loop works on a snapshot copy of the map values, so changes to peerMap during the
        // sweep do not disturb it.
        for (AbstractDataChannelPeer peer : new ArrayList<>(peerManager.peerMap.values())) {
            // close peers that have been silent too long while enough peers remain
            if (peerCount > client.minConns + 1
                    && ((currentTimeMillis - peer.lastMessageTime) / 1000L > 120L || (currentTimeMillis - peer.lastStatsTime) / 1000L >= 103L)) {
                Logger.warn("close dead peer " + peer.peerId + " currentTs " + currentTimeMillis
                        + " dataExchangeTs " + peer.lastMessageTime + " gotStatsTs " + peer.lastStatsTime);
                peer.opened = false;
                AbstractDataChannelPeer.destroy(peer);
                // Decrementing makes the floor check and the total_conns sent to later peers
                // reflect the closures already made.
                peerCount--;
                continue;
            }
            // Peers that are not opened and not dead are left alone and receive no STATS message.
            if (peer.opened) {
                int level = TrackerClient.level;
                JsonArray sharedPeers = client.getPeersForExchange(list, peer, currentTimeMillis);
                Map map = new LinkedHashMap<>();
                map.put("event", "STATS");
                map.put("total_conns", peerCount);
                map.put("level", level);
                map.put("shared_peers", sharedPeers);
                peer.sendJson(map);
            }
        }
    }

    @Override
    public final void run() {
        FixedThreadPool pool = (FixedThreadPool) FixedThreadPool.provider.getValue();
        TrackerClient tracker = this.tracker;
        pool.execute(new TrackerRunnable(tracker, 0));
        // The next sweep is posted after the current one is submitted, not after it finishes.
        TrackerClient.mainHandler.postDelayed(this, 50000L);
    }
}
