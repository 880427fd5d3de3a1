/*
 * Callbacks that a peer channel's owner implements to receive binary and JSON messages, single or
 * batched signals, and open, close, disconnect and failure events.
 */
package com.alravo.core.p2p;

import java.nio.ByteBuffer;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;

public interface PeerChannelListener {
    void didReceiveBinaryMessage(ByteBuffer bb);

    void didReceiveJSONMessage(JsonObject msg);

    void onSignal(JsonObject signal);

    void onSignalBatch(JsonArray remotePeer);

    void peerChannelDidClose();

    void peerChannelDidDisconnect();

    void peerChannelDidFail();

    void peerChannelDidOpen();
}
