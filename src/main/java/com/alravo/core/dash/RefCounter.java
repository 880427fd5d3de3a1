package com.alravo.core.dash;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Reference counts per segment ID, backed by a ConcurrentHashMap.
 */
public final class RefCounter {
    
    /** Concurrent hash map to store reference counts with segment ID as key and count as value */
    public final ConcurrentHashMap<String, Integer> refCounts = new ConcurrentHashMap<>();
    
    /**
     * Decrements the reference count for the specified segment ID.
     * If the count reaches zero, the entry is removed from the map.
     * 
     * @param segmentId The segment ID to decrement reference count for
     * @throws NullPointerException if segmentId is null
     */
    public synchronized void release(String segmentId) {
        // An unknown ID is ignored. At count 1 the entry is removed rather than stored as 0, so a
        // release never leaves a zero count behind.
        if (refCounts.containsKey(segmentId)) {
            Integer currentCount = refCounts.get(segmentId);
            if (currentCount != null) {
                int count = currentCount;
                if (count == 1) {
                    refCounts.remove(segmentId);
                } else {
                    refCounts.put(segmentId, count - 1);
                }
            }
        }
    }
}
