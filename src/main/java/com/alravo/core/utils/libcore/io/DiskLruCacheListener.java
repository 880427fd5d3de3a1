/*
 * A callback interface that receives the key of each entry evicted for size.
 */
package com.alravo.core.utils.libcore.io;

/**
 * Told of each key that DiskCache drops to stay within its size limit.
 */
public interface DiskLruCacheListener {
    void onEntryRemoved(String key);
}
