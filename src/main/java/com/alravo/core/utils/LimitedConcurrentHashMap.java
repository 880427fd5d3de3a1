/*
 * A side queue records keys in first-insertion order; putting a new key appends it and polls the
 * queue until at most limit keys remain, while replacing a key keeps its place.
 */
package com.alravo.core.utils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/** A concurrent map of at most limit keys; putting a new key past the limit drops the oldest. */
public final class LimitedConcurrentHashMap<K, V> extends ConcurrentHashMap<K, V> {
    private final int limit;
    private final ConcurrentLinkedQueue<K> order = new ConcurrentLinkedQueue<>();

    public LimitedConcurrentHashMap(int limit) {
        this.limit = limit;
    }

    @Override
    public V put(K key, V value) {
        V old = super.put(key, value);
        if (old == null) {
            // With limit 2, putting a, b, then c drops a; putting a again while it is present does
            // not make it newer.
            order.add(key);
            while (order.size() > limit) {
                K oldest = order.poll();
                if (oldest != null) {
                    super.remove(oldest);
                }
            }
        }
        return old;
    }

    @Override
    public V remove(Object key) {
        order.remove(key);
        return super.remove(key);
    }
}
