/*
 * Checks that DiskCache entries and their size survive a reopen with the same version but not with
 * another, and that a key allows only one editor at a time. TemporaryFolder gives each test a
 * fresh directory.
 */
package com.alravo.core.utils.libcore.io

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class DiskCacheTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Writes one value as stream 0 through an editor, commits it, then flushes so the journal
     * records it before close or reopen.
     */
    private fun DiskCache.write(key: String, text: String) {
        val editor = edit(key)
        editor.newOutputStream().use { it.write(text.toByteArray()) }
        editor.commit()
        flush()
    }

    private fun DiskCache.read(key: String): String? =
        get(key)?.inputStreams?.get(0)?.use { String(it.readBytes()) }

    @Test
    fun entriesSurviveAReopenWithTheSameVersionOnly() {
        val dir = tmp.newFolder("cache")
        DiskCache.open(dir, 7, 1000).apply {
            write("a", "first")
            write("b", "second")
            write("a", "third")
            close()
        }

        val reopened = DiskCache.open(dir, 7, 1000)
        assertEquals("third", reopened.read("a"))
        assertEquals("second", reopened.read("b"))
        // 11 bytes: "third" (5) plus "second" (6); the overwritten "first" no longer counts.
        assertEquals(11L, reopened.size())
        reopened.close()

        // A different version number discards what is stored.
        val otherVersion = DiskCache.open(dir, 8, 1000)
        assertNull(otherVersion.read("a"))
        assertEquals(0L, otherVersion.size())
    }

    @Test
    fun aKeyHasOneEditorAtATimeAndAnUnwrittenEntryIsDropped() {
        val cache = DiskCache.open(tmp.newFolder("cache"), 1, 1000)
        val editor = cache.edit("k")
        // A second edit on a key whose editor is still open returns null.
        assertNull(cache.edit("k"))
        editor.commit()
        // Committing without writing any stream leaves no entry, so size stays 0.
        assertNull(cache.read("k"))
        assertEquals(0L, cache.size())
    }
}
