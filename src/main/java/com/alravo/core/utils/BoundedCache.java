/*
 * An access-ordered LinkedHashMap guarded by the cache's own lock holds the entries; put stores,
 * reports any replaced value, then trims. Removal callbacks run outside the lock, so a subclass's
 * onEntryRemoved may do slow work without blocking other callers.
 */
package com.alravo.core.utils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache that holds at most maxSize entries and drops the least recently used first.
 * onEntryRemoved is called for each entry that is dropped or replaced by put.
 */
public class BoundedCache {
    /**
     * The true third argument orders by access, so get moves a key to the end and the first entry
     * is the least recently used: with maxSize 2, put a, put b, get a, put c drops b.
     */
    public final LinkedHashMap<Object, Object> map = new LinkedHashMap<>(0, 0.75f, true);
    private final int maxSize;

    public BoundedCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
    }

    public final Object get(Object key) {
        synchronized (this) {
            return map.get(key);
        }
    }

    /** Returns the value that key had before, or null. */
    public final Object put(Object key, Object value) {
        Object previous;
        synchronized (this) {
            previous = map.put(key, value);
        }
        // A replaced null value is not reported, because previous is then null.
        if (previous != null) {
            onEntryRemoved(key, previous);
        }
        trimToSize(maxSize);
        return previous;
    }

    /** Drops the eldest entries until at most maxSize remain; -1 drops all. */
    public void trimToSize(int maxSize) {
        while (true) {
            Map.Entry<Object, Object> eldest;
            synchronized (this) {
                // The isEmpty check ends the loop for a negative limit such as -1 once everything
                // has been dropped.
                if (map.size() <= maxSize || map.isEmpty()) {
                    return;
                }
                Iterator<Map.Entry<Object, Object>> iterator = map.entrySet().iterator();
                eldest = iterator.next();
                iterator.remove();
            }
            onEntryRemoved(eldest.getKey(), eldest.getValue());
        }
    }

    public final synchronized int size() {
        return map.size();
    }

    public void onEntryRemoved(Object key, Object value) {
    }
}
