/*
 * Deferred task that delivers one received binary message to a PeerChannel's listener. The byte
 * array is captured when the task is built, but the listener is read only when the task runs, so a
 * listener set or cleared in between decides whether delivery happens. invoke does the work and
 * returns Unit, as Function0 requires.
 */
package com.alravo.core.p2p;

import java.nio.ByteBuffer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class BinaryMessageTask extends Lambda implements Function0 {
    final byte[] msg;
    final PeerChannel outer;

    public BinaryMessageTask(PeerChannel peerChannel, byte[] msg) {
        super(0);
        this.outer = peerChannel;
        this.msg = msg;
    }

    @Override // kotlin.jvm.functions.Function0
    public Object invoke() {
        run();
        return Unit.INSTANCE;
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
