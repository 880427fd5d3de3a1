/*
 * Numbers threads from 1 on an atomic counter, so the first is p2p-pool-1 even when threads are
 * created concurrently; daemon status lets the JVM exit while they are alive.
 */
package com.alravo.core.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the threads of FixedThreadPool; they are daemons so the pool never keeps a process alive.
 */
public final class PoolThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger();

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "p2p-pool-" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
