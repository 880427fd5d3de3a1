/*
 * Callback contract for one HTTP load, with one method for the header lengths, one for the body
 * with its elapsed time, and one for a failure with its status and fatal flag.
 */
package com.alravo.core.p2p;

/**
 * Result of one HTTP segment load. segId names the segment; contentRangeTotal is the total after
 * "/" in Content-Range, or 0.
 */
public interface LoaderCallback {
    void onFailure(String segId, int statusCode, boolean fatal);

    void onHeader(String contentType, long contentLength, long contentRangeTotal);

    void onResponse(byte[] data, String contentType, long elapsedMs);
}
