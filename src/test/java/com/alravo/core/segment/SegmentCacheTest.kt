/*
 * Checks SegmentCache's memory limits, its spill to and eviction from disk, and the observer
 * events each move emits, recorded here in order. The constructor is given a memory segment count,
 * a disk byte limit and a directory. segment fills a buffer of size bytes.
 */
package com.alravo.core.segment

import android.app.Application
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SegmentCacheTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val events = mutableListOf<String>()
    private val observer = object : SegmentManager.Observer {
        override fun onSegmentAdded(segId: String, segment: SegmentBase) { events += "added $segId" }
        override fun onMemorySegmentRemoved(sn: Long, segId: String, level: Int) { events += "memory-removed $segId" }
        override fun onDiskSegmentRemoved(sn: Long, segId: String, level: Int) { events += "disk-removed $segId" }
    }

    private fun segment(sn: Long, size: Int) = HlsSegment(sn, "origin/seg$sn.ts", 0, "http://origin/seg$sn.ts")
        .apply { buffer = ByteArray(size) { (sn + it).toByte() } }

    private fun SegmentCache.put(segment: SegmentBase) = putSegment(segment.segId, segment)

    @Test
    fun memoryCacheEvictsByCountAndTellsTheObserver() {
        val cache = SegmentCache(2, 0, null)
        cache.observer = observer
        val (s1, s2, s3) = listOf(segment(1, 1000), segment(2, 1000), segment(3, 1000))
        cache.put(s1); cache.put(s2); cache.put(s3)

        // With a count of 2, the third put evicts s1 first, so memory-removed comes before added
        // for s3, and 2 × 1000 bytes remain.
        assertEquals(listOf("added ${s1.segId}", "added ${s2.segId}", "memory-removed ${s1.segId}", "added ${s3.segId}"), events)
        assertFalse(cache.hasSegment(s1.segId))
        assertNull(cache.getSegment(s1.segId))
        assertSame(s3, cache.getSegment(s3.segId))
        assertEquals(2000, cache.memorySize.get())
    }

    @Test
    fun memoryCacheDropsTheEldestWhenTheBytesWouldPass35MiB() {
        val cache = SegmentCache(10, 0, null)
        cache.observer = observer
        val (big1, big2) = listOf(segment(1, 20 shl 20), segment(2, 20 shl 20))
        cache.put(big1); cache.put(big2)

        // 20 MiB plus 20 MiB is 40 MiB, which passes the 35 MiB limit, so big1 goes although the
        // count limit of 10 is far off. 20 shl 20 is 20971520 bytes.
        assertEquals(listOf("added ${big1.segId}", "memory-removed ${big1.segId}", "added ${big2.segId}"), events)
        assertEquals(20 shl 20, cache.memorySize.get())
    }

    @Test
    fun diskCacheServesEvictedSegmentsEvictsLeastRecentlyUsedAndClearDeletesTheDirectory() {
        val dir = tmp.newFolder("p2p")
        // Memory holds one segment and disk holds 10000 bytes, so three 4000-byte segments cannot
        // all stay: 12000 passes the limit.
        val cache = SegmentCache(1, 10000, dir)
        cache.observer = observer
        val (s1, s2, s3) = listOf(segment(1, 4000), segment(2, 4000), segment(3, 4000))
        cache.put(s1); cache.put(s2)

        // s2 pushed s1 out of memory, so this read comes from the directory and must give back the
        // same bytes.
        val fromDisk = cache.getSegment(s1.segId)
        assertTrue(fromDisk.fromDisk)
        assertArrayEquals(s1.buffer, fromDisk.buffer)

        // s1 was read after s2 was written, so s2 is the one the disk limit drops.
        cache.put(s3)
        assertTrue(events.contains("disk-removed ${s2.segId}"))
        assertFalse(events.contains("disk-removed ${s1.segId}"))
        assertFalse(cache.hasSegment(s2.segId))
        assertTrue(cache.hasSegment(s1.segId))

        cache.clear()
        val deadline = System.currentTimeMillis() + 5000
        // Polls for up to 5 s, so the directory may disappear some time after clear returns.
        while (dir.exists() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertFalse(dir.exists())
    }

    @Test(expected = IllegalStateException::class)
    fun noMemoryAndNoDiskIsRefused() {
        // Zero memory and zero disk leave nowhere to store a segment, so the constructor throws.
        SegmentCache(0, 0, null)
    }
}
