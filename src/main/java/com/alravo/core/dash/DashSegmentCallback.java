/*
 * Handles the outcomes of an HTTP load for one segment: a full body, a stream, or a failure. A
 * full body is stored on the segment, cached when absent, and counted in the HTTP byte total. A
 * stream is handed to waiters at once and announced to peers as PARTIAL_FORWARD. A failure drops
 * the piece request and wakes waiters with the status code. Every path works on the DashScheduler
 * passed in, using its cache, request maps and peer notification.
 */
package com.alravo.core.dash;

import com.alravo.core.download.SegmentWaiters;
import com.alravo.core.logger.Logger;
import com.alravo.core.logger.LoggerConfig;
import com.alravo.core.p2p.Synthesizer;
import com.alravo.core.segment.SegmentBase;
import com.alravo.core.segment.SegmentLoaderCallback;
import com.alravo.core.segment.SegmentState;
import com.alravo.core.segment.SegmentBuffer;

import java.io.InputStream;

// Receives the HTTP load results of a segment

public final class DashSegmentCallback implements SegmentLoaderCallback {
    public final SegmentBase segment;
    public final DashScheduler owner;
    public final String segmentUrl;

    public DashSegmentCallback(SegmentBase segment, DashScheduler owner, String segmentUrl) {
        this.segment = segment;
        this.owner = owner;
        this.segmentUrl = segmentUrl;
    }

    public void onResponse(byte[] data, String contentType, long timeMs) {
        if (LoggerConfig.isDebugEnabled() && timeMs > 0) {
            // Log only when timeMs > 0
            Logger.debug("HTTP loaded " + segmentUrl + " time " + timeMs + " speed " + data.length / timeMs);
        }
        segment.setContentType(contentType);
        segment.setBuffer(data);

        // Only add to cache if not already present
        if (!owner.segmentCache.hasSegment(segment.getSegId())) {
            // Synchronize on the scheduler lock
            synchronized (owner.lock) {
                owner.segmentCache.putSegment(segmentUrl, segment);
            }
        }

        // When the scheduler is disabled, waiters receive the segment directly from here.
        if (!owner.enabled) {
            SegmentWaiters.deliverSegment(segmentUrl, segment);
        }
        Synthesizer segRequest = (Synthesizer) owner.segmentRequests.get(segmentUrl);

        if (segRequest != null) {
            // The shared request is removed only when no forward or reverse listener is still
            // attached to it.
            boolean hasAnyListeners = segRequest.forwardListeners.size() + segRequest.reverseListeners.size() != 0;
            if (!hasAnyListeners) {
                owner.segmentRequests.remove(segmentUrl);
            }
        }
        owner.addHttpDownloadedBytes(data.length);
    }

    public void onResponseStream(InputStream stream, String contentType, long contentLength, SegmentBuffer buffer) {
        // The segment gets the stream before waiters are woken, so they can read it as soon as
        // they are delivered.
        segment.setStream(stream);
        segment.setContentType(contentType);
        segment.setContentLength(contentLength);
        SegmentWaiters.deliverSegment(segmentUrl, segment);
        // With a null buffer no piece request is registered for this URL.
        if (buffer != null) {
            // Register the stream with the piece requests
            owner.pieceRequests.put(segmentUrl, buffer);
        }
        // Narrowing the long length to int keeps values up to Integer.MAX_VALUE unchanged.
        owner.notifyAllPeers(segmentUrl, (int) contentLength, SegmentState.PARTIAL_FORWARD);
    }

    public void onFailure(String segId, int statusCode, boolean fatal) {
        Logger.error("failed to request ts from " + segment.getSegId());

        // Remove from piece requests
        owner.pieceRequests.remove(segId);

        segment.setStatusCode(statusCode);
        // Waiters are woken even on failure, carrying the status code set just above.
        SegmentWaiters.deliverSegment(segId, segment);
    }

    /**
     * Header details are ignored here; only the body and failure callbacks change any state.
     */
    @Override
    public void onHeader(String contentType, long contentLength, long contentRangeTotal) {

    }

}
