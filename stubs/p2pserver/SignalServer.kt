// Stands in for the P2P SDK's signaling server (not reachable here): relays signal, signals and
// reject messages between the node ids connected over WebSocket, and serves the same URL as an HTTP
// long-poll fallback (POST ...&hello, GET to poll, POST a JSON array to send). With
// refuseWebSocket set it refuses WebSocket upgrades, as a network that blocks them would.
package p2pserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class SignalServer(private val refuseWebSocket: Boolean = false) : AutoCloseable {
    private val server = MockWebServer()
    private val sockets = ConcurrentHashMap<String, WebSocket>()
    private val polls = ConcurrentHashMap<String, LinkedBlockingQueue<JsonElement>>()
    private val upgrading = ConcurrentHashMap<String, MutableList<String>>()

    /** The ids that reached the server over HTTP polling. */
    val pollingIds: Set<String> get() = polls.keys
    val url: String get() = "ws://127.0.0.1:${server.port}/"

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    private fun answer(request: RecordedRequest): MockResponse {
        val id = request.requestUrl?.queryParameter("id") ?: return MockResponse().setResponseCode(400)
        if (request.getHeader("Upgrade").equals("websocket", ignoreCase = true)) {
            if (refuseWebSocket) return MockResponse().setResponseCode(403)
            // The node counts as connected once its upgrade is answered: what reaches it before the
            // socket opens here waits in upgrading and is sent on open.
            upgrading[id] = mutableListOf()
            return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) {
                    synchronized(sockets) {
                        sockets[id] = webSocket
                        upgrading.remove(id)?.forEach { webSocket.send(it) }
                    }
                }
                override fun onMessage(webSocket: WebSocket, text: String) = relay(id, JsonParser.parseString(text))
                override fun onClosed(webSocket: WebSocket, code: Int, reason: String) { sockets.remove(id, webSocket) }
                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { sockets.remove(id, webSocket) }
            })
        }
        val queue = polls.getOrPut(id) { LinkedBlockingQueue() }
        val reply: JsonElement = when {
            request.method == "POST" && request.requestUrl!!.queryParameterNames.contains("hello") ->
                JsonObject().apply { addProperty("ver", VERSION) }
            request.method == "POST" -> {
                JsonParser.parseString(request.body.readUtf8()).asJsonArray.forEach { relay(id, it) }
                JsonArray()
            }
            else -> JsonArray().apply {
                queue.poll(POLL_SECONDS, TimeUnit.SECONDS)?.let(::add)
                while (queue.isNotEmpty()) add(queue.poll())
                remove(CLOSING)
            }
        }
        return MockResponse().setHeader("Content-Type", "application/json").setBody(reply.toString())
    }

    private fun relay(from: String, element: JsonElement) {
        val message = element.asJsonObject
        val action = message.get("action")?.asString ?: return
        val to = (message.get("to") ?: message.get("to_peer_id"))?.asString ?: return
        val out = JsonObject()
        out.addProperty("action", action)
        out.addProperty("from_peer_id", from)
        if (action == "signals") {
            val entries = JsonArray()
            message.getAsJsonArray("data").forEach { data ->
                entries.add(JsonObject().apply { addProperty("from", from); add("data", data) })
            }
            out.add("data", entries)
        } else {
            listOf("data", "reason", "fatal").forEach { key -> message.get(key)?.let { out.add(key, it) } }
        }
        if (!deliver(to, out) && action != "reject") {
            // The target is gone: a signal without data tells the sender so.
            deliver(from, JsonObject().apply { addProperty("action", "signal"); addProperty("from_peer_id", to) })
        }
    }

    private fun deliver(to: String, message: JsonObject): Boolean {
        synchronized(sockets) {
            sockets[to]?.let { return it.send(message.toString()) }
            upgrading[to]?.let { return it.add(message.toString()) }
        }
        val queue = polls[to] ?: return false
        queue.add(message)
        return true
    }

    override fun close() {
        sockets.values.forEach { it.close(1000, "bye") }
        polls.values.forEach { it.add(CLOSING) }
        server.shutdown()
    }

    companion object {
        const val VERSION = 0
        const val POLL_SECONDS = 20L

        /** Wakes the held polls on close; never sent. */
        private val CLOSING = JsonObject()
    }
}
