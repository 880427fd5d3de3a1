/*
 * Deferred task that builds a PeerChannel's peer connection. When it runs, it logs the channel's
 * tag if debug logging is on, then calls createConnection on the channel and stores the result
 * back in that channel's peerConnection field. Because the field is written when the task runs,
 * not when it is built, the order of queued tasks decides which connection later code sees.
 */
package com.alravo.core.p2p;

import com.alravo.core.logger.LogConfig;
import com.alravo.core.logger.Logger;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CreateOfferConnectionTask extends Lambda implements Function0 {
    final PeerChannel outer;

    public CreateOfferConnectionTask(PeerChannel peerChannel) {
        super(0);
        this.outer = peerChannel;
    }

    @Override // kotlin.jvm.functions.Function0
    public Object invoke() {
        run();
        return Unit.INSTANCE;
    }

    /**
     * Creates the connection as the offering side (true), with no remote SDP. The result replaces
     * whatever peerConnection held.
     */
    public final void run() {
        // The guard skips building the log string when debug logging is off.
        if (LogConfig.isDebugEnabled()) {
            StringBuilder sb = new StringBuilder();
            sb.append("createPeerConnection for ");
            sb.append(outer.tag);
            Logger.debug(sb.toString());
        }
        PeerChannel peerChannel = outer;
        peerChannel.peerConnection = peerChannel.createConnection(true, null);
    }
}
