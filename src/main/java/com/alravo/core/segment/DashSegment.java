/*
 * Represents a DASH media segment addressed by a URL and a byte range. Its id comes from the
 * config's DASH id generator, and its default content type is a class-wide mutable setting.
 */
package com.alravo.core.segment;

import com.alravo.core.p2p.P2pConfig;

public class DashSegment extends SegmentBase {
    public static String defaultContentType = "video/mp4";

    public static String getDefaultContentType() {
        return defaultContentType;
    }

    public static void setDefaultContentType(String contentType) {
        defaultContentType = contentType;
    }

    @Override
    public String getContentType() {
        return super.getContentType();
    }

    @Override
    public void setContentType(String contentType) {
        super.setContentType(contentType);
    }

    private final String range;
    public String getRange() {
        return range;
    }

    public DashSegment(int level, String urlString, String range, P2pConfig p2pConfig) {
        // The segment id handed to the base class is whatever the configured DASH id generator
        // returns for this URL and range pair.
        super(-1L, p2pConfig.getDashSegmentIdGenerator().onSegmentId(urlString, range),
                level, urlString, null);
        this.range = range;
    }

    public DashSegment() {
        // Builds a fresh default P2pConfig only to obtain an id generator, with level 0 and empty
        // URL and range.
        this(0, "", "", new P2pConfig.Builder().build());
    }

    @Override
    public String toString() {
        return "DashSegment{, SN=" + getSN() + ", segId='" + getSegId() + "'}";
    }
}
