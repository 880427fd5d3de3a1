/*
 * Runs two WsSignaling clients against a local SignalServer and checks that a signal from nodeA
 * reaches nodeB intact. It checks this first over the WebSocket and then over the HTTP polling
 * fallback. Recorder turns onOpen into a latch and queues each received message for polling.
 */
package com.alravo.core.signaling

import android.app.Application
import com.alravo.core.tracking.TrackerClient
import com.alravo.core.utils.DnsConfig
import com.alravo.core.utils.HttpClientProvider
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import p2pserver.SignalServer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WsSignalingTest {
    private class Recorder : SignalListener {
        val opened = CountDownLatch(1)
        val messages = LinkedBlockingQueue<JsonObject>()
        override fun onOpen() = opened.countDown()
        override fun onMessage(info: JsonObject, signal: String) { messages.add(info) }
        override fun onClose() {}
    }

    private fun connect(server: SignalServer, id: String): Pair<WsSignaling, Recorder> {
        // The id in the query string is the name other nodes address, as nodeA addresses nodeB
        // below.
        val signaling = WsSignaling(listOf(server.url), "?id=$id&p=android&b=1&c=1", "main")
        val recorder = Recorder()
        signaling.setListener(recorder)
        signaling.connect()
        assertTrue("$id opened", recorder.opened.await(10, TimeUnit.SECONDS))
        return signaling to recorder
    }

    private fun relay(server: SignalServer) {
        // Sets the shared app context and HTTP client provider before any client connects.
        TrackerClient.appContext = RuntimeEnvironment.getApplication()
        HttpClientProvider.instance = HttpClientProvider(DnsConfig())
        val (a, _) = connect(server, "nodeA")
        val (b, bHears) = connect(server, "nodeB")
        val offer = JsonObject().apply { addProperty("type", "offer"); addProperty("sdp", "v=0") }
        a.sendSignal("nodeB", offer, "main")
        // B's listener gets the relayed envelope: action signal, the sender's id, and the offer as
        // data, compared as a whole JsonObject.
        val got = bHears.messages.poll(10, TimeUnit.SECONDS)!!
        assertEquals("signal", got.get("action").asString)
        assertEquals("nodeA", got.get("from_peer_id").asString)
        assertEquals(offer, got.getAsJsonObject("data"))
        a.destroy()
        b.destroy()
    }

    @Test
    fun relaysSignalsOverTheWebSocket() = SignalServer().use { server ->
        relay(server)
        // With the WebSocket accepted, no node ever polled.
        assertTrue(server.pollingIds.isEmpty())
    }

    @Test
    fun fallsBackToHttpPollingWhenTheWebSocketIsRefused() = SignalServer(refuseWebSocket = true).use { server ->
        relay(server)
        // Refusing the WebSocket makes both nodes fall back, so the server saw polling from each
        // of them.
        assertEquals(setOf("nodeA", "nodeB"), server.pollingIds)
    }
}
