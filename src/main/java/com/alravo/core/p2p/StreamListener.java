/*
 * Callbacks that a chunk source makes for one peer: the chunks so far, each new chunk with a last
 * flag, and an abort with a reason and segment id.
 */
package com.alravo.core.p2p;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Receives the 64,000-byte chunks of a segment while it is still loading.
 */
public interface StreamListener {
    String getPeerId();

    void onInitialBufferArray(List<ByteBuffer> buffers);

    void onData(ByteBuffer data, boolean last);

    void onAbort(String reason, String segId);
}
