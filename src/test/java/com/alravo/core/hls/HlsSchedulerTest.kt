/*
 * Drives HlsScheduler against a local origin whose handlers block on answer until stop releases
 * them. One test checks that a segment fetch that never completes cleans up its SegmentWaiter
 * entry. The other checks that destroying one scheduler does not stop another scheduler's periodic
 * work.
 */
package com.alravo.core.hls

import android.app.Application
import com.alravo.core.download.SegmentWaiter
import com.alravo.core.p2p.P2pConfig
import com.alravo.core.segment.HlsSegment
import com.alravo.core.tracking.TrackerClientTest.Quiet
import com.alravo.core.utils.BufferedPredictor
import com.sun.net.httpserver.HttpServer
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HlsSchedulerTest {
    @get:Rule val folder = TemporaryFolder()
    private val answer = CountDownLatch(1)
    private lateinit var origin: HttpServer
    private val config = P2pConfig.Builder().okHttpClient(OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).build()).build()

    @Before
    fun start() {
        // An origin that does not answer until the test ends.
        origin = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        origin.createContext("/") { exchange -> answer.await(); exchange.sendResponseHeaders(404, -1); exchange.close() }
        origin.executor = Executors.newCachedThreadPool()
        origin.start()
        BufferedPredictor.getLocal().bufferedDuration = 600_000L
    }

    @After
    fun stop() {
        // The latch is released before stopping, so handler threads parked in await can reply and
        // finish; stop(0) alone would leave them blocked.
        answer.countDown()
        origin.stop(0)
    }

    @Test
    fun aSegmentThatDoesNotComeInTimeLeavesNoWaiterBehind() {
        val scheduler = HlsScheduler(config, Quiet, true, folder.newFolder())
        val url = "http://127.0.0.1:${origin.address.port}/live/seg1.ts"
        val segment = HlsSegment(1L, url.substringAfter("//"), 0, url)
        // The origin never replies, so the scheduler returns null, and afterwards no waiter may
        // remain under the segment's segId, read under waitersLock.
        assertNull(scheduler.pickNextSegment(segment))
        synchronized(SegmentWaiter.waitersLock) { assertFalse(SegmentWaiter.waiters.containsKey(segment.segId)) }
        scheduler.destroy()
    }

    @Test
    fun destroyingOneSchedulerLeavesAnothersPeriodicTaskRunning() {
        val first = HlsScheduler(config, Quiet, false, folder.newFolder())
        val second = HlsScheduler(config, Quiet, false, folder.newFolder())
        second.destroy()
        first.speedSample = 5
        // speedSample was set to 5 after second was destroyed. Running 21 s of main-looper time
        // must still run first's periodic task, which brings the sample back to 0.
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS)
        assertEquals(0, first.speedSample)
        first.destroy()
    }
}
