/*
 * Counts references per sn within each level, removing an sn once its count drops to zero.
 */
package com.alravo.core.hls;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracks reference counts for segments per quality level.
 */
public final class RefCounter {
    public final ConcurrentHashMap<Integer, Map<Long, Integer>> refCounts =
            new ConcurrentHashMap<>();

    public final void release(long sn, int level) {
        final Map<Long, Integer> counts = getCounts(level);
        final Integer count = counts.get(sn);
        if (count != null) {
            // A count of 3 becomes 2, a count of 1 removes the entry, and an absent sn is left as
            // is.
            if (count == 1) {
                counts.remove(sn);
            } else {
                counts.put(sn, count - 1);
            }
        }
    }

    public final Map<Long, Integer> getCounts(int level) {
        final Integer key = level;
        Map<Long, Integer> counts = refCounts.get(key);
        if (counts == null) {
            counts = new ConcurrentHashMap<>();
            // Re-reading after putIfAbsent makes concurrent first callers share one map.
            refCounts.putIfAbsent(key, counts);
            counts = refCounts.get(key);
        }
        return counts;
    }
}
