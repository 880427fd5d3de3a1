/*
 * Collects the chunks of one segment as they arrive and passes them on to peer listeners. A
 * listener added late first gets duplicates of every chunk so far, then each later chunk through
 * onData until the segment is finished. append, addStreamListener, removeStreamListener and
 * destroy are synchronized. Because of this, a listener never misses or repeats a chunk between
 * its initial array and its first onData.
 */
package com.alravo.core.segment;

import com.alravo.core.p2p.DataChannelPieceMsg;
import com.alravo.core.p2p.Destroyer;
import com.alravo.core.p2p.StreamListener;
import com.alravo.core.p2p.StreamListenerAdder;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chunks of a segment that is still loading over HTTP, kept so that peers can be served
 * before the body is complete. Listeners get duplicates, so the stored chunks keep their
 * positions for SegmentBodyAssembler.
 */
public final class SegmentBuffer implements Destroyer, StreamListenerAdder {
    public static final int PIECE_SIZE = 64000;

    public final String segId;
    public final DataChannelPieceMsg pieceInfo;
    public final CopyOnWriteArrayList<ByteBuffer> buffers = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<StreamListener> listeners = new CopyOnWriteArrayList<>();
    public volatile boolean finished;

    public SegmentBuffer(long sn, int level, String segId, int contentLength) {
        this.segId = segId;
        // Ceiling division. A 150,000-byte segment needs 3 pieces of 64,000, and a length of 0
        // gives 0.
        int attachments = (contentLength + PIECE_SIZE - 1) / PIECE_SIZE;
        this.pieceInfo = new DataChannelPieceMsg(sn, segId, level, contentLength, attachments, false, null);
    }

    public synchronized void append(ByteBuffer chunk) {
        buffers.add(chunk);
        for (StreamListener listener : listeners) {
            // last carries the current finished flag. Listeners learn of the end only if finished
            // is already true when the final chunk is appended.
            listener.onData(chunk.duplicate(), finished);
        }
        if (finished) {
            // After the final chunk the listeners are dropped, so a later destroy does not call
            // them.
            listeners.clear();
        }
    }

    @Override
    public synchronized void addStreamListener(boolean reverse, StreamListener listener) {
        List<ByteBuffer> copies = new ArrayList<>();
        for (ByteBuffer chunk : buffers) {
            copies.add(chunk.duplicate());
        }
        listener.onInitialBufferArray(copies);
        // For a finished segment, the initial array is the whole body and the listener is not
        // kept.
        if (!finished) {
            listeners.add(listener);
        }
    }

    @Override
    public synchronized void removeStreamListener(String peerId) {
        // Removing during iteration works on a CopyOnWriteArrayList. Every listener with that peer
        // id is removed, not only the first.
        for (StreamListener listener : listeners) {
            if (listener.getPeerId().equals(peerId)) {
                listeners.remove(listener);
            }
        }
    }

    @Override
    public synchronized void destroy(String reason) {
        for (StreamListener listener : listeners) {
            // Only listeners still attached are told of the abort. The collected chunks are kept.
            listener.onAbort(reason, segId);
        }
        listeners.clear();
    }

    @Override
    public int activePeers() {
        // The number of peers still following this segment's stream.
        return listeners.size();
    }
}
