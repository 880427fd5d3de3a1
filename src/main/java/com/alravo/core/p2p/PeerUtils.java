package com.alravo.core.p2p;

import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class PeerUtils {
    /**
     * Handler bound to the main looper, so anything posted to it runs on the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Splits data into buffers of at most 64000 bytes
    public static final ArrayList splitIntoChunks(byte[] data) {
        // For example, 130000 bytes gives two 64000-byte buffers and one of 2000. An empty array
        // gives an empty list.
        data.getClass();
        int length = data.length;
        ArrayList arrayList = new ArrayList();
        int QUOTIENT_CHUNK = length / 64000;
        int REMAINDER_CHUNK = length % 64000;
        int offset = 0;
        for (int i = 0; i < QUOTIENT_CHUNK; i++) {
            ByteBuffer byteBufferAllocate = ByteBuffer.allocate(64000);
            byteBufferAllocate.put(data, offset, 64000);
            // Each buffer is flipped, so it reads from position 0 up to its chunk length.
            byteBufferAllocate.flip();
            arrayList.add(byteBufferAllocate);
            offset += 64000;
        }
        if (REMAINDER_CHUNK > 0) {
            ByteBuffer byteBufferAllocate2 = ByteBuffer.allocate(REMAINDER_CHUNK);
            byteBufferAllocate2.put(data, offset, REMAINDER_CHUNK);
            byteBufferAllocate2.flip();
            arrayList.add(byteBufferAllocate2);
        }
        return arrayList;
    }

    public static final TargetPeers selectRandomSide(AbstractDataChannelPeer peer) {
        peer.getClass();
        // The peer goes into either slot with roughly even odds, and the other slot is null.
        return Math.random() > 0.5d ? new TargetPeers(null, peer) : new TargetPeers(peer, null);
    }

    /**
     * With exactly one peer, it is paired with the head of the forward or reverse list. With any
     * other count, the two list heads are returned, either of which may be null.
     */
    public static final TargetPeers selectPeerPair(List peers, ArrayList forwardPeers, ArrayList reversePeers) {
        peers.getClass();
        forwardPeers.getClass();
        reversePeers.getClass();
        if (peers.size() == 1) {
            if (!forwardPeers.isEmpty() && !reversePeers.isEmpty()) {
                // The forward head is chosen only when it is strictly heavier. On a tie, the
                // reverse head is used.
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
        return new TargetPeers((AbstractDataChannelPeer) CollectionsKt.firstOrNull(forwardPeers), (AbstractDataChannelPeer) CollectionsKt.firstOrNull(reversePeers));
    }
}
