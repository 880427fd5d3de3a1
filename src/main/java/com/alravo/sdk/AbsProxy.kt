/*
 * Requests run from acceptLoop through serve into the current Channel's answer. answer rebuilds
 * the upstream URL from the local target and routes it by file suffix to playlist, manifest or
 * segment handling. Media playlists fill a bounded map from segment URL to sn, level and duration,
 * which segment later reads to build the P2P request; master playlists only record variant levels.
 * All upstream fetches use the config's OkHttp client, and an IOException while answering becomes
 * a 502. Every worker reads the channel field, and localUrl replaces it when a different stream
 * URL arrives.
 */
package com.alravo.sdk

import com.alravo.core.abs.m3u8.PlaylistRewriter
import com.alravo.core.p2p.P2pConfig
import com.alravo.core.p2p.P2pStatisticsListener
import com.alravo.core.segment.DashSegment
import com.alravo.core.segment.HlsSegment
import com.alravo.core.segment.SegmentBase
import com.alravo.core.segment.StrictHlsSegmentIdGenerator
import com.alravo.core.tracking.StreamingType
import com.alravo.core.tracking.TrackerClient
import com.alravo.core.utils.BufferedPredictor
import com.alravo.core.utils.CommonUtils
import okhttp3.Request
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Collections
import java.util.concurrent.Executors

/**
 * The local HTTP proxy on 127.0.0.1 that the player reads a stream through. Playlists come from
 * the origin rewritten by PlaylistRewriter, and their segments are mapped to level, sn and segId.
 * While P2P is on, each segment is served through the channel's scheduler (from peers or by HTTP);
 * while it is off, straight from the origin. A DASH manifest passes as it is, and its segments go
 * through DashScheduler.
 */
class AbsProxy(private val config: P2pConfig, private val listener: P2pStatisticsListener?, private val streamKey: String) {
    /**
     * Port 0 lets the system pick a free port, which is read back through localPort. Binding to
     * the loopback address keeps the proxy reachable only from this device.
     */
    private val server = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
    private val workers = Executors.newCachedThreadPool { Thread(it, "AbsProxy").apply { isDaemon = true } }

    /** The stream being played; a new stream URL replaces it and stops its P2P client. */
    @Volatile
    var channel: Channel? = null

    fun start() {
        workers.execute { acceptLoop(this) }
    }

    /** The local URL for url, in PlaylistRewriter's form: its path and query, and _ProxyOrigin_. */
    @Synchronized
    fun localUrl(url: String, channelId: String): String {
        val parsed = URL(url)
        val origin = parsed.protocol + "://" + parsed.host + (if (parsed.port >= 0) ":" + parsed.port else "")
        // Asking again for the same URL keeps the channel and its segment map; any other URL stops
        // the old P2P client first.
        if (channel?.streamUrl != url) {
            channel?.stop()
            channel = Channel(url, channelId, origin)
        }
        // The origin is URL-encoded and appended after any existing query, so answer can rebuild
        // the upstream URL from the local request alone.
        val query = (parsed.query?.let { "$it&" } ?: "") + ORIGIN + "=" + URLEncoder.encode(origin, "UTF-8")
        return "http://127.0.0.1:${server.localPort}${parsed.path}?$query"
    }

    private fun serve(socket: Socket): Unit = socket.use {
        val input = socket.getInputStream().bufferedReader(Charsets.ISO_8859_1)
        // The target is the second token of the request line: "GET /v/a.m3u8?x=1 HTTP/1.1" gives
        // "/v/a.m3u8?x=1". A closed connection or a one-token line ends without any reply.
        val target = input.readLine()?.split(' ')?.getOrNull(1) ?: return
        // Headers are read up to the blank line. Names are lower-cased so "Range" is found in any
        // case, and a repeated header keeps its last value.
        val headers = generateSequence { input.readLine()?.takeIf { it.isNotEmpty() } }
            .associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
        val reply = try {
            channel?.answer(target, headers["range"]) ?: Reply(404, null, ByteArray(0))
        } catch (e: IOException) {
            Reply(502, null, ByteArray(0))
        }
        val head = StringBuilder("HTTP/1.1 ${reply.code} ${if (reply.code < 300) "OK" else "Error"}\r\n")
        reply.type?.let { head.append("Content-Type: $it\r\n") }
        reply.range?.let { head.append("Content-Range: $it\r\n") }
        head.append("Content-Length: ${reply.body.size}\r\nConnection: close\r\n\r\n")
        val output = socket.getOutputStream()
        output.write(head.toString().toByteArray(Charsets.ISO_8859_1))
        output.write(reply.body)
        output.flush()
    }

    /**
     * This is a blocking call: the whole body is read into memory and the response is closed by
     * use. The origin's Content-Range goes back with it.
     */
    private fun fetch(url: String, range: String?): Reply {
        val request = Request.Builder().url(url).apply { range?.let { header("Range", it) } }.build()
        return config.okHttpClient.newCall(request).execute().use {
            Reply(it.code, it.header("Content-Type"), it.body?.bytes() ?: ByteArray(0), it.header("Content-Range"))
        }
    }

    class Reply(val code: Int, val type: String?, val body: ByteArray, val range: String? = null)

    private class Entry(val sn: Long, val level: Int, val durationMs: Long)

    /** One stream: its origin, the segments its playlists name, and its P2P client while P2P is on. */
    inner class Channel(val streamUrl: String, channelId: String, private val origin: String) {
        private val type = if (URL(streamUrl).path.endsWith(".mpd")) StreamingType.DASH else StreamingType.HLS
        private val hash = if (type == StreamingType.DASH) {
            CommonUtils.buildDashChannelId(channelId, config.signalConfig.main, "", channelId, "")
        } else {
            CommonUtils.buildHlsChannelId(channelId, config.signalConfig.main, "", channelId, "")
        }
        private val levels = HashMap<String, Int>()
        /**
         * Keyed by absolute segment URL in insertion order. When a put makes the size exceed
         * SEGMENT_LIMIT the oldest entry is dropped, so a long live stream keeps only its latest
         * 500 segments.
         */
        private val segments = Collections.synchronizedMap(object : LinkedHashMap<String, Entry>() {
            override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Entry>?) = size > SEGMENT_LIMIT
        })
        /**
         * Updated by each media playlist, but handed to TrackerClient only when the client is
         * created, so an existing client keeps the value it started with.
         */
        private var live = true

        @Volatile
        var tracker: TrackerClient? = null

        /** The channel's P2P client, created and announced on first use. */
        @Synchronized
        fun client(): TrackerClient = tracker ?: TrackerClient(streamKey, hash, config, listener, "0", type, false, live)
            .also { tracker = it; it.requestChannel() }

        /** The client while P2P is on; none when it is off or cannot start (segments then come from the origin). */
        private fun clientOrNull() = if (TrackerClient.enabled) runCatching { client() }.getOrNull() else null

        @Synchronized
        fun stop() {
            tracker?.stop()
            tracker = null
        }

        fun releaseMemory() {
            tracker?.scheduler?.segmentCache?.memoryCache?.trimToSize(-1)
        }

        fun answer(target: String, range: String?): Reply {
            // The _ProxyOrigin_ parameter is taken out and decoded as the upstream base, while the
            // other parameters keep their order. For example, "/v/a.ts?t=1&_ProxyOrigin_=" plus an
            // encoded origin O gives O + "/v/a.ts?t=1". Without the parameter, the channel's own
            // origin is used.
            val path = target.substringBefore('?')
            val params = target.substringAfter('?', "").split('&').filter { it.isNotEmpty() }
            val originParam = params.firstOrNull { it.startsWith("$ORIGIN=") }
            val rest = (params - originParam).joinToString("&")
            val url = (originParam?.let { URLDecoder.decode(it.substringAfter('='), "UTF-8") } ?: origin) +
                path + (if (rest.isEmpty()) "" else "?$rest")
            // Routing is by path suffix only. A .m3u8 is fetched and rewritten, a .mpd passes
            // through unchanged but starts the P2P client, and anything else is handled as a
            // segment.
            return when {
                path.endsWith(".m3u8") -> playlist(url)
                path.endsWith(".mpd") -> fetch(url, range).also { clientOrNull() }
                else -> segment(url, range)
            }
        }

        private fun playlist(url: String): Reply {
            val reply = fetch(url, null)
            if (reply.code != 200) return reply
            val text = String(reply.body)
            // A master playlist only records each variant's absolute URL, with its 0-based order
            // as the level. Any other playlist fills the segment map and starts the client.
            if (text.contains("#EXT-X-STREAM-INF")) {
                var level = 0
                synchronized(levels) { uris(text).forEach { levels[URL(URL(url), it).toString()] = level++ } }
            } else {
                mapSegments(url, text)
                clientOrNull()
            }
            return Reply(200, reply.type, PlaylistRewriter.rewritePlaylist(reply.body, null))
        }

        private fun uris(text: String) = text.lines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }

        /** Each segment line gets the sn counted from EXT-X-MEDIA-SEQUENCE and the variant's level. */
        private fun mapSegments(url: String, text: String) {
            val level = synchronized(levels) { levels[url] } ?: 0
            TrackerClient.level = level
            live = !text.contains("#EXT-X-ENDLIST")
            // Numbering starts at EXT-X-MEDIA-SEQUENCE, or at 0 without it: sequence 120 with
            // three segment lines gives sn 120, 121 and 122.
            var sn = Regex("#EXT-X-MEDIA-SEQUENCE:\\s*(\\d+)").find(text)?.groupValues?.get(1)?.toLong() ?: 0L
            var duration = 0.0
            for (line in text.lines().map { it.trim() }) {
                if (line.startsWith("#EXTINF:")) {
                    // "#EXTINF:6.006," gives 6.006, stored as durationMs 6006, and an unparsable
                    // value gives 0. It is not reset, so a URI line without its own EXTINF reuses
                    // the previous duration.
                    duration = line.substring(8).substringBefore(',').toDoubleOrNull() ?: 0.0
                } else if (line.isNotEmpty() && !line.startsWith("#")) {
                    segments[URL(URL(url), line).toString()] = Entry(sn++, level, (duration * 1000).toLong())
                }
            }
        }

        private fun segment(url: String, range: String?): Reply {
            val entry = segments[url]
            val client = clientOrNull()
            // Goes straight to the origin when P2P is off or the client cannot start, and for an
            // HLS URL missing from the map, such as one already evicted. DASH segments never have
            // an entry and still go to the scheduler.
            if (client == null || (entry == null && type == StreamingType.HLS)) return fetch(url, range)
            val request: SegmentBase = if (entry != null) {
                HlsSegment(entry.sn, StrictHlsSegmentIdGenerator().onSegmentId(entry.level.toString(), entry.sn, url, null), entry.level, url)
            } else {
                // The player's Range becomes both the segment's range (empty when absent) and a
                // request header.
                DashSegment(0, url, range ?: "", config).apply { range?.let { headers = mutableMapOf("Range" to it) } }
            }
            val segment = client.scheduler.pickNextSegment(request) ?: return fetch(url, range)
            if (segment.statusCode >= 400) return Reply(segment.statusCode, null, ByteArray(0))
            val body = segment.buffer ?: segment.stream.use { it.readBytes() }
            // The player now holds this segment's duration more.
            if (entry != null) {
                BufferedPredictor.getLocal().apply {
                    // A negative bufferedTime counts as 0. For example, bufferedTime 4000 plus a
                    // 6000 ms segment gives 10000, timed from now.
                    bufferedDuration = maxOf(0L, bufferedTime) + entry.durationMs
                    startTime = System.currentTimeMillis()
                }
            }
            val fallbackType = if (entry == null) DashSegment.defaultContentType else HlsSegment.defaultContentType
            return Reply(200, segment.contentType?.ifEmpty { null } ?: fallbackType, body)
        }
    }

    companion object {
        private const val ORIGIN = "_ProxyOrigin_"
        private const val SEGMENT_LIMIT = 500

        /** The accept loop, run on the proxy's own thread: each request is served on a worker. */
        @JvmStatic
        fun acceptLoop(proxy: AbsProxy) {
            while (true) {
                val socket = try { proxy.server.accept() } catch (e: IOException) { return }
                proxy.workers.execute { proxy.serve(socket) }
            }
        }
    }
}
