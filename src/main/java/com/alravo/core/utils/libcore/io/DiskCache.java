/*
 * Keeps one file per key in directory, with an append-only text journal beside them. open replays
 * the journal to rebuild lruEntries and the total size; edit hands out a DiskCacheEditor whose
 * work completeEdit publishes or discards, get returns streams over committed files, and remove
 * deletes them. Every change appends a journal line, and completeEdit trims past maxSize and
 * rewrites the journal once redundant lines pile up. Public operations lock on the cache, and
 * trimToSize relies on that lock being held.
 */
package com.alravo.core.utils.libcore.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A size-bounded least-recently-used cache of files in one directory, with one value per key.
 * A journal records each edit (DIRTY), commit (CLEAN key length), removal (REMOVE) and read
 * (READ), so the entries survive a reopen with the same version. When the total size passes
 * maxSize, the least recently used entries are deleted and the listener is told of each key.
 */
public final class DiskCache implements Closeable {
    static final String JOURNAL = "journal";
    static final String JOURNAL_TMP = "journal.tmp";
    static final String MAGIC = "libcore.io.DiskLruCache";
    /**
     * Threshold of redundant journal lines: completeEdit rewrites the journal once the count
     * reaches it and is also at least the number of live entries.
     */
    static final int REBUILD_OPS = 2000;

    public static final OutputStream nullOutputStream = new OutputStream() {
        @Override
        public void write(int b) {
        }
    };

    public final File directory;
    /**
     * Fixed at 1: arrays are sized by it, but edits and removals use only index 0.
     */
    public final int valueCount = 1;
    /**
     * Appends to the journal; null means the cache is closed, which isClosed and checkNotClosed
     * test.
     */
    public Writer writer;
    public DiskLruCacheListener listener;
    private final File journalFile;
    private final int appVersion;
    private final long maxSize;
    private long size;
    /**
     * Journal lines not needed to describe the current entries; reset to 0 when the journal is
     * rebuilt.
     */
    private int redundantOpCount;
    /**
     * Access-ordered, so get and edit move a key to the end and trimToSize evicts from the front.
     */
    private final LinkedHashMap<String, DiskCacheEntry> lruEntries = new LinkedHashMap<>(0, 0.75f, true);

    private DiskCache(File directory, int appVersion, long maxSize) {
        this.directory = directory;
        this.journalFile = new File(directory, JOURNAL);
        this.appVersion = appVersion;
        this.maxSize = maxSize;
    }

    /**
     * Opens the cache in directory. A journal written with another version, or unreadable, is
     * discarded together with the cached files.
     */
    public static DiskCache open(File directory, int appVersion, long maxSize) throws IOException {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        DiskCache cache = new DiskCache(directory, appVersion, maxSize);
        // A readable journal is kept and appended to; any IOException or RuntimeException while
        // reading it, such as a bad header or a line without a key, wipes directory and falls
        // through to a fresh cache with a new journal.
        if (cache.journalFile.exists()) {
            try {
                cache.readJournal();
                cache.writer = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(cache.journalFile, true), StandardCharsets.US_ASCII));
                return cache;
            } catch (IOException | RuntimeException e) {
                deleteContents(directory);
            }
            // A fresh instance, since the failed one may hold entries and size from the partial
            // read.
            cache = new DiskCache(directory, appVersion, maxSize);
        }
        directory.mkdirs();
        cache.rebuildJournal();
        return cache;
    }

    private void readJournal() throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(journalFile))) {
            // The three header lines are joined with | so one comparison checks magic, version and
            // valueCount; a missing line reads as null and fails it.
            String header = reader.readLine() + "|" + reader.readLine() + "|" + reader.readLine();
            if (!header.equals(MAGIC + "|" + appVersion + "|" + valueCount)) {
                throw new IOException("unexpected journal header " + header);
            }
            String line;
            while ((line = reader.readLine()) != null) {
                // A line with no space makes parts[1] throw ArrayIndexOutOfBoundsException, which
                // open treats like a corrupt journal.
                String[] parts = line.split(" ");
                String key = parts[1];
                DiskCacheEntry entry = lruEntries.get(key);
                if (entry == null) {
                    entry = new DiskCacheEntry(directory, key, valueCount);
                    lruEntries.put(key, entry);
                }
                switch (parts[0]) {
                    case "CLEAN":
                        entry.readable = true;
                        entry.currentEditor = null;
                        // The last CLEAN for a key wins and clears any DIRTY before it.
                        entry.lengths[0] = Long.parseLong(parts[2]);
                        break;
                    case "DIRTY":
                        // A DIRTY left without a later CLEAN or REMOVE marks an interrupted edit.
                        entry.currentEditor = new DiskCacheEditor(this, entry);
                        break;
                    case "REMOVE":
                        // REMOVE drops the entry created just above, so a later line for the same
                        // key starts over.
                        lruEntries.remove(key);
                        break;
                    case "READ":
                        break;
                    default:
                        throw new IOException("unexpected journal line " + line);
                }
                redundantOpCount++;
            }
        }
        // Every line counted above, minus one per surviving entry: 10 lines describing 3 keys
        // leave 7 redundant.
        redundantOpCount -= lruEntries.size();
        // An edit that was never committed leaves only garbage behind.
        for (DiskCacheEntry entry : new ArrayList<>(lruEntries.values())) {
            if (entry.currentEditor == null) {
                size += entry.lengths[0];
            } else {
                entry.currentEditor = null;
                entry.cleanFile(0).delete();
                entry.dirtyFile(0).delete();
                lruEntries.remove(entry.key);
            }
        }
        // A leftover journal.tmp comes from an unfinished rebuild and is not used.
        new File(directory, JOURNAL_TMP).delete();
    }

    /**
     * Writes the whole live state to journal.tmp, one DIRTY or CLEAN line per entry in LRU order,
     * then renames it over journal, so a crash mid-write leaves the old journal intact; the writer
     * is then reopened in append mode.
     */
    private synchronized void rebuildJournal() throws IOException {
        // The old writer is closed first because the file it appends to is about to be replaced.
        if (writer != null) {
            writer.close();
        }
        File tmp = new File(directory, JOURNAL_TMP);
        try (Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.US_ASCII))) {
            out.write(MAGIC + "\n" + appVersion + "\n" + valueCount + "\n");
            for (DiskCacheEntry entry : lruEntries.values()) {
                out.write(entry.currentEditor != null ? "DIRTY " + entry.key + "\n"
                        : "CLEAN " + entry.key + entry.lengthsText() + "\n");
            }
        }
        if (!tmp.renameTo(journalFile)) {
            throw new IOException("cannot rename " + tmp);
        }
        redundantOpCount = 0;
        writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(journalFile, true), StandardCharsets.US_ASCII));
    }

    /**
     * A snapshot of key's value, or null when the key has no committed value.
     */
    public synchronized DiskCacheSnapshot get(String key) throws IOException {
        checkNotClosed();
        DiskCacheEntry entry = lruEntries.get(key);
        // An entry still in its first edit is not readable yet, so it reads as missing.
        if (entry == null || !entry.readable) {
            return null;
        }
        InputStream[] ins = new InputStream[valueCount];
        try {
            for (int i = 0; i < valueCount; i++) {
                ins[i] = new FileInputStream(entry.cleanFile(i));
            }
        } catch (FileNotFoundException e) {
            return null;
        }
        redundantOpCount++;
        // The READ line records the access for the next replay; it stays in the buffered writer
        // until a later flush.
        writer.append("READ ").append(key).append('\n');
        return new DiskCacheSnapshot(key, ins);
    }

    /**
     * An editor for key, or null while another edit of key is in progress.
     */
    public synchronized DiskCacheEditor edit(String key) throws IOException {
        checkNotClosed();
        DiskCacheEntry entry = lruEntries.get(key);
        if (entry == null) {
            entry = new DiskCacheEntry(directory, key, valueCount);
            lruEntries.put(key, entry);
        } else if (entry.currentEditor != null) {
            return null;
        }
        DiskCacheEditor editor = new DiskCacheEditor(this, entry);
        entry.currentEditor = editor;
        // Flushed at once so a crash during the edit leaves a DIRTY line, which readJournal then
        // discards along with the files.
        writer.write("DIRTY " + key + "\n");
        writer.flush();
        return editor;
    }

    /**
     * Publishes (success) or drops the editor's files. Journal errors surface as
     * IllegalStateException.
     */
    public static void completeEdit(DiskCache cache, DiskCacheEditor editor, boolean success) {
        synchronized (cache) {
            DiskCacheEntry entry = editor.entry;
            // An editor already completed no longer matches currentEditor and is rejected.
            if (entry.currentEditor != editor) {
                throw new IllegalStateException();
            }
            // A first edit counts as a success only if index 0 was written and the dirty file
            // exists; otherwise there would be no clean file to publish.
            if (success && !entry.readable && (!editor.written[0] || !entry.dirtyFile(0).exists())) {
                success = false;
            }
            File dirty = entry.dirtyFile(0);
            if (success) {
                File clean = entry.cleanFile(0);
                clean.delete();
                dirty.renameTo(clean);
                long length = clean.length();
                // size moves by the change in length: replacing 100 bytes with 150 adds 50.
                cache.size += length - entry.lengths[0];
                entry.lengths[0] = length;
            } else {
                dirty.delete();
            }
            cache.redundantOpCount++;
            entry.currentEditor = null;
            try {
                // A failed edit of an already readable entry keeps its old value and rewrites its
                // CLEAN line; a failed first edit removes the entry.
                if (entry.readable || success) {
                    entry.readable = true;
                    cache.writer.write("CLEAN " + entry.key + entry.lengthsText() + "\n");
                } else {
                    cache.lruEntries.remove(entry.key);
                    cache.writer.write("REMOVE " + entry.key + "\n");
                }
                cache.writer.flush();
                // Trimming after every completed edit keeps size within maxSize unless every
                // remaining entry is being edited.
                cache.trimToSize();
                // Compaction needs both conditions: with 5000 entries and 2500 redundant lines
                // nothing happens until the redundant count reaches 5000.
                if (cache.redundantOpCount >= REBUILD_OPS && cache.redundantOpCount >= cache.lruEntries.size()) {
                    cache.rebuildJournal();
                }
            } catch (IOException e) {
                // Journal I/O failures become unchecked, since completeEdit declares no checked
                // exceptions.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Drops key's value; false when it has none or is being edited.
     */
    public synchronized boolean remove(String key) {
        checkNotClosed();
        DiskCacheEntry entry = lruEntries.get(key);
        if (entry == null || entry.currentEditor != null) {
            return false;
        }
        File file = entry.cleanFile(0);
        // Deleting first means a failure throws with the entry and size left untouched.
        if (file.exists() && !file.delete()) {
            throw new IllegalStateException("failed to delete " + file);
        }
        size -= entry.lengths[0];
        entry.lengths[0] = 0;
        redundantOpCount++;
        lruEntries.remove(key);
        try {
            writer.append("REMOVE ").append(key).append('\n');
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /**
     * Evicts the first entry in access order that is not being edited, through remove, then tells
     * the listener; stops early when every entry is being edited or remove refuses.
     */
    private void trimToSize() {
        while (size > maxSize) {
            String eldest = null;
            for (DiskCacheEntry entry : lruEntries.values()) {
                if (entry.currentEditor == null) {
                    eldest = entry.key;
                    break;
                }
            }
            if (eldest == null || !remove(eldest)) {
                return;
            }
            // The listener runs while the cache lock is held, so a listener that waits on another
            // thread using the cache would deadlock.
            DiskLruCacheListener current = listener;
            if (current != null) {
                current.onEntryRemoved(eldest);
            }
        }
    }

    public synchronized long size() {
        return size;
    }

    public synchronized boolean isClosed() {
        return writer == null;
    }

    public synchronized void flush() throws IOException {
        checkNotClosed();
        // Also trims, so entries over maxSize are evicted and their REMOVE lines are flushed
        // together.
        trimToSize();
        writer.flush();
    }

    /**
     * Aborts edits in progress and closes the journal; the files stay for the next open.
     */
    @Override
    public synchronized void close() {
        if (writer == null) {
            return;
        }
        for (DiskCacheEntry entry : new ArrayList<>(lruEntries.values())) {
            if (entry.currentEditor != null) {
                // Aborting through completeEdit writes REMOVE for first edits and CLEAN for
                // readable entries before the writer closes.
                completeEdit(this, entry.currentEditor, false);
            }
        }
        try {
            writer.close();
        } catch (IOException ignored) {
            // the journal is complete up to the last flush
        }
        writer = null;
    }

    private void checkNotClosed() {
        if (writer == null) {
            throw new IllegalStateException("cache is closed");
        }
    }

    private static void deleteContents(File dir) {
        // listFiles gives null for a missing or unreadable directory, which is then left alone.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // A subdirectory is emptied first, since File.delete removes only empty
                    // directories.
                    deleteContents(file);
                }
                file.delete();
            }
        }
    }
}
