/*
 * Callback contract through which a data-channel peer reports connection events and signaling
 * traffic. Every method names the peer it concerns, and the boolean arguments (fatal, initiator,
 * receivedSignal) separate kinds of close, failure and timeout. Metadata arrives as a Gson
 * JsonObject together with a raw List of peers, and signals arrive as a JsonArray.
 */
package com.alravo.core.p2p;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/** The tracker side of a peer's data channel: its life cycle, metadata and signals. */
public interface DataChannelListener {
    void onDataChannelClose(AbstractDataChannelPeer peer, boolean fatal);

    void onDataChannelFail(AbstractDataChannelPeer peer, boolean fatal);

    void onDataChannelGetPeers(AbstractDataChannelPeer peer);

    void onDataChannelMetaData(AbstractDataChannelPeer peer, JsonObject metadata, List peers);

    void onDataChannelOpen(AbstractDataChannelPeer peer);

    void onDataChannelPeerSignal(AbstractDataChannelPeer peer, String action, String toPeerId, String fromPeerId, JsonObject data, String reason, boolean fatal);

    void onDataChannelSignal(AbstractDataChannelPeer peer, JsonArray signals);

    void onDataChannelTimeout(AbstractDataChannelPeer peer, boolean initiator, boolean receivedSignal);
}
