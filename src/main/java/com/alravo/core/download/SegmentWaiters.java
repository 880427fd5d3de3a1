package com.alravo.core.download;

import androidx.annotation.NonNull;

import com.alravo.core.segment.SegmentBase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Utility to deliver a {@link SegmentBase} to registered waiters keyed by a
 * downloader-specific string (e.g. the segment URL or segId).
 */
public abstract class SegmentWaiters {

    /**
     * Registers a waiter for the given key.
     */
    @NonNull
    public static SegmentWaiter registerWaiter(@NonNull final String key) {
        // Several waiters may share one key. Each has its own lock and condition, and one delivery
        // wakes them all.
        final SegmentWaiter waiter = new SegmentWaiter();
        synchronized (SegmentWaiter.waitersLock) {
            List<SegmentWaiter> waiters = SegmentWaiter.waiters.get(key);
            if (waiters == null) {
                waiters = new ArrayList<>();
                SegmentWaiter.waiters.put(key, waiters);
            }
            waiters.add(waiter);
        }
        return waiter;
    }

    /**
     * Removes a waiter whose wait ended without a delivery, and the key once it has no waiters.
     */
    public static void unregisterWaiter(@NonNull final String key, @NonNull final SegmentWaiter waiter) {
        synchronized (SegmentWaiter.waitersLock) {
            List<SegmentWaiter> waiters = SegmentWaiter.waiters.get(key);
            if (waiters != null && waiters.remove(waiter) && waiters.isEmpty()) {
                SegmentWaiter.waiters.remove(key);
            }
        }
    }

    /**
     * Delivers the segment to all waiters registered for {@code key}.
     */
    public static void deliverSegment(@NonNull final String key, @NonNull final SegmentBase segment) {
        final List<SegmentWaiter> list;
        synchronized (SegmentWaiter.waitersLock) {
            // Removing the whole list under the global lock makes each delivery one-shot. A waiter
            // registered afterwards joins a fresh list and needs another delivery.
            list = SegmentWaiter.waiters.remove(key);
        }
        if (list != null) {
            for (final SegmentWaiter waiter : list) {
                final ReentrantLock lock = waiter.lock;
                // Signalling happens outside the global lock; each waiter's own lock guards the
                // segment handoff.
                lock.lock();
                try {
                    waiter.segment = segment;
                    waiter.ready.signalAll();
                } finally {
                    lock.unlock();
                }
            }
        }
    }
}
