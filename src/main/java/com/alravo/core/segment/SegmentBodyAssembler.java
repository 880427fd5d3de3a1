/*
 * Receives a segment body in chunks and appends each non-empty chunk to the SegmentBuffer in the
 * shared holder. On the final chunk it joins all buffered chunks into one array and passes it to
 * the LoaderCallback with the time elapsed since the request began. An error is logged and
 * reported as failure code 0, and it clears the holder, so any later update does nothing.
 */
package com.alravo.core.segment;

import com.alravo.core.logger.Logger;
import com.alravo.core.p2p.LoaderCallback;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.internal.Ref.ObjectRef;

public final class SegmentBodyAssembler implements ProgressListener {
    public final ObjectRef holder;
    public final LoaderCallback callback;
    public final long startTime;
    public final SegmentBase base;

    public SegmentBodyAssembler(ObjectRef holder,
                         LoaderCallback callback,
                         long startTime,
                         SegmentBase base) {
        this.holder = holder;
        this.callback = callback;
        this.startTime = startTime;
        this.base = base;
    }

    @Override
    public void onError(String err) {
        Logger.error(err);
        callback.onFailure(base.getSegId(), 0, false);
        holder.element = null;
    }

    @Override
    public void update(ByteBuffer data, boolean done, String originContentType) {
        String contentType = originContentType;

        SegmentBuffer segmentBuffer = (SegmentBuffer) holder.element;

        if (segmentBuffer != null) {
            // The lock makes the finished flag and the appended chunk change together for readers
            // using the same monitor. An empty final chunk is neither appended nor marks the
            // buffer finished.
            synchronized (segmentBuffer) {
                if (data.hasRemaining()) {
                    if (done) {
                        segmentBuffer.finished = true;
                    }
                    segmentBuffer.append(data);
                }
            }
        }

        if (done) {
            Object current = holder.element;
            if (current != null) {

                SegmentBuffer seg = (SegmentBuffer) current;

                // Join all buffered chunks into a single array
                CopyOnWriteArrayList<ByteBuffer> buffers = seg.buffers;
                // Remaining bytes are summed first so the array is allocated once at the exact
                // size. Chunks of 3 and 5 bytes give an 8-byte array in arrival order.
                int total = 0;
                for (ByteBuffer chunk : buffers) {
                    total += chunk.remaining();
                }
                ByteBuffer byteBuffer = ByteBuffer.allocate(total);
                Iterator<ByteBuffer> iterator = buffers.iterator();
                while (iterator.hasNext()) {
                    byteBuffer.put(iterator.next());
                }

                byte[] arr = byteBuffer.array();

                callback.onResponse(arr, contentType, System.currentTimeMillis() - startTime);
            }
        }
    }
}
