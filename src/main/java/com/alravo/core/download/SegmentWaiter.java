/*
 * Lets one thread wait, with a deadline, for a segment that another thread sets under lock and
 * announces by signalling ready. The static waiters map groups waiters by key; SegmentWaiters
 * changes it only while holding waitersLock and removes a key's whole list before delivering to
 * it.
 */
package com.alravo.core.download;

import androidx.annotation.Nullable;

import com.alravo.core.segment.SegmentBase;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Class for fulfilling segment requests from other downloaders.
 */
public final class SegmentWaiter {

    public static final HashMap<String, List<SegmentWaiter>> waiters = new HashMap<>();
    public static final Object waitersLock = new Object();

    public SegmentBase segment;
    public final ReentrantLock lock = new ReentrantLock();
    public final Condition ready = lock.newCondition();

    /**
     * Await {@link SegmentBase} delivery up to {@code timeoutms}.
     * Returns null if the deadline elapses.
     */
    @Nullable
    public final SegmentBase awaitSegment(long timeoutms) {
        try {
            lock.lock();
            try {
                // The deadline is fixed once: with 5000 ms and a wakeup without a segment at 2000
                // ms, the next wait is 3000 ms, and a timeout of zero or less returns at once.
                final long deadline = System.currentTimeMillis() + timeoutms;
                while (segment == null) {
                    long remaining = deadline - System.currentTimeMillis();
                    if (remaining <= 0 || !ready.await(remaining, TimeUnit.MILLISECONDS)) {
                        break;
                    }
                }
                return segment;
            } finally {
                lock.unlock();
            }
        } catch (InterruptedException e) {
            // Interruption propagates as-is without being declared.
            throw SegmentWaiter.<RuntimeException>sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
