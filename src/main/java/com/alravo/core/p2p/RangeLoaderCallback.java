/*
 * Receives the results of one HTTP range request for a synthesizer that already holds part of a
 * segment. onHeader checks the reported sizes and either accepts the range, treats a whole-body
 * reply as starting at slot 0, or reports an error. onResponse updates the synthesizer's speed
 * estimate, splits the body into chunks and hands their installation to the synthesizer's
 * executor. The cursor holder is shared, so onHeader's reset to -1 changes where onResponse later
 * starts.
 */
package com.alravo.core.p2p;

import com.alravo.core.logger.Logger;
import com.alravo.core.segment.SegmentBase;

import java.nio.ByteBuffer;
import java.util.List;

import kotlin.jvm.internal.Ref.IntRef;

import unnamed.InstallRunnable;

/**
 * Handles the HTTP range response that fills part of a synthesizer's segment. Chunks are stored
 * into pieceBuffers starting one past cursor.element.
 */
public final class RangeLoaderCallback implements LoaderCallback {
    public final Synthesizer synthesizer;
    public final SegmentBase segment;
    public final long rangeStart;
    public final String rangeHeader;
    /**
     * Shared mutable holder: onHeader may set it to -1, and onResponse reads it once when the body
     * arrives.
     */
    public final IntRef cursor;
    /**
     * The body length the range should produce; onHeader compares the reported size with it.
     */
    public final int expectedSize;
    public final long requestStartTime;

    public RangeLoaderCallback(Synthesizer synthesizer, SegmentBase segment, long rangeStart, String rangeHeader, IntRef cursor, int expectedSize, long requestStartTime) {
        this.synthesizer = synthesizer;
        this.segment = segment;
        this.rangeStart = rangeStart;
        this.rangeHeader = rangeHeader;
        this.cursor = cursor;
        this.expectedSize = expectedSize;
        this.requestStartTime = requestStartTime;
    }

    /**
     * Stores buffers into consecutive slots from index.element, skipping slots already filled. It
     * stops when the data runs out, the synthesizer is destroyed, or the index passes the array
     * end. receivePieceData takes a 1-based number, hence index + 1. index advances in place.
     */
    public static final void loadRemainBufferByHttp(List<ByteBuffer> data, Synthesizer synthesizer, IntRef index) {
        var dataIndex = 0;
        while (dataIndex < data.size() && !synthesizer.destroyed) {
            // Checked before each store, so data longer than the remaining slots is left unstored
            // after a single error line.
            if (index.element > synthesizer.pieceBuffers.length - 1) {
                Logger.error("fromIndex > bufArr size");
                return;
            }
            if (synthesizer.pieceBuffers[index.element] == null) {
                synthesizer.receivePieceData(false, index.element + 1, data.get(dataIndex), false);
            } else {
                Logger.warn("loadRemainBufferByHttp already has " + index.element);
            }
            // For example, index 3 with two chunks handles slots 3 and 4 and leaves index at 5. If
            // slot 3 was already filled, the first chunk is skipped, not moved to slot 5.
            index.element++;
            ++dataIndex;
        }
    }

    @Override
    public final void onFailure(String msg, int code, boolean direct) {
        if (!synthesizer.destroyed && !synthesizer.finished) {
            synthesizer.notifyError(synthesizer.segmentInfo, segment);
        }
    }

    @Override
    public final void onHeader(String headerString, long size, long totalSize) {
        if (synthesizer.destroyed) {
            return;
        }
        int dataSize = synthesizer.segmentInfo.dataSize;
        // The server ignored the range and returned the whole data; a totalSize of 0 means no
        // total was given. Setting cursor to -1 makes later chunks start at slot 0, and no error
        // is raised.
        if ((int) size == dataSize && (totalSize == 0L || (int) totalSize == dataSize)) {
            Logger.warn("syn range request " + rangeStart + " resp whole ts, range " + rangeHeader);
            cursor.element = -1;
            return;
        }
        // A total that differs from the segment's known size is only logged here; the single error
        // report comes after the size check below.
        var fileSizeMismatch = false;
        if (totalSize > 0L && ((int) totalSize != dataSize)) {
            Logger.error("onBodyStart fileSize " + totalSize + " != " + synthesizer.segmentInfo.dataSize);
            fileSizeMismatch = true;
        }
        // For example, expectedSize 1000, size 1000 and totalSize 5000 with dataSize 5000 passes;
        // size 900 fails, and so does totalSize 4000.
        var respFailed = true;
        // Fails unless the body size equals expectedSize and any reported total equals dataSize.
        if ((int) size == expectedSize) {
            respFailed = fileSizeMismatch;
        } else {
            Logger.error("onBodyStart size " + size + " != expectedSize " + expectedSize);
        }
        if (respFailed) {
            // Unlike onFailure, this report is made even when the synthesizer has finished.
            synthesizer.notifyError(synthesizer.segmentInfo, segment);
        }
    }

    @Override
    public final void onResponse(final byte[] data, String contentType, long elapsedMs) {
        if (synthesizer.destroyed) {
            return;
        }
        // Speed is bytes per ms, blended 60% new and 40% old. Example: 600000 bytes in 1000 ms
        // gives 600; with an old value of 400, 360 + 160 = 520.
        var speed = data.length / Math.max(1, (int) (System.currentTimeMillis() - requestStartTime));
        // The estimate lives in synthesizer.config and is updated before any chunk is installed;
        // Math.max above keeps the divisor at least 1, so a reply timed at 0 ms does not divide by
        // zero.
        SpeedEstimator estimator = synthesizer.config;
        estimator.speed = (int) (speed * 0.6 + estimator.speed * 0.4);
        var chunks = PeerUtils.splitIntoChunks(data);
        // For example, cursor 4 starts the installs at slot 5; after a whole-body reply, cursor is
        // -1, so they start at slot 0.
        var nextCursor = new IntRef();
        // A separate holder is used so installing on the executor does not move the shared cursor.
        nextCursor.element = cursor.element + 1;
        Runnable task = new InstallRunnable(chunks, synthesizer, nextCursor, 12);
        // Installation is handed to the synthesizer's executor rather than done inline here.
        synthesizer.executor.execute(task);
        // httpCall is cleared right after the hand-off, not after installation finishes.
        synthesizer.httpCall = null;
    }
}
