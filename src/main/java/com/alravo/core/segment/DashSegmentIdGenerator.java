/*
 * Turns a URL and byte range into a segment id string.
 */
package com.alravo.core.segment;

public interface DashSegmentIdGenerator {
    String onSegmentId(String urlString, String range);
}
