/*
 * Runs the app end to end under Robolectric against a local stream origin, signal server and
 * tracker. The P2P manager starts, the SDK rewrites the playlist to a local proxy URL, and every
 * segment read through it is compared byte for byte with what the origin produces. A second
 * AbsProxy in the same process acts as another device, so a test can tell whether segments moved
 * between nodes over P2P by counting segment requests that reached the origin. Waiting goes
 * through until, which idles the main looper between polls so that work posted there runs.
 */
package com.alravo.sdk

import android.content.ComponentCallbacks2
import android.content.pm.Signature
import android.os.Looper
import com.alravo.core.hls.HlsScheduler
import com.alravo.core.p2p.P2pConfig
import com.alravo.core.p2p.P2pStatisticsListener
import com.alravo.core.tracking.TrackerClient
import com.alravo.core.utils.DnsConfig
import com.alravo.core.utils.HttpClientProvider
import com.obnolor.web.ObnoLorApplication
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import p2pserver.SignalServer
import p2pserver.TrackerServer
import streamhost.StreamOrigin
import unnamed.P2pManager
import unnamed.toChannelId
import java.net.URL
import java.util.concurrent.CompletableFuture

/** The app plays an HLS stream through the P2P manager and the SDK's local proxy. */
@RunWith(RobolectricTestRunner::class)
class AlraVoTest {
    // Its live window held, so that both nodes' playlists name the same three segments.
    private val origin = StreamOrigin(0).apply { holdWindow() }
    /**
     * JUnit creates a new instance for each test, so every test gets fresh servers.
     */
    private val signal = SignalServer()
    private val tracker = TrackerServer(signal.url)
    private val streamUrl = origin.url("/live/channel1.m3u8")
    /**
     * Proxies started by secondNode, whose channels stop halts.
     */
    private val others = mutableListOf<AbsProxy>()
    private lateinit var app: ObnoLorApplication

    private class Counts : P2pStatisticsListener {
        /**
         * Volatile because callbacks arrive on other threads while until polls it from the test
         * thread.
         */
        @Volatile var p2p = 0
        override fun onServerConnected(connected: Boolean) {}
        override fun onHttpDownloaded(kb: Int) {}
        override fun onP2pDownloaded(kb: Int, speed: Int) { p2p += kb }
        override fun onP2pUploaded(kb: Int, speed: Int) {}
        override fun onPeers(peers: List<String>) {}
    }

    @Before
    fun start() {
        // Set before app.onCreate so the app talks to the local tracker and signal servers.
        System.setProperty("p2p.tracker_url", tracker.url)
        System.setProperty("p2p.signal_url", signal.url)
        app = RuntimeEnvironment.getApplication() as ObnoLorApplication
        // Gives the package a signature in Robolectric's package info before onCreate runs.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature("0a0b0c"))
        // The manager and the SDK are process singletons: this test's start makes new ones for its stubs.
        AlraVo::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        P2pManager.INSTANCE = null
        // Reset because a test may leave tracking disabled; stop resets it again.
        TrackerClient.enabled = true
        app.onCreate()
    }

    @After
    fun stop() {
        // P2P goes off first, so the first node's tracker stops before the servers it talks to
        // close.
        AlraVo.getInstance()?.disableP2p()
        TrackerClient.enabled = true
        others.forEach { it.channel?.stop() }
        signal.close()
        tracker.close()
        origin.stop()
        System.clearProperty("p2p.tracker_url")
        System.clearProperty("p2p.signal_url")
    }

    private fun until(what: String, condition: () -> Boolean) {
        // A 30-second limit; each round idles the main looper, then sleeps 20 ms.
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Reads url as the player does, off the main thread, while the main looper runs. */
    private fun read(url: String): ByteArray =
        CompletableFuture.supplyAsync { URL(url).readBytes() }.also { future -> until(url) { future.isDone } }.get()

    /** The segment URLs of the local playlist, as the player resolves them. */
    private fun segmentUrls(local: String): List<String> {
        val playlist = read(local).decodeToString()
        // The rewritten playlist must not mention the origin, so every segment URL points at the
        // local proxy.
        assertFalse(playlist, playlist.contains(origin.url("")))
        // Relative lines are resolved against the playlist URL, as a player would.
        return playlist.lines().filter { it.isNotEmpty() && !it.startsWith("#") }.map { URL(URL(local), it).toString() }
    }

    /**
     * The expected bytes come from liveSegment for the number in the file name; a URL ending in
     * 12.aac is compared to liveSegment(12).
     */
    private fun readSegments(urls: List<String>) = urls.forEach { url ->
        assertArrayEquals(StreamOrigin.liveSegment(url.substringAfterLast('/').substringBefore('.').toLong()), read(url))
    }

    /** How many segment requests reached the origin. */
    private fun segmentHits() = origin.requests().count { it.contains(".aac") }

    /** The app's path: WebBridge.initP2p starts the manager, PlayerWrapper asks for the stream URL. */
    private fun play(): List<String> {
        app.p2pManager.start()
        val local = AlraVo.getInstance()!!.parseStreamUrl(streamUrl, "channel1.m3u8".toChannelId())!!
        assertTrue(local, local.startsWith("http://127.0.0.1:"))
        return segmentUrls(local)
    }

    private fun secondNode(counts: P2pStatisticsListener?): Pair<AbsProxy, List<String>> {
        // What AlraVo.start sets up on the other device, which this node stands for.
        TrackerClient.appContext = app
        // Creates the shared HTTP client only if none exists yet.
        if (HttpClientProvider.instance == null) HttpClientProvider.instance = HttpClientProvider(DnsConfig())
        val config = P2pConfig.Builder().announce(listOf(tracker.url)).signal(signal.url).build()
        val proxy = AbsProxy(config, counts, app.packageName).also { it.start(); others += it }
        return proxy to segmentUrls(proxy.localUrl(streamUrl, "channel1"))
    }

    /**
     * The first node's tracker client, which is null while P2P is disabled.
     */
    private fun firstClient() = AlraVo.getInstance()!!.proxy.channel!!.tracker

    @Test
    fun playerGetsTheRewrittenPlaylistAndEverySegmentByteForByte() {
        val segments = play()
        assertEquals(3, segments.size)
        readSegments(segments)
        // Each of the three segments reached the origin exactly once.
        assertEquals(3, segmentHits())
        // httpKb is reported asynchronously, so it is waited for rather than asserted at once.
        until("HTTP traffic on the manager") { app.p2pManager.httpKb >= 3 }
    }

    @Test
    fun secondNodeGetsTheSegmentsFromTheFirstOverP2p() {
        // The first node fetches all segments by HTTP, so it holds them before the second node
        // joins.
        readSegments(play())
        val counts = Counts()
        val (second, segments) = secondNode(counts)
        until("data channel") { firstClient()!!.scheduler.peerCount == 1 && second.channel!!.tracker!!.scheduler.peerCount == 1 }
        readSegments(segments)
        // Still three origin hits: the second node's reads came from the first node.
        assertEquals(3, segmentHits())
        until("P2P traffic notices") { counts.p2p > 0 && app.p2pManager.uploadedKb > 0 }
    }

    @Test
    fun afterDisableSegmentsComeByHttpAndAfterEnableFromPeersAgain() {
        // The second node reads first here, so it is the one holding the segments.
        val (second, secondSegments) = secondNode(null)
        readSegments(secondSegments)
        val segments = play()
        until("data channel") { firstClient()!!.scheduler.peerCount == 1 }

        AlraVo.getInstance()!!.disableP2p()
        // disableP2p drops the tracker client at once.
        assertNull(firstClient())
        until("the peer closed") { second.channel!!.tracker!!.scheduler.peerCount == 0 }
        readSegments(segments)
        // With P2P off, the first node's three reads go to the origin, on top of the second node's
        // three.
        assertEquals(6, segmentHits())
        assertNull(firstClient())

        AlraVo.getInstance()!!.enableP2p()
        // The peer counts once its METADATA arrives; the segments it holds are noted just after.
        until("the peer's three segments known to the first node") {
            firstClient()!!.scheduler.peerCount == 1 && (firstClient()!!.scheduler as HlsScheduler).peerPieceCounts.getCounts(0).size == 3
        }
        readSegments(segments)
        // No new origin hits after enabling again: all three segments came from the peer.
        assertEquals(6, segmentHits())
        until("P2P traffic on the manager") { app.p2pManager.p2pKb > 0 }
    }

    @Test
    fun trimMemoryEmptiesTheP2pMemoryCache() {
        readSegments(play())
        val cache = firstClient()!!.scheduler.segmentCache
        // One memory-cache entry per segment read.
        assertEquals(3, cache.memoryCache.size())
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW)
        // After the trim both the entries and the byte count are zero.
        assertEquals(0, cache.memoryCache.size())
        assertEquals(0, cache.memorySize.get())
    }
}
