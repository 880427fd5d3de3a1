// Stands in for the IPTV stream origin (not reachable here): on 127.0.0.1 it serves a live HLS media
// playlist /live/<name>.m3u8 whose segment lines are absolute URLs, and its segments
// /live/<name>/<sn>.ts, whose bytes it generates from the name and the sequence number. It counts
// the segment requests.
package hlsorigin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

class HlsOrigin(private val segmentCount: Int = 3, private val segmentSize: Int = 150_000) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** How many segment requests reached the origin. */
    val segmentHits = AtomicInteger()
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/live/") { exchange -> exchange.use { answer(it) } }
        server.start()
    }

    fun playlistUrl(name: String) = "$url/live/$name.m3u8"

    fun segment(name: String, sn: Int) = ByteArray(segmentSize) { ((it + sn * 31 + name.length) % 251).toByte() }

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val segment = Regex("^/live/(.+)/(\\d+)\\.ts$").find(path)
        val (type, body) = when {
            path.endsWith(".m3u8") -> "application/vnd.apple.mpegurl" to playlist(path.removePrefix("/live/").removeSuffix(".m3u8"))
            segment != null -> "video/mp2t" to segment(segment.groupValues[1], segment.groupValues[2].toInt())
            else -> return exchange.sendResponseHeaders(404, -1)
        }
        if (segment != null) segmentHits.incrementAndGet()
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun playlist(name: String) = buildString {
        append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:1\n")
        for (sn in 1..segmentCount) append("#EXTINF:6.0,\n$url/live/$name/$sn.ts\n")
    }.toByteArray()

    override fun close() = server.stop(0)
}
