/*
 * Only a holder: the private constructor stops instances, and Observer lists the events a segment
 * cache reports, one addition and removals from memory and disk.
 */
package com.alravo.core.segment;

/**
 * Holds the observer type of the segment cache.
 */
public final class SegmentManager {
    private SegmentManager() {
    }

    public interface Observer {
        void onSegmentAdded(String segId, SegmentBase segment);

        void onMemorySegmentRemoved(long sn, String segId, int level);

        void onDiskSegmentRemoved(long sn, String segId, int level);
    }
}
