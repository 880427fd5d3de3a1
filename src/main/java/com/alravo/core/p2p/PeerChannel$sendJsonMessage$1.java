package com.alravo.core.p2p;

import com.galvilor.libdc.DataChannel;
import com.alravo.core.dash.ErrorFormatter;
import com.alravo.core.dash.ExceptionFormatter;
import com.alravo.core.logger.Logger;

import unnamed.CleanupAction;
import unnamed.KotlinUnit;
import unnamed.LambdaBase;

final class PeerChannel$sendJsonMessage$1 extends LambdaBase implements CleanupAction {
    final String msg;
    final PeerChannel outer;

    public PeerChannel$sendJsonMessage$1(PeerChannel peerChannel, String str) {
        super(0);
        this.outer = peerChannel;
        this.msg = str;
    }

    @Override // unnamed.CleanupAction
    public Object invoke() {
        run();
        return KotlinUnit.INSTANCE;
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
                    String str = msg;
                    dataChannel2.sendText(str);
                    return;
                } catch (Exception e) {
                    String message = ErrorFormatter.format(ExceptionFormatter.formatException(e, "<this>"), e);
                    Logger.warn(message);
                    PeerChannel peerChannel = outer;
                    if (peerChannel.destroyed) {
                        return;
                    }
                    peerChannel.connected = false;
                    AbstractDataChannelPeer abstractDataChannelPeer = peerChannel.listener;
                    if (abstractDataChannelPeer != null) {
                        abstractDataChannelPeer.peerChannelDidClose();
                        return;
                    }
                    return;
                }
            }
        }
    }
}
