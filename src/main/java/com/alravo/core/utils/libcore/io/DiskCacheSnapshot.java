/*
 * Pairs a key with one open input stream per value, so that all of them close together.
 */
package com.alravo.core.utils.libcore.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * The values of one entry as they were when DiskCache.get opened them.
 */
public final class DiskCacheSnapshot implements Closeable {
    public final String key;
    public final InputStream[] inputStreams;

    public DiskCacheSnapshot(String key, InputStream[] inputStreams) {
        this.key = key;
        this.inputStreams = inputStreams;
    }

    @Override
    public void close() throws IOException {
        // Streams close in array order, and the first IOException propagates out of close.
        for (InputStream in : inputStreams) {
            in.close();
        }
    }
}
