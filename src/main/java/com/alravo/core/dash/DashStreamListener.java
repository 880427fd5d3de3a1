/*
 * Relays a segment held in a piece stream to a peer that asked for it, and closes the upload once
 * every packet has passed through. Packets that were already buffered arrive first in
 * onInitialBufferArray, then later packets arrive one by one through onData. onAbort ends the
 * upload early. Packets are queued only while the peer is uploading, but finishUpload is still
 * called on completion.
 */
package com.alravo.core.dash;

import com.alravo.core.logger.Logger;
import com.alravo.core.p2p.AbstractDataChannelPeer;
import com.alravo.core.p2p.DataChannelPieceMsg;
import com.alravo.core.p2p.StreamListener;
import com.alravo.core.segment.SegmentState;

import java.nio.ByteBuffer;
import java.util.List;

public final class DashStreamListener implements StreamListener {
    public final AbstractDataChannelPeer peer;
    public final DataChannelPieceMsg syncInfo;

    public DashStreamListener(AbstractDataChannelPeer peer, DataChannelPieceMsg syncInfo) {
        this.peer = peer;
        this.syncInfo = syncInfo;
    }

    public void onInitialBufferArray(List<ByteBuffer> attachments) {
        DashPeer dashPeer = (DashPeer) peer;
        // The remote peer is recorded as holding the segment COMPLETE before any packet is sent.
        dashPeer.setSegmentState(syncInfo.segId, SegmentState.COMPLETE);
        if (!attachments.isEmpty() && peer.uploading) {
            // Send each buffered packet
            for (ByteBuffer buffer : attachments) {
                peer.enqueueSend(buffer);
            }
        }
        // For example, 5 expected attachments with 3 buffered logs "3/5" and leaves the upload
        // open until onData reports the last packet.
        if (attachments.size() == syncInfo.attachments) {
            // Already finished
            peer.finishUpload();
        } else {
            // Wait for the remaining from upstream
            Logger.info("syn had " + attachments.size() + "/" + syncInfo.attachments + " packets, wait for remain from upstream");
        }
    }

    public void onData(ByteBuffer data, boolean isLast) {
        if (peer.uploading) {
            peer.enqueueSend(data);
        }
        if (isLast) {
            // Upload is finished on the last packet even when the peer was not uploading.
            peer.finishUpload();
        }
    }

    public void onAbort(String reason, String segId) {
        // The abort goes to the peer before the upload is closed.
        peer.sendPieceAbort(reason, segId, true);
        peer.finishUpload();
    }

    @Override
    public String getPeerId() {
        return peer.peerId;
    }

}
