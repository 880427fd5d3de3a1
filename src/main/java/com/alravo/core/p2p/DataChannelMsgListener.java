/*
 * Callback contract for the segment-exchange messages a peer receives: availability (have, lost),
 * requests and cancels, piece data and its acknowledgement, and the failures abort, not-found and
 * download error. Most methods identify a segment by segId together with sn and level.
 * onDataChannelPieceAck, onDataChannelPiece and onDataChannelDisconnect carry other fields
 * instead.
 */
package com.alravo.core.p2p;

/** The scheduler side of the data-channel protocol (J8). */
public interface DataChannelMsgListener {
    void onDataChannelPieceAck(AbstractDataChannelPeer peer, String segId, int size, int miss);

    void onDataChannelDisconnect(AbstractDataChannelPeer peer);

    void onDataChannelPieceAbort(AbstractDataChannelPeer peer, long sn, String segId, int level, String reason);

    void onDataChannelDownloadError(AbstractDataChannelPeer peer, String segId, long sn, int level);

    void onDataChannelHave(AbstractDataChannelPeer peer, long sn, String segId, int level, int size, boolean complete, boolean reverse, long currLostSn);

    void onDataChannelLost(AbstractDataChannelPeer peer, long sn, String segId, int level);

    void onDataChannelPiece(AbstractDataChannelPeer peer, DataChannelPieceMsg msg);

    void onDataChannelPieceCancel(AbstractDataChannelPeer peer, String segId, long sn, int level);

    void onDataChannelPieceNotFound(AbstractDataChannelPeer peer, String segId, long sn, int level);

    void onDataChannelRequest(AbstractDataChannelPeer peer, String segId, long sn, int level, boolean urgent, boolean reverse);
}
