/*
 * Receives the result of one HTTP load for segment sn at level from url and feeds it into the
 * owning scheduler's shared maps. Failures stamp the status code on the segment and wake waiters
 * keyed by segId; full bodies are put in the cache under owner.lock when not already cached, and
 * waiters keyed by url are woken here only when nothing was stored or the owner is disabled.
 * Streamed bodies hand the stream to url waiters at once, register any piece buffer for sn and
 * level, and pass the segment to owner.notifyAllPeers as PARTIAL_FORWARD.
 */
package com.alravo.core.hls;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alravo.core.download.SegmentWaiters;
import com.alravo.core.logger.LogConfig;
import com.alravo.core.logger.Logger;
import com.alravo.core.p2p.Destroyer;
import com.alravo.core.p2p.Synthesizer;
import com.alravo.core.segment.SegmentBase;
import com.alravo.core.segment.SegmentKeys;
import com.alravo.core.segment.SegmentLoaderCallback;
import com.alravo.core.segment.SegmentState;
import com.alravo.core.segment.SegmentBuffer;

import java.io.InputStream;

/**
 * Callback for HTTP segment loads that stores the result and wakes waiting requests.
 */
public final class HlsSegmentLoadCallback implements SegmentLoaderCallback {

    @NonNull
    public final SegmentBase segment;

    @NonNull
    public final HlsScheduler owner;

    public final long sn;

    public final int level;

    @NonNull
    public final String url;

    public HlsSegmentLoadCallback(@NonNull final SegmentBase segment, @NonNull final HlsScheduler owner,
            long sn, int level, @NonNull final String url) {
        this.segment = segment;
        this.owner = owner;
        this.sn = sn;
        this.level = level;
        this.url = url;
    }

    @Override
    public void onHeader(@NonNull final String contentType, final long contentLength, final long contentRangeTotal) {
        // Intentionally empty
    }

    @Override
    public void onFailure(@NonNull final String segId, final int statusCode, final boolean fatal) {
        Logger.error("failed to request ts from " + segment.getSegId() + ", code " + statusCode);
        // The failed segment carries its status code, so waiters on segId wake with it instead of
        // timing out.
        owner.pieceRequests.remove(SegmentKeys.makeKey(sn, level));
        // Set before delivery because waiters receive this same object and read the code after
        // waking.
        segment.setStatusCode(statusCode);
        SegmentWaiters.deliverSegment(segId, segment);
    }

    @Override
    public void onResponse(@NonNull final byte[] data, @NonNull final String contentType,
            final long duration) {
        segment.setContentType(contentType);
        final long cost = duration;

        // The cost > 0 guard avoids dividing by zero; e.g. 200000 bytes over a cost of 100 gives
        // speed 2000, by integer division.
        if (LogConfig.isDebugEnabled() && cost > 0) {
            Logger.debug("HTTP loaded " + url + " time " + cost + " speed " + data.length / cost);
        }
        final int dataSize = data.length;

        // A body without content type, or of at least 1000 bytes, counts as a segment
        final boolean isValid = TextUtils.isEmpty(contentType) || dataSize < 0 || dataSize >= 1000;

        // True only when this call inserted the segment into the cache.
        boolean stored = false;
        if (isValid) {
            segment.setBuffer(data);
            // Records url for the sn even when the cache already held the segment.
            owner.segIdBySn.put(segment.getSN(), url);
            if (!owner.segmentCache.hasSegment(segment.getSegId())) {
                stored = true;
                synchronized (owner.lock) {
                    owner.segmentCache.putSegment(url, segment);
                }
            }
        }

        // Waiters on url are woken here when the owner is disabled or the segment was not put
        // into the cache.
        if (!owner.enabled || !stored) {
            SegmentWaiters.deliverSegment(url, segment);
        }

        final String key = SegmentKeys.makeKey(sn, level);
        final Destroyer request = owner.segmentRequests.get(key);
        final Synthesizer synthesizer;
        if (request instanceof Synthesizer) {
            synthesizer = (Synthesizer) request;
        } else {
            synthesizer = null;
        }
        if (synthesizer != null) {
            // A Synthesizer still feeding forward or reverse listeners stays registered; one with
            // none is dropped from segmentRequests. Requests of other types are left alone.
            final int totalListeners = synthesizer.forwardListeners.size() + synthesizer.reverseListeners.size();
            if (totalListeners == 0) {
                owner.segmentRequests.remove(key);
            }
        }

        if (!isValid) {
            Logger.warn("loaded segment " + url + " contentType is " + contentType + " size " + data.length);
        } else {
            // Only valid bodies count toward HTTP downloaded bytes.
            owner.addHttpDownloadedBytes(data.length);
        }
    }

    @Override
    public void onResponseStream(@NonNull final InputStream data, @NonNull final String contentType,
            final long contentLength, @Nullable final SegmentBuffer segment) {
        this.segment.setStream(data);
        this.segment.setContentType(contentType);
        this.segment.setContentLength(contentLength);
        // Waiters on url are woken with the stream itself, before any of its bytes are read here.
        SegmentWaiters.deliverSegment(url, this.segment);

        if (segment != null) {
            // The key matches the one onFailure removes, so a failed load clears this entry.
            owner.pieceRequests.put(SegmentKeys.makeKey(sn, level),
                    segment);
        }

        owner.notifyAllPeers(this.segment.getSN(), url, this.segment.getLevel(),
                (int) contentLength, SegmentState.PARTIAL_FORWARD);
    }
}
