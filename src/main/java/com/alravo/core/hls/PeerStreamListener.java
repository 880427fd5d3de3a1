/*
 * Relays a segment that is still arriving to a remote peer: packets buffered so far come in
 * through onInitialBufferArray, later ones through onData, and onAbort cancels. Each path queues
 * packets only while the peer is uploading and calls finishUpload once the segment is complete or
 * aborted.
 */
package com.alravo.core.hls;

import androidx.annotation.NonNull;

import com.alravo.core.logger.Logger;
import com.alravo.core.p2p.AbstractDataChannelPeer;
import com.alravo.core.p2p.DataChannelPieceMsg;
import com.alravo.core.p2p.StreamListener;
import com.alravo.core.segment.SegmentState;

import java.nio.ByteBuffer;
import java.util.List;

public final class PeerStreamListener implements StreamListener {
    @NonNull
    public final AbstractDataChannelPeer peer;
    public final long sn;
    public final int level;
    @NonNull
    public final DataChannelPieceMsg packetInfo;

    public PeerStreamListener(@NonNull final AbstractDataChannelPeer peer, long sn, int level,
            @NonNull final DataChannelPieceMsg packetInfo) {
        this.peer = peer;
        this.sn = sn;
        this.level = level;
        this.packetInfo = packetInfo;
    }

    @NonNull
    @Override
    public String getPeerId() {
        return peer.peerId;
    }

    /**
     * The peer is recorded as holding the segment COMPLETE, with packetInfo's segId and size,
     * before any packet is queued.
     */
    @Override
    public void onInitialBufferArray(@NonNull final List<ByteBuffer> buffer) {
        ((HlsPeerConnection) peer).recordSegment(sn, level,
                packetInfo.segId,
                SegmentState.COMPLETE, packetInfo.dataSize);

        if (!buffer.isEmpty() && peer.uploading) {
            final int size = buffer.size();
            for (int i = 0; i < size; i++) {
                peer.enqueueSend(buffer.get(i));
            }
        }

        // attachments is the expected packet count; with 3 of 5 buffered it logs and leaves
        // finishing to a later onData with finish set.
        if (buffer.size() == packetInfo.attachments) {
            peer.finishUpload();
        } else {
            Logger.info("syn had " + buffer.size() + '/'
                    + packetInfo.attachments
                    + " packets, wait for remain from upstream");
        }
    }

    @Override
    public void onData(@NonNull final ByteBuffer data, boolean finish) {
        if (peer.uploading) {
            peer.enqueueSend(data);
        }
        if (finish) {
            peer.finishUpload();
        }
    }

    @Override
    public void onAbort(@NonNull final String reason, final String segId) {
        peer.sendPieceAbort(reason, segId, true);
        peer.finishUpload();
    }
}
