/*
 * Tests how TrackerClient handles announce replies, tracker errors, Wi-Fi-only choking,
 * data-channel timeouts, and peer discovery and ordering, plus the StatusReporter ticker. Most
 * tests feed hand-built replies straight to onAnnounce. The later ones run a real SignalServer and
 * TrackerServer and wait with until, which idles the Robolectric main looper so posted work runs.
 * tearDown stops every client that client builds.
 */
package com.alravo.core.tracking

import android.app.Application
import android.content.pm.Signature
import android.os.Looper
import android.os.Message
import com.alravo.core.geoip.GeoInfo
import com.alravo.core.hls.HlsPeerConnection
import com.alravo.core.p2p.P2pConfig
import com.alravo.core.p2p.P2pStatisticsListener
import com.alravo.core.utils.DnsConfig
import com.alravo.core.utils.EmitterHolder
import com.alravo.core.utils.EngineException
import com.alravo.core.utils.EventHandler
import com.alravo.core.utils.HttpClientProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import p2pserver.SignalServer
import p2pserver.TrackerServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TrackerClientTest {
    private val channel = "bGl2ZS9jaGFubmVs"
    private val clients = mutableListOf<TrackerClient>()

    /** A statistics listener that ignores every notice; HlsSchedulerTest uses it too. */
    internal object Quiet : P2pStatisticsListener {
        override fun onServerConnected(connected: Boolean) {}
        override fun onHttpDownloaded(kb: Int) {}
        override fun onP2pDownloaded(kb: Int, speed: Int) {}
        override fun onP2pUploaded(kb: Int, speed: Int) {}
        override fun onPeers(peers: List<String>) {}
    }

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // Gives the test package one signing signature in Robolectric's package manager before any
        // client is made.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature("0a0b0c"))
        TrackerClient.appContext = app
        HttpClientProvider.instance = HttpClientProvider(DnsConfig())
    }

    @After
    fun tearDown() = clients.forEach { it.stop() }

    private fun client(announce: String = "http://127.0.0.1:1"): TrackerClient {
        val config = P2pConfig.Builder().announce(listOf(announce)).iceServers(emptyList()).build()
        // Every client is added to clients, so tearDown stops it even when an assertion fails
        // midway.
        return TrackerClient("streamKey", channel, config, Quiet, "0", StreamingType.HLS, false, true).also { clients += it }
    }

    /**
     * Builds a tracker reply: ret is the status, 0 on success and 1 for the error replies below,
     * and fill writes the data object.
     */
    private fun reply(ret: Int, fill: JsonObject.() -> Unit) = JsonObject().apply {
        addProperty("ret", ret)
        add("data", JsonObject().apply(fill))
    }

    /**
     * Builds a successful announce reply for node1 with check value v, a report_interval of 20 and
     * no peers; fill adds extra fields.
     */
    private fun announced(v: String, fill: JsonObject.() -> Unit = {}) = reply(0) {
        addProperty("id", "node1")
        addProperty("v", v)
        addProperty("report_interval", 20)
        add("peers", JsonArray())
        fill()
    }

    private fun logged(text: String) = ShadowLog.getLogsForTag("P2P").any { it.msg.contains(text) }

    @Test
    fun announceWithABadCheckValueStartsNothing() {
        val client = client()
        // A check value that fails validation stops the announce: the failure is logged, and
        // neither signaling nor the report timer is created.
        client.onAnnounce(announced("00000000"))
        assertTrue(logged("failed to do channel reuqest"))
        assertNull(client.signaling)
        assertNull(client.reportTimer)
    }

    @Test
    fun trackerErrorsReachTheAppAndOnlyServerErrorsRetry() {
        val errors = mutableListOf<Any?>()
        // Replaces the shared emitter with a main-looper handler that collects each message's
        // object, so errors sent to the app can be read back.
        EmitterHolder.factory.value.let { (it as EmitterHolder).emitter = object : EventHandler(Looper.getMainLooper(), 1, 2) {
            override fun handleMessage(msg: Message) { errors += msg.obj }
        } }
        val client = client()
        // Code 4001 must not trigger a retry, while code 5003 logs a retry.
        client.onAnnounce(reply(1) { addProperty("msg", "bad request"); addProperty("code", 4001) })
        assertFalse(logged("retry after"))
        client.onAnnounce(reply(1) { addProperty("msg", "busy"); addProperty("code", 5003) })
        assertTrue(logged("retry after"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("bad request", "busy"), errors.map { (it as EngineException).message })
        assertFalse(client.statsEnabled)
    }

    @Test
    fun wifiOnlyChokesPeersOnCellularOnly() {
        val client = client()
        // Computes a check value the stub tracker accepts, from the version, the channel, the node
        // id and the client's startTime.
        val valid = TrackerServer.checkValue("3.14.0", channel + "node1" + client.startTime)
        TrackerClient.onCellular = false
        // wifi_only turns choking on only while onCellular is true. onCellular is shared, so it is
        // set back to false at the end.
        client.onAnnounce(announced(valid) { addProperty("wifi_only", true) })
        assertFalse(TrackerClient.chokeEnabled)
        TrackerClient.onCellular = true
        client.onAnnounce(announced(valid) { addProperty("wifi_only", true) })
        assertTrue(TrackerClient.chokeEnabled)
        TrackerClient.onCellular = false

        val peer = HlsPeerConnection("node1", "node2", false, client.config, client, true, channel, null, null)
        // A CHOKE message from the peer sets isChoked, and UNCHOKE clears it.
        peer.didReceiveJSONMessage(JsonObject().apply { addProperty("event", "CHOKE") })
        assertTrue(peer.isChoked)
        peer.didReceiveJSONMessage(JsonObject().apply { addProperty("event", "UNCHOKE") })
        assertFalse(peer.isChoked)
    }

    @Test
    fun aDataChannelThatDoesNotOpenTimesOutAndIsDropped() {
        val client = client()
        val peer = HlsPeerConnection("node1", "node2", false, client.config, client, true, channel, null, null)
        client.dataChannels["node2"] = peer
        // At 11.9 s the unopened channel is still kept; 200 ms later, at 12.1 s, it is gone, so
        // the timeout falls within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(11_900))
        assertTrue(client.dataChannels.containsKey("node2"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertFalse(client.dataChannels.containsKey("node2"))
    }

    /** Announces a node that never reaches the signaling server, and returns its id. */
    private fun ghost(tracker: TrackerServer): String {
        // Posts the channel request directly and never opens signaling, so the tracker lists an id
        // that no SignalServer knows.
        val body = """{"channel":"$channel","version":"3.14.0","ts":1}""".toRequestBody("application/json".toMediaType())
        return OkHttpClient().newCall(Request.Builder().url(tracker.url + "/channel").post(body).build()).execute()
            .use { JsonParser.parseString(it.body!!.string()).asJsonObject.getAsJsonObject("data").get("id").asString }
    }

    private fun until(what: String, condition: () -> Boolean) {
        // Waits up to 20 s, idling the main looper on each 50 ms pass so callbacks posted there
        // run before the condition is checked again.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    @Test
    fun aPeerMissingFromSignalingIsDroppedAndExcluded() = SignalServer().use { signal ->
        TrackerServer(signal.url).use { tracker ->
            val ghost = ghost(tracker)
            val client = client(tracker.url)
            client.requestChannel()
            // The tracker offers the ghost as a peer. Since signaling cannot reach it, the client
            // must exclude it and keep no data channel for it.
            until("the ghost's exclusion") { client.excludedPeers.contains(ghost) }
            assertFalse(client.dataChannels.containsKey(ghost))
        }
    }

    @Test
    fun morePeersComeFromThePeersRequest() = SignalServer().use { signal ->
        TrackerServer(signal.url).use { tracker ->
            val client = client(tracker.url)
            client.requestChannel()
            // statsEnabled marks signaling as up. The late node announces after that point, so
            // only the peers request can bring it to the client.
            until("signaling") { client.statsEnabled }
            val late = ghost(tracker)
            PeersRequestTask(client).invoke()
            until("the late node to be tried") { client.dataChannels.containsKey(late) || client.excludedPeers.contains(late) }
        }
    }

    @Test
    fun candidatePeersComeSameNetworkFirstThenSameCountryThenUnknownThenTheRest() {
        val client = client()
        TrackerClient.geoInfo = GeoInfo("FR", "AS1")
        val peers = arrayListOf(Peer("far", null, "AS9", "US"), Peer("unknown", null, null, null),
            Peer("country", null, "AS2", "FR"), Peer("network", null, "AS1", "FR"), Peer("network", null, "AS1", "FR"))
        // There are five entries with network listed twice; the duplicate is dropped, so 4 are
        // added.
        assertEquals(4, client.addCandidatePeers(peers, true))
        // With geoInfo set to FR and AS1, the order is same AS1 first, then same country FR, then
        // unknown location, then the rest.
        assertEquals(listOf("network", "country", "unknown", "far"), client.pendingPeers.map { (it as Peer).id })
        TrackerClient.geoInfo = null
    }

    @Test
    fun statsTicksRepeatWhileTheReporterRuns() {
        val ticks = java.util.concurrent.CountDownLatch(3)
        val reporter = StatusReporter(20L, object : Function0<Any> {
            override fun invoke(): Any = ticks.countDown()
        })
        // running must be true before schedule is called. Three ticks within 5 s at an interval of
        // 20 show that the task reschedules itself.
        reporter.running = true
        reporter.schedule()
        assertTrue(ticks.await(5, java.util.concurrent.TimeUnit.SECONDS))
        reporter.stop()
    }
}
