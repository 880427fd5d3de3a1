/*
 * Turns a level, sequence number, URL and extra property into a segment id string.
 */
package com.alravo.core.segment;

public interface HlsSegmentIdGenerator {
    String onSegmentId(String level, long sn, String urlString, String property);
}
