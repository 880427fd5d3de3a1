/*
 * A Kotlin no-argument function whose invoke runs one attempt to get more peers for a
 * TrackerClient. It first clears the morePeersScheduled flag. It returns early if the client is
 * closed, stats are disabled, or there are already targetConns data channels. Otherwise it prunes
 * stale channels, gathers shared peers, may request more peers from the server, and then connects
 * the pending peers.
 */
package com.alravo.core.tracking;

import com.alravo.core.logger.Logger;
import com.alravo.core.signaling.Signaling;

import java.io.PrintWriter;
import java.io.StringWriter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PeersRequestTask extends Lambda<Object> implements Function0<Object> {
    final TrackerClient client;

    public PeersRequestTask(TrackerClient trackerClient) {
        super(0);
        this.client = trackerClient;
    }

    public final void execute() {
        // The flag is reset before the early return, so another run can be scheduled even when
        // this one does nothing.
        this.client.morePeersScheduled = false;
        if (this.client.closed || !this.client.statsEnabled || this.client.dataChannels.size() >= this.client.targetConns) {
            return;
        }
        this.client.removeStaleChannels();
        this.client.gatherSharedPeers();
        int peerCount = this.client.scheduler.getPeerCount();
        int size = this.client.pendingPeers.size();
        Signaling signaling;
        // The request is skipped when enough peers exist, when the pending peers would exceed the
        // target, or when signaling is missing or closed. For example, with targetConns 8, 2 peers
        // and 7 pending, 9 > 8 skips it.
        if (peerCount >= this.client.minConns || ((size != 0 && peerCount + size > this.client.targetConns) || (signaling = this.client.signaling) == null || !signaling.isOpen())) {
            Logger.info("skip requestMorePeers peersNum " + peerCount + " try peers " + size);
        } else {
            try {
                TrackerClient.requestPeers(this.client);
            } catch (Exception e) {
                StringWriter stringWriter = new StringWriter();
                e.printStackTrace(new PrintWriter(stringWriter));
                Logger.warn("doPeersReq" + stringWriter.toString());
            }
        }
        // Runs whether the request was sent, skipped or failed.
        this.client.connectPendingPeers();
    }

    @Override
    public Object invoke() {
        execute();
        return Unit.INSTANCE;
    }
}
