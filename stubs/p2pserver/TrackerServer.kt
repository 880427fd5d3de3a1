// Stands in for the P2P SDK's tracker (not reachable here): POST /channel announces a node and
// answers its id, the HmacMD5 check value `v`, the other nodes of the channel and the signaling
// URL; POST /channel/{channel}/node/{id}/peers and .../stats serve peers and take stats reports.
package p2pserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class TrackerServer(private val signalUrl: String, private val reportInterval: Int = 20) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val channels = ConcurrentHashMap<String, MutableMap<String, JsonObject>>()

    /** Each node's stats reports, in arrival order. */
    val stats = ConcurrentHashMap<String, MutableList<JsonObject>>()
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/channel") { exchange -> exchange.use { answer(it) } }
        server.start()
    }

    private fun answer(exchange: HttpExchange) {
        val body = JsonParser.parseString(exchange.requestBody.readBytes().decodeToString().ifEmpty { "{}" }).asJsonObject
        val path = exchange.requestURI.rawPath
        val node = Regex("^/channel/(.+)/node/([^/]+)/(peers|stats)$").find(path)
        val reply = when {
            exchange.requestMethod != "POST" -> null
            path == "/channel" -> announce(body)
            node?.groupValues?.get(3) == "peers" -> peers(node.groupValues[1], node.groupValues[2], body)
            node != null -> report(node.groupValues[2], body)
            else -> null
        }
        val bytes = (reply ?: JsonObject().apply { addProperty("ret", -1) }).toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(if (reply == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun announce(body: JsonObject): JsonObject {
        val channel = body.get("channel").asString
        val id = UUID.randomUUID().toString().replace("-", "").substring(0, 12)
        val nodes = channels.getOrPut(channel) { ConcurrentHashMap() }
        val data = JsonObject()
        data.addProperty("id", id)
        data.addProperty("v", checkValue(body.get("version").asString, channel + id + body.get("ts").asLong))
        data.addProperty("report_interval", reportInterval)
        data.add("peers", peerList(nodes, id, emptySet()))
        data.addProperty("signal", signalUrl)
        nodes[id] = JsonObject().apply { addProperty("id", id) }
        return ok(data)
    }

    private fun peers(channel: String, id: String, body: JsonObject): JsonObject {
        val excluded = body.getAsJsonArray("exclusions")?.map { it.asString }?.toSet() ?: emptySet()
        val data = JsonObject()
        data.add("peers", peerList(channels[channel] ?: emptyMap(), id, excluded))
        return ok(data)
    }

    private fun report(id: String, body: JsonObject): JsonObject {
        stats.getOrPut(id) { java.util.concurrent.CopyOnWriteArrayList() }.add(body)
        return ok(null)
    }

    private fun peerList(nodes: Map<String, JsonObject>, asker: String, excluded: Set<String>) =
        JsonArray().apply { nodes.filterKeys { it != asker && it !in excluded }.values.forEach(::add) }

    private fun ok(data: JsonObject?) = JsonObject().apply {
        addProperty("ret", 0)
        if (data != null) add("data", data)
    }

    override fun close() = server.stop(0)

    companion object {
        /** The first 8 hex digits of HmacMD5(key = SDK version, message = channel + id + ts). */
        fun checkValue(version: String, message: String): String {
            val mac = Mac.getInstance("HmacMD5")
            mac.init(SecretKeySpec(version.toByteArray(), "HmacMD5"))
            return mac.doFinal(message.toByteArray()).joinToString("") { "%02x".format(it) }.substring(0, 8)
        }
    }
}
