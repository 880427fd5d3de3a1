/*
 * Edits one disk cache entry. It records which value slots of a new entry were written and hands
 * out a stream to the entry's dirty file. On commit it completes the edit through DiskCache, and
 * if errors were flagged it also removes the key.
 */
package com.alravo.core.utils.libcore.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public final class DiskCacheEditor {
   public final DiskCacheEntry entry;
   public final boolean[] written;
   public boolean hasErrors;
   public final DiskCache cache;

   public DiskCacheEditor(DiskCache cache, DiskCacheEntry entry) {
      this.cache = cache;
      this.entry = entry;
      // Only entries that are not yet readable get a slot array. For existing entries it stays
      // null, and newOutputStream skips marking.
      this.written = entry.readable ? null : new boolean[cache.valueCount];
   }

   public final void commit() {
      // With errors, the edit is completed as failed and the entry's key is then removed from the
      // cache.
      if (this.hasErrors) {
         DiskCache.completeEdit(this.cache, this, false);
         this.cache.remove(this.entry.key);
      } else {
         DiskCache.completeEdit(this.cache, this, true);
      }

   }

   public final OutputStream newOutputStream() {
      FaultHidingOutputStream outputStream;
      synchronized(this.cache) {
         // Runs under the cache lock, so only the entry's current editor may open a stream. A
         // replaced or finished editor gets IllegalStateException.
         if (this.entry.currentEditor != this) {
            throw new IllegalStateException();
         }

         if (!this.entry.readable) {
            // This method only ever marks and writes value slot 0.
            this.written[0] = true;
         }

         File dirtyFile = this.entry.dirtyFile(0);

         FileOutputStream fileStream;
         try {
            fileStream = new FileOutputStream(dirtyFile);
         } catch (FileNotFoundException e) {
            // The cache directory may have been deleted; recreate it and retry once.
            this.cache.directory.mkdirs();

            try {
               fileStream = new FileOutputStream(dirtyFile);
            } catch (FileNotFoundException retryFailure) {
               // If the retry also fails, DiskCache's shared nullOutputStream is returned instead
               // of throwing.
               return DiskCache.nullOutputStream;
            }
         }

         outputStream = new FaultHidingOutputStream(this, fileStream);
      }

      return outputStream;
   }
}
