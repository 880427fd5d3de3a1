/*
 * Function0 task that sends one text message over the PeerChannel's data channel. A failed send is
 * treated as losing the peer. Unless the channel is already destroyed, connected is cleared and
 * the listener is notified through peerChannelDidClose.
 */
package com.alravo.core.p2p;

import com.galvilor.libdc.DataChannel;
import com.alravo.core.logger.Logger;

import kotlin.ExceptionsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SendJsonMessageTask extends Lambda implements Function0 {
    final String msg;
    final PeerChannel outer;

    public SendJsonMessageTask(PeerChannel peerChannel, String text) {
        super(0);
        this.outer = peerChannel;
        this.msg = text;
    }

    @Override // kotlin.jvm.functions.Function0
    public Object invoke() {
        run();
        return Unit.INSTANCE;
    }

    /**
     * The text is sent only when the data channel exists and is open. Otherwise the message is
     * dropped without notice.
     */
    public final void run() {
        if (outer.dataChannel != null) {
            DataChannel dataChannel = outer.dataChannel;
            dataChannel.getClass();
            if (dataChannel.isOpen()) {
                try {
                    DataChannel dataChannel2 = outer.dataChannel;
                    dataChannel2.getClass();
                    dataChannel2.sendText(msg);
                    return;
                } catch (Exception e) {
                    String message = ExceptionsKt.stackTraceToString(e);
                    Logger.warn(message);
                    // On a destroyed channel the failure is only logged. The connected flag and
                    // the listener are left alone.
                    if (outer.destroyed) {
                        return;
                    }
                    // connected is cleared before the callback, so anything the listener does in
                    // peerChannelDidClose already sees the channel as disconnected.
                    outer.connected = false;
                    AbstractDataChannelPeer listener = outer.listener;
                    if (listener != null) {
                        listener.peerChannelDidClose();
                        return;
                    }
                    return;
                }
            }
        }
    }
}
