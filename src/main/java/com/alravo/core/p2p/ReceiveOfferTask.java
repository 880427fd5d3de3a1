/*
 * Deferred task holding a PeerChannel and an SDP string; invoking it calls createConnection(false,
 * sdp) on that channel and stores the result in peerConnection, replacing any earlier value.
 */
package com.alravo.core.p2p;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ReceiveOfferTask extends Lambda implements Function0 {
    final PeerChannel outer;
    final String sdpDescription;

    public ReceiveOfferTask(PeerChannel peerChannel, String sdp) {
        super(0);
        this.outer = peerChannel;
        this.sdpDescription = sdp;
    }

    @Override // kotlin.jvm.functions.Function0
    public Object invoke() {
        run();
        return Unit.INSTANCE;
    }

    public final void run() {
        PeerChannel peerChannel = outer;
        String str = sdpDescription;
        peerChannel.peerConnection = peerChannel.createConnection(false, str);
    }
}
