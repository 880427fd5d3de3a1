/*
 * Extends LoaderCallback with streaming delivery: the body arrives as an InputStream with its
 * content type and length, plus the SegmentBuffer that collects chunks.
 */
package com.alravo.core.segment;

import com.alravo.core.p2p.LoaderCallback;

import java.io.InputStream;

/**
 * A LoaderCallback that can take the body as a stream while it loads; the buffer collects the
 * chunks for peers.
 */
public interface SegmentLoaderCallback extends LoaderCallback {
    void onResponseStream(InputStream data, String contentType, long contentLength, SegmentBuffer buffer);
}
