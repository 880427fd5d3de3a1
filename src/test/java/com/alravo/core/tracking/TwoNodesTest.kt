/*
 * Builds two TrackerClient nodes against a local origin, a SignalServer and a TrackerServer, and
 * runs share for both HLS and DASH. Once each node holds one peer, the first node fetches a
 * segment from the origin. The second node must then get the same bytes over the data channel,
 * with only a single origin hit. Counts sums the kilobytes each node reports as HTTP or P2P
 * traffic.
 */
package com.alravo.core.tracking

import android.app.Application
import android.content.pm.Signature
import android.os.Looper
import com.alravo.core.dash.DashPeer
import com.alravo.core.hls.HlsPeerConnection
import com.alravo.core.p2p.AbstractDataChannelPeer
import com.alravo.core.p2p.P2pConfig
import com.alravo.core.p2p.P2pStatisticsListener
import com.alravo.core.segment.DashSegment
import com.alravo.core.segment.HlsSegment
import com.alravo.core.segment.SegmentBase
import com.alravo.core.segment.SegmentState
import com.alravo.core.utils.BufferedPredictor
import com.alravo.core.utils.DnsConfig
import com.alravo.core.utils.HttpClientProvider
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import p2pserver.SignalServer
import p2pserver.TrackerServer
import java.net.InetSocketAddress
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/** Two SDK nodes in one run meet through the stub tracker and signaling server and share a segment. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TwoNodesTest {
    /**
     * The body is 150000 bytes in a pattern of steps of 7 taken mod 253, so any misplaced piece
     * breaks the comparison.
     */
    private val body = ByteArray(150000) { (it * 7 % 253).toByte() }
    /**
     * Counts origin requests from handler threads; a total of exactly 1 proves the second node
     * never went to the origin.
     */
    private val originHits = AtomicInteger()
    private lateinit var origin: HttpServer
    private lateinit var signal: SignalServer
    private lateinit var tracker: TrackerServer
    private val nodes = mutableListOf<TrackerClient>()

    private class Counts : P2pStatisticsListener {
        val http = AtomicInteger()
        val p2p = AtomicInteger()
        override fun onServerConnected(connected: Boolean) {}
        override fun onHttpDownloaded(kb: Int) { http.addAndGet(kb) }
        override fun onP2pDownloaded(kb: Int, speed: Int) { p2p.addAndGet(kb) }
        override fun onP2pUploaded(kb: Int, speed: Int) {}
        override fun onPeers(peers: List<String>) {}
    }

    @Before
    fun start() {
        origin = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        origin.createContext("/live/") { exchange ->
            originHits.incrementAndGet()
            exchange.responseHeaders.add("Content-Type", "video/mp2t")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        origin.start()
        signal = SignalServer()
        // The tracker is given the signaling server's URL, so the signal server has to start
        // first.
        tracker = TrackerServer(signal.url)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature("0a0b0c"))
        TrackerClient.appContext = app
        HttpClientProvider.instance = HttpClientProvider(DnsConfig())
        BufferedPredictor.getLocal().bufferedDuration = 600_000L
    }

    @After
    fun stop() {
        nodes.forEach { it.stop() }
        signal.close()
        tracker.close()
        origin.stop(0)
    }

    private fun node(type: StreamingType, counts: Counts): TrackerClient {
        val config = P2pConfig.Builder().announce(listOf(tracker.url)).iceServers(emptyList()).build()
        val node = TrackerClient("streamKey", "bGl2ZS9jaGFubmVs", config, counts, "0", type, false, true)
        nodes += node
        // Each node announces as soon as it is built; share waits on statsEnabled before it builds
        // the second node.
        node.requestChannel()
        return node
    }

    private fun until(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    /**
     * An HLS segment takes the URL without its scheme as segId, as in HlsSchedulerTest; a DASH
     * segment is built from the URL with a default config.
     */
    private fun segment(type: StreamingType, url: String): SegmentBase =
        if (type == StreamingType.HLS) HlsSegment(1L, url.substringAfter("//"), 0, url)
        else DashSegment(0, url, "", P2pConfig.Builder().build())

    /**
     * pickNextSegment runs on another thread because it may block, while until keeps idling the
     * main looper here. The result is the buffer or, for a streamed segment, the stream's bytes.
     */
    private fun load(node: TrackerClient, type: StreamingType, url: String) = CompletableFuture.supplyAsync {
        node.scheduler.pickNextSegment(segment(type, url))
    }.also { future -> until("segment") { future.isDone } }.get()!!.let { it.buffer ?: it.stream.readBytes() }

    private fun share(type: StreamingType, has: (AbstractDataChannelPeer, String) -> Boolean) {
        val firstCounts = Counts()
        val secondCounts = Counts()
        val first = node(type, firstCounts)
        until("first node's signaling") { first.statsEnabled }
        val second = node(type, secondCounts)
        // peerCount of 1 on both sides means the data channel has opened and METADATA has been
        // exchanged.
        until("data channel and METADATA") { first.scheduler.peerCount == 1 && second.scheduler.peerCount == 1 }

        // Connection upkeep: STATS reaches the open peer.
        val peerOfSecond = second.scheduler.peers.peerMap.values.single()
        val statsBefore = peerOfSecond.lastStatsTime
        // One connection check on the first node must bring a STATS message to the second node,
        // which raises lastStatsTime.
        ConnectionChecker.checkConnections(first)
        until("STATS") { peerOfSecond.lastStatsTime > statsBefore }

        val url = "http://127.0.0.1:${origin.address.port}/live/seg1.ts"
        assertArrayEquals(body, load(first, type, url))
        // Once the first node holds the segment, it must tell its peer with HAVE; has checks the
        // second node's view of the first.
        until("HAVE") { has(peerOfSecond, segment(type, url).segId) }

        assertArrayEquals(body, load(second, type, url))
        // Still 1 hit: the second copy came over the data channel.
        assertEquals(1, originHits.get())
        // The uploader rates the upload when the piece is acknowledged; peers not yet weighed rank alike.
        val peerOfFirst = first.scheduler.peers.peerMap.values.single()
        until("upload rate") { peerOfFirst.uploadRate > 0 }
        peerOfFirst.weight = 0
        peerOfSecond.weight = 0
        assertEquals(0, peerOfFirst.compareTo(peerOfSecond))
        until("traffic notices") { secondCounts.p2p.get() > 0 }
        // All of the second node's traffic was P2P: no HTTP kilobytes were reported, either to
        // Counts or to the scheduler.
        assertEquals(0, secondCounts.http.get())
        assertEquals(0, second.scheduler.httpDownloadedKb.get())

        // Stopping the second node must send one final stats report that has p2p data and off set
        // to true.
        second.stop()
        until("the last stats report") {
            tracker.stats[second.nodeId].orEmpty().any { it.has("p2p") && it.get("off")?.asBoolean == true }
        }
    }

    @Test
    fun hlsSegmentGoesFromOneNodeToTheOtherOverTheDataChannel() =
        share(StreamingType.HLS) { peer, _ -> HlsPeerConnection.hasAnyState(peer as HlsPeerConnection, 1L, 0) }

    @Test
    fun dashSegmentGoesFromOneNodeToTheOtherOverTheDataChannel() =
        share(StreamingType.DASH) { peer, segId -> (peer as DashPeer).stateMap?.matchesState(segId, SegmentState.ANY) == true }
}
