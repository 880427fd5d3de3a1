/*
 * Immutable holder for one segment's id string, set once in the constructor.
 */
package com.alravo.core.abs.mpd.manifest;

/** One segment of a DASH representation, by its segment id. */
public final class ManifestSegment {
    public final String segId;

    public ManifestSegment(String segId) {
        this.segId = segId;
    }
}
