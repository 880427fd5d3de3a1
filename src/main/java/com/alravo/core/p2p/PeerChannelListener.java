package com.alravo.core.p2p;

import java.nio.ByteBuffer;

import unnamed.PeerAddInfo;
import unnamed.PeerMessage;

/**
 * Callbacks from a PeerChannel for received messages, signaling output and connection state
 * changes.
 */
public interface PeerChannelListener {
    void didReceiveBinaryMessage(ByteBuffer bb);

    void didReceiveJSONMessage(PeerAddInfo msg);

    void onSignal(PeerAddInfo peerAddInfo);

    void onSignalBatch(PeerMessage remotePeer);

    void peerChannelDidClose();

    void peerChannelDidDisconnect();

    void peerChannelDidFail();

    void peerChannelDidOpen();
}
