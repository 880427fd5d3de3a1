/*
 * Caches byte arrays on disk under names derived from their URL and keeps a running byte total
 * that put checks after each write. Writes go to a .tmp file renamed into place, so listings skip
 * partial files; trim measures the directory afresh and deletes by oldest lastModified, and put
 * and trim change the total under lock.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

import okhttp3.OkHttpClient;

/**
 * The page's image cache on disk (cacheDir/images), one per process: a file per URL, the least
 * recently used dropped first once the cache passes its size bound.
 */
public final class MediaCache {
    public static final Factory factory = new Factory();
    static final long MAX_SIZE = 100L * 1024 * 1024;

    public final Object lock = new Object();
    public final OkHttpClient client;
    public final File dir;
    public long currentSize;

    MediaCache(File dir, OkHttpClient client) {
        this.dir = dir;
        this.client = client;
        dir.mkdirs();
        for (File file : files()) {
            currentSize += file.length();
        }
    }

    public static final class Factory {
        private MediaCache instance;

        /**
         * The first call's directory and client are kept; later calls return that instance and
         * ignore their arguments.
         */
        public synchronized MediaCache create(Context context, OkHttpClient client) {
            if (instance == null) {
                instance = new MediaCache(new File(context.getCacheDir(), "images"), client);
            }
            return instance;
        }
    }

    public File cacheFile(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(url.getBytes(StandardCharsets.UTF_8));
            // SHA-1 gives 20 bytes, read as a positive number and padded to 40 hex digits, so
            // every URL maps to one fixed-length name and the same URL always to the same file.
            return new File(dir, String.format("%040x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void put(byte[] data, String url) {
        File file = cacheFile(url);
        File tmp = new File(dir, file.getName() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(data);
        } catch (IOException e) {
            tmp.delete();
            return;
        }
        synchronized (lock) {
            // Subtracting the replaced file's length keeps overwrites from double counting:
            // replacing a 3000-byte entry with 5000 bytes adds 2000.
            long previous = file.exists() ? file.length() : 0L;
            if (tmp.renameTo(file)) {
                currentSize += data.length - previous;
            }
            if (currentSize > MAX_SIZE) {
                // Trimming to 90% leaves headroom so the next puts don't each trigger a trim; with
                // the 100 MiB bound the target is 94,371,840 bytes.
                trim(MAX_SIZE * 9 / 10);
            }
        }
    }

    /** Deletes the least recently used files until the cache holds at most maxBytes. */
    public void trim(long maxBytes) {
        synchronized (lock) {
            File[] files = files();
            Arrays.sort(files, Comparator.comparingLong(File::lastModified));
            long size = 0L;
            for (File file : files) {
                size += file.length();
            }
            for (File file : files) {
                if (size <= maxBytes) {
                    break;
                }
                long length = file.length();
                // A file that fails to delete keeps its length counted, and the loop moves on to
                // the next oldest one.
                if (file.delete()) {
                    size -= length;
                }
            }
            currentSize = size;
        }
    }

    private File[] files() {
        File[] files = dir.listFiles(file -> file.isFile() && !file.getName().endsWith(".tmp"));
        return files == null ? new File[0] : files;
    }
}
