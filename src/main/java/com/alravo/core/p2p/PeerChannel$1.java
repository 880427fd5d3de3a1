package com.alravo.core.p2p;

import com.alravo.core.logger.LogConfig;
import com.alravo.core.logger.Logger;

import unnamed.CleanupAction;
import unnamed.KotlinUnit;
import unnamed.LambdaBase;

final class PeerChannel$1 extends LambdaBase implements CleanupAction {
    final PeerChannel outer;

    public PeerChannel$1(PeerChannel peerChannel) {
        super(0);
        this.outer = peerChannel;
    }

    @Override // unnamed.CleanupAction
    public Object invoke() {
        run();
        return KotlinUnit.INSTANCE;
    }

    /**
     * Creates the connection as the offering side (true), with no remote SDP. The result replaces
     * whatever peerConnection held.
     */
    public final void run() {
        // The guard skips building the log string when debug logging is off.
        if (LogConfig.isDebugEnabled()) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("createPeerConnection for ");
            sb2.append(outer.tag);
            Logger.debug(sb2.toString());
        }
        PeerChannel peerChannel = outer;
        peerChannel.peerConnection = peerChannel.createConnection(true, null);
    }
}
