/*
 * Builds a segment's map key with the level first, so makeKey(7, 2) gives "2-7".
 */
package com.alravo.core.segment;

/**
 * Key of an HLS segment in the schedulers' maps: "level-sn".
 */
public final class SegmentKeys {
    private SegmentKeys() {
    }

    public static String makeKey(long sn, int level) {
        return level + "-" + sn;
    }
}
