/*
 * Holds one cache key's on-disk layout: the file names for each value index, and the recorded
 * value lengths rendered as text. The lengths array is sized once from valueCount, so valid
 * indexes run from 0 to valueCount-1.
 */
package com.alravo.core.utils.libcore.io;

import java.io.File;

/**
 * One key of DiskCache: value i is stored in "key.i", and written first to "key.i.tmp".
 */
public final class DiskCacheEntry {
    public final String key;
    public final long[] lengths;
    public final File directory;
    public boolean readable;
    public DiskCacheEditor currentEditor;

    DiskCacheEntry(File directory, String key, int valueCount) {
        this.directory = directory;
        this.key = key;
        this.lengths = new long[valueCount];
    }

    public File cleanFile(int index) {
        return new File(directory, key + "." + index);
    }

    public File dirtyFile(int index) {
        return new File(directory, key + "." + index + ".tmp");
    }

    String lengthsText() {
        StringBuilder text = new StringBuilder();
        for (long length : lengths) {
            // Each length gets a leading space, so lengths {3, 10} give " 3 10".
            text.append(' ').append(length);
        }
        return text.toString();
    }
}
