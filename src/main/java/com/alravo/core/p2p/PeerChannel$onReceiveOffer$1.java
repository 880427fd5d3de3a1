package com.alravo.core.p2p;

import unnamed.CleanupAction;
import unnamed.KotlinUnit;
import unnamed.LambdaBase;

final class PeerChannel$onReceiveOffer$1 extends LambdaBase implements CleanupAction {
    final PeerChannel outer;
    final String sdpDescription;

    public PeerChannel$onReceiveOffer$1(PeerChannel peerChannel, String str) {
        super(0);
        this.outer = peerChannel;
        this.sdpDescription = str;
    }

    @Override // unnamed.CleanupAction
    public Object invoke() {
        run();
        return KotlinUnit.INSTANCE;
    }

    /**
     * Creates the connection as the answering side (false), seeded with the remote offer SDP, and
     * stores it in peerConnection.
     */
    public final void run() {
        PeerChannel peerChannel = outer;
        String str = sdpDescription;
        peerChannel.peerConnection = peerChannel.createConnection(false, str);
    }
}
