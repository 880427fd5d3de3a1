package com.alravo.core.p2p;

import java.nio.ByteBuffer;

import unnamed.CleanupAction;
import unnamed.KotlinUnit;
import unnamed.LambdaBase;

final class PeerChannel$setupDC$1$onBinary$1 extends LambdaBase implements CleanupAction {
    final byte[] msg;
    final PeerChannel outer;

    public PeerChannel$setupDC$1$onBinary$1(PeerChannel peerChannel, byte[] bArr) {
        super(0);
        this.outer = peerChannel;
        this.msg = bArr;
    }

    @Override // unnamed.CleanupAction
    public Object invoke() {
        run();
        return KotlinUnit.INSTANCE;
    }

    /**
     * ByteBuffer.wrap shares the received array without copying. Nothing is delivered when no
     * listener is set.
     */
    public final void run() {
        AbstractDataChannelPeer abstractDataChannelPeer = outer.listener;
        if (abstractDataChannelPeer != null) {
            ByteBuffer byteBufferWrap = ByteBuffer.wrap(msg);
            byteBufferWrap.getClass();
            abstractDataChannelPeer.didReceiveBinaryMessage(byteBufferWrap);
        }
    }
}
