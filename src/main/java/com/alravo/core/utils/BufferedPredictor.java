/*
 * One shared instance from getLocal holds the last report; reading subtracts the elapsed
 * wall-clock time, e.g. 10000 ms buffered and 4000 ms later gives 6000, and start resets it so the
 * estimate falls below zero from then on.
 */
package com.alravo.core.utils;

/**
 * Estimates the player's remaining buffer from the last buffered duration reported and the time
 * since: bufferedDuration - (now - startTime).
 */
public final class BufferedPredictor {
    private static final BufferedPredictor local = new BufferedPredictor();

    public volatile long startTime = System.currentTimeMillis();
    public volatile long bufferedDuration;

    public static BufferedPredictor getLocal() {
        return local;
    }

    /** Remaining buffer in ms; negative once it has run out. */
    public long getBufferedTime() {
        return bufferedDuration - (System.currentTimeMillis() - startTime);
    }

    public void start() {
        startTime = System.currentTimeMillis();
        bufferedDuration = 0;
    }
}
