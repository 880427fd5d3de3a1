/*
 * Static helpers for the peer layer. One cuts a byte array into read-ready ByteBuffers of
 * SegmentBuffer.PIECE_SIZE bytes; the others decide which peers fill the two slots of a
 * TargetPeers. The shared handler posts work to the Android main thread.
 */
package com.alravo.core.p2p;

import android.os.Handler;
import android.os.Looper;

import com.alravo.core.segment.SegmentBuffer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class PeerUtils {
    /**
     * Created on the main Looper when the class loads, so anything posted through it runs on the
     * main thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Splits data into buffers of at most 64000 bytes
    public static final ArrayList splitIntoChunks(byte[] data) {
        data.getClass();
        int length = data.length;
        ArrayList chunks = new ArrayList();
        int wholeChunks = length / SegmentBuffer.PIECE_SIZE;
        // For example, a length of two pieces plus 10 bytes gives two full buffers and a final
        // 10-byte buffer, while an empty array gives an empty list.
        int remainder = length % SegmentBuffer.PIECE_SIZE;
        int offset = 0;
        for (int i = 0; i < wholeChunks; i++) {
            ByteBuffer chunk = ByteBuffer.allocate(SegmentBuffer.PIECE_SIZE);
            chunk.put(data, offset, SegmentBuffer.PIECE_SIZE);
            // The flip resets the position to 0 and sets the limit to the bytes written, so
            // readers see the whole chunk.
            chunk.flip();
            chunks.add(chunk);
            offset += SegmentBuffer.PIECE_SIZE;
        }
        if (remainder > 0) {
            ByteBuffer lastChunk = ByteBuffer.allocate(remainder);
            lastChunk.put(data, offset, remainder);
            lastChunk.flip();
            chunks.add(lastChunk);
        }
        return chunks;
    }

    public static final TargetPeers selectRandomSide(AbstractDataChannelPeer peer) {
        peer.getClass();
        // A draw above 0.5 places the peer in the second slot; otherwise it goes in the first.
        return Math.random() > 0.5d ? new TargetPeers(null, peer) : new TargetPeers(peer, null);
    }

    public static final TargetPeers selectPeerPair(List peers, ArrayList forwardPeers, ArrayList reversePeers) {
        peers.getClass();
        forwardPeers.getClass();
        reversePeers.getClass();
        if (peers.size() == 1) {
            if (!forwardPeers.isEmpty() && !reversePeers.isEmpty()) {
                // With a lone peer and both lists non-empty, the heavier head wins, and equal
                // weights fall through to the reverse branch.
                if (((AbstractDataChannelPeer) forwardPeers.get(0)).weight > ((AbstractDataChannelPeer) reversePeers.get(0)).weight) {
                    return new TargetPeers((AbstractDataChannelPeer) forwardPeers.get(0), (AbstractDataChannelPeer) peers.get(0));
                }
                return new TargetPeers((AbstractDataChannelPeer) peers.get(0), (AbstractDataChannelPeer) reversePeers.get(0));
            }
            if (!forwardPeers.isEmpty()) {
                return new TargetPeers((AbstractDataChannelPeer) forwardPeers.get(0), (AbstractDataChannelPeer) peers.get(0));
            }
            if (!reversePeers.isEmpty()) {
                return new TargetPeers((AbstractDataChannelPeer) peers.get(0), (AbstractDataChannelPeer) reversePeers.get(0));
            }
            return selectRandomSide((AbstractDataChannelPeer) peers.get(0));
        }
        // For zero or several peers, the list itself is ignored and each slot takes its list's
        // head, or null when that list is empty.
        return new TargetPeers((AbstractDataChannelPeer) CollectionsKt.firstOrNull(forwardPeers), (AbstractDataChannelPeer) CollectionsKt.firstOrNull(reversePeers));
    }
}
