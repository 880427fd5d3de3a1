/*
 * Keeps segments in two tiers: an in-memory cache whose byte total is tracked by a counter, and an
 * optional disk LRU cache that stores each segment as a Java-serialized object under the MD5 hex
 * of its id. putSegment writes to memory first, trimming when the tracked size would reach 35 MiB,
 * then writes to disk and records the segment's SN, id and level in diskEntries. getSegment checks
 * memory and falls back to disk, putting disk hits back into memory. The disk cache calls
 * onEntryRemoved when it drops an entry, and that call forwards the recorded triple to the
 * observer. clear empties both tiers and deletes the directory on a pool thread.
 */
package com.alravo.core.segment;

import com.alravo.core.download.HashUtils;
import com.alravo.core.logger.LogConfig;
import com.alravo.core.logger.Logger;
import com.alravo.core.utils.CommonUtils;
import com.alravo.core.utils.FixedThreadPool;
import com.alravo.core.utils.libcore.io.DiskCache;
import com.alravo.core.utils.libcore.io.DiskCacheEditor;
import com.alravo.core.utils.libcore.io.DiskCacheSnapshot;
import com.alravo.core.utils.libcore.io.DiskLruCacheListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Triple;
import kotlin.io.FilesKt;

public final class SegmentCache implements DiskLruCacheListener {

    public final File cacheDir;

    /**
     * Running byte total of segment buffers placed in memory; this class only adds to it and
     * resets it in clear.
     */
    public final AtomicInteger memorySize = new AtomicInteger(0);

    public MemorySegmentCache memoryCache;

    /**
     * Volatile so methods can read it without a lock; the cache counts as open only while its
     * writer is non-null.
     */
    public volatile DiskCache diskCache;

    /**
     * Maps disk key to (SN, segId, level), and only for writes that committed and flushed; it
     * starts empty, so entries from earlier runs are not listed.
     */
    public final ConcurrentHashMap diskEntries = new ConcurrentHashMap<String, Triple>();

    public final boolean diskEnabled;

    public SegmentManager.Observer observer;

    /**
     * Set on the first disk removal and not reset in this class.
     */
    public boolean diskEvicted;

    public SegmentCache(int memoryLimit, long diskLimit, File cacheDir) {
        this.cacheDir = cacheDir;
        // At least one tier must be on; a memory limit of 0 alone still builds the memory cache
        // with limit 0.
        if (memoryLimit == 0 && diskLimit == 0) {
            throw new IllegalStateException("Disable memoryCache and diskCache at the same time!");
        }
        this.diskEnabled = diskLimit != 0;
        initMemoryCache(memoryLimit);
        if (diskEnabled) {
            // Seconds since the epoch cast to int, so instances created in different seconds open
            // the cache with different versions.
            int version = (int) (new Date().getTime() / 1000);
            initDiskLruCache(cacheDir, version, diskLimit);
        }
    }

    private void initMemoryCache(int memoryLimit) {
        Logger.info("initMemoryCache, limit is " + memoryLimit);
        if (memoryCache == null) {
            memoryCache = new MemorySegmentCache(memoryLimit, this);
        }
    }

    private void initDiskLruCache(File cacheDir, int version, long limit) {
        Logger.info("initDiskLruCache, limit is " + limit);
        // An open existing cache is kept; the cache is reopened only if its writer is null.
        if (this.diskCache != null) {
            DiskCache cache = this.diskCache;
            boolean closed;
            synchronized (cache) {
                closed = cache.writer == null;
            }
            if (!closed) {
                return;
            }
        }
        try {
            this.diskCache = DiskCache.open(cacheDir, version, limit);
            this.diskCache.listener = this;
        } catch (IOException e) {
            // On failure diskCache keeps its old value, null or closed, so later disk paths are
            // skipped.
            e.printStackTrace();
        }
    }

    public final void putSegment(String segId, SegmentBase segment) {
        // Empty buffers are neither cached nor reported to the observer.
        if (segment.getBufLength() == 0) {
            return;
        }

        if (LogConfig.isDebugEnabled()) {
            Logger.debug("memoryCache put segId " + segId + ", currentMemorySize " + memorySize.get());
        }
        int currentMemorySize = memorySize.get();
        // 35 MiB
        if (currentMemorySize + segment.getBufLength() >= 36700160) {
            int segCount;
            synchronized (memoryCache) {
                segCount = memoryCache.map.size();
            }
            Logger.warn("trim memory seg count to " + (segCount - 1));
            // Ensure at least one object trimmed.
            memoryCache.trimToSize(memoryCache.size() - 1);
        }
        // The new segment is stored after any trim, so it is always kept in memory.
        memoryCache.put(segId, segment);
        memorySize.addAndGet(segment.getBufLength());

        // Save to disk cache.
        if (diskEnabled && diskCache != null && !diskCache.isClosed()) {
            String diskKey = HashUtils.md5Hex(segId);

            DiskCacheEditor editor = null;
            OutputStream cacheOut = null;
            ObjectOutputStream fileOut = null;
            try {
                // A null editor skips the disk write, and the segment stays in memory only with no
                // diskEntries record.
                editor = diskCache.edit(diskKey);
                if (editor != null) {
                    if (LogConfig.isDebugEnabled()) {
                        Logger.debug("diskCache save segment " + diskKey + " length " + segment.getBufLength());
                    }
                    cacheOut = editor.newOutputStream();
                    fileOut = new ObjectOutputStream(cacheOut);
                    fileOut.writeObject(segment);
                    editor.commit();
                    diskCache.flush();
                    // This is recorded only after commit and flush succeed, so hasSegment does not
                    // report a failed write.
                    diskEntries.put(diskKey, new Triple(segment.getSN(), segment.getSegId(), segment.getLevel()));
                }
            } catch (IOException e) {
                e.printStackTrace();
                // An edit that did not complete is dropped, so the key can be edited again.
                if (editor != null && editor.entry.currentEditor == editor) {
                    DiskCache.completeEdit(diskCache, editor, false);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                CommonUtils.closeQuietly(fileOut);
                CommonUtils.closeQuietly(cacheOut);
            }
        }
        // The observer is told even when the disk write failed, because the memory copy exists.
        if (observer != null) {
            observer.onSegmentAdded(segment.getSegId(), segment);
        }
    }

    public final SegmentBase getSegment(String segId) {
        String diskKey = HashUtils.md5Hex(segId);
        boolean diskReady = false;
        // The writer is read under the cache's lock; if there is no open disk cache, lookups use
        // memory only.
        if (diskEnabled && diskCache != null) {
            DiskCache cache = diskCache;
            synchronized (cache) {
                diskReady = cache.writer != null;
            }
        }
        if (!diskReady) {
            if (LogConfig.isDebugEnabled()) {
                Logger.debug("getSegment " + segId + " from memoryCache");
            }
            SegmentBase segment = (SegmentBase) memoryCache.get(segId);
            if (segment == null) return segment;
            segment.setFromDisk(false);
            return segment;
        }

        SegmentBase segment = (SegmentBase) memoryCache.get(segId);
        if (segment != null) {
            segment.setFromDisk(false);
            return segment;
        } else {
            if (LogConfig.isDebugEnabled()) {
                Logger.debug("getSegment " + segId + " from diskCache");
            }
            DiskCacheSnapshot snapshot = null;
            ObjectInputStream cacheIn = null;
            InputStream fileIn = null;
            Object readObject = null;
            try {
                snapshot = diskCache.get(diskKey);
                if (snapshot != null) {
                    // Value index 0 holds the serialized segment written by putSegment.
                    fileIn = snapshot.inputStreams[0];
                    cacheIn = new ObjectInputStream(fileIn);
                    readObject = (SegmentBase) cacheIn.readObject();
                    if (readObject != null) {
                        // A disk hit is added to memory and to the counter without the 35 MiB
                        // check that putSegment applies.
                        memorySize.addAndGet(((SegmentBase) readObject).getBufLength());
                        memoryCache.put(segId, readObject);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                CommonUtils.closeQuietly(cacheIn);
                CommonUtils.closeQuietly(fileIn);
            }
            if (null == readObject) return null;

            segment = (SegmentBase) readObject;
            // Rejects a stored object whose own id differs from the requested id, even though it
            // was already put into memory.
            if (!Objects.equals(segment.getSegId(), segId)) {
                Logger.error("diskCache segId " + segment.getSegId() + " not match " + segId);
                return null;
            }
            segment.setFromDisk(true);
        }
        return segment;
    }

    @Override
    public final void onEntryRemoved(String key) {
        Logger.info("onEntryRemoved " + key);
        if (!this.diskEvicted) {
            this.diskEvicted = true;
        }
        Triple entry = (Triple) diskEntries.get(key);
        // Only keys recorded by putSegment reach the observer; the casts match the Long, String
        // and Integer stored there.
        if (entry != null) {
            diskEntries.remove(key);
            if (observer != null) {
                observer.onDiskSegmentRemoved(((Long) entry.getFirst()).longValue(), (String) entry.getSecond(),
                        ((Integer) entry.getThird()).intValue());
            }
        }
    }

    public final boolean hasSegment(String segId) {
        boolean diskReady = false;
        if (diskEnabled && diskCache != null) {
            DiskCache cache = diskCache;
            synchronized (cache) {
                diskReady = cache.writer != null;
            }
        }
        // With disk closed or off, only memory answers; otherwise diskEntries is checked without
        // opening a snapshot.
        if (!diskReady) {
            return memoryCache.get(segId) != null;
        }

        String diskKey = HashUtils.md5Hex(segId);
        return diskEntries.containsKey(diskKey) ||
                null != memoryCache.get(segId);
    }

    public final void clear() {
        // The observer is detached first, so nothing done by clear reaches it.
        observer = null;
        diskEntries.clear();
        synchronized (memoryCache) {
            // A target of -1 evicts every entry.
            memoryCache.trimToSize(-1);
        }
        memorySize.set(0);

        if (diskEnabled) {
            if (diskCache != null) {
                // The listener is unhooked before close, so removals after this point do not run
                // onEntryRemoved.
                diskCache.listener = null;
            }
            if (diskCache != null) {
                diskCache.close();
            }

            ((FixedThreadPool) FixedThreadPool.provider.getValue()).execute(new Runnable() {
                @Override
                public void run() {
                    // Deletion runs on a pool thread, so clear does not block on file I/O.
                    deleteCacheDir(SegmentCache.this);
                }
            });
        }
    }

    public static final void deleteCacheDir(SegmentCache cache) {
        try {
            File cacheDir = cache.cacheDir;
            if (cacheDir != null) {
                // Delete every file under cacheDir, tracking whether all of them are gone.
                Iterator<File> iterator = FilesKt.walkBottomUp(cacheDir).iterator();
                boolean allDeleted = true;
                // walkBottomUp yields children before their parent, so each directory is already
                // empty when it is deleted.
                while (iterator.hasNext()) {
                    File file = iterator.next();
                    allDeleted = (file.delete() || !file.exists()) && allDeleted;
                }
            }
        } catch (Exception e) {
            // Any exception during the walk stops it, and the absolute path is logged.
            File cacheDir = cache.cacheDir;
            Logger.error("delete cacheDir " + (cacheDir != null ? cacheDir.getAbsolutePath() : null) + " failed");
        }
    }
}
