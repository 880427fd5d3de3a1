/*
 * Deferred send of one payload over a PeerChannel's data channel. When it runs, it reads the
 * channel's current dataChannel, sends only if that channel exists and is open, and chooses text
 * or binary by the payload's runtime type. A send that throws is logged. Unless the channel is
 * already destroyed, the failure then marks the channel not connected and calls the listener's
 * peerChannelDidClose, so it is reported as a close.
 */
package com.alravo.core.p2p;

import com.galvilor.libdc.DataChannel;
import com.alravo.core.logger.Logger;

import java.nio.ByteBuffer;

import kotlin.ExceptionsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PeerChannelWriteTask extends Lambda implements Function0 {
    final Object data;
    final PeerChannel outer;

    public PeerChannelWriteTask(PeerChannel peerChannel, Object payload) {
        super(0);
        this.outer = peerChannel;
        this.data = payload;
    }

    @Override // kotlin.jvm.functions.Function0
    public Object invoke() {
        run();
        return Unit.INSTANCE;
    }

    /**
     * A String is sent as text and a ByteBuffer as binary. Any other type, or a missing or closed
     * channel, sends nothing.
     */
    public final void run() {
        if (outer.dataChannel != null) {
            DataChannel dataChannel = outer.dataChannel;
            dataChannel.getClass();
            if (dataChannel.isOpen()) {
                try {
                    // dataChannel is read again before each send, so if another thread clears it
                    // after the isOpen check, the getClass call throws and the catch below handles
                    // it like any other send failure.
                    Object payload = data;
                    if (payload instanceof String) {
                        DataChannel dataChannel2 = outer.dataChannel;
                        dataChannel2.getClass();
                        String text = (String) data;
                        dataChannel2.sendText(text);
                        return;
                    }
                    if (payload instanceof ByteBuffer) {
                        DataChannel dataChannel3 = outer.dataChannel;
                        dataChannel3.getClass();
                        // array() sends the whole backing array, regardless of position and limit.
                        // It throws for buffers without an accessible array. The buffer's backing
                        // array must therefore be exactly the payload.
                        byte[] bytes = ((ByteBuffer) data).array();
                        dataChannel3.sendBinary(bytes);
                    }
                } catch (Exception e) {
                    String message = ExceptionsKt.stackTraceToString(e);
                    Logger.warn(message);
                    PeerChannel peerChannel = outer;
                    // A destroyed channel gets only the warning, with no state change and no
                    // listener call.
                    if (peerChannel.destroyed) {
                        return;
                    }
                    peerChannel.connected = false;
                    AbstractDataChannelPeer listener = peerChannel.listener;
                    if (listener != null) {
                        listener.peerChannelDidClose();
                    }
                }
            }
        }
    }
}
