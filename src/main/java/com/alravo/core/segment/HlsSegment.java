/*
 * HLS segment with no piece extension. Only the class-wide default content type is added to
 * SegmentBase.
 */
package com.alravo.core.segment;

public class HlsSegment extends SegmentBase {
    /** Used when a response has no content-type header. */
    public static String defaultContentType = "video/mp2t";

    public HlsSegment(long sn, String segId, int level, String urlString) {
        super(sn, segId, level, urlString, null);
    }
}
