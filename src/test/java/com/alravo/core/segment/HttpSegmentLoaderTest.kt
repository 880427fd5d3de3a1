/*
 * Exercises HttpSegmentLoader.load against a local HTTP origin. The tests cover whole-body
 * delivery, streamed delivery split into pieces for peers, and failure reporting. Each test
 * registers its waiter before loading, then blocks on the waiter or on the Recorder's futures with
 * a 5 s limit.
 */
package com.alravo.core.segment

import android.app.Application
import com.alravo.core.download.SegmentWaiters
import com.alravo.core.p2p.StreamListener
import com.alravo.core.utils.DnsConfig
import com.alravo.core.utils.HttpClientProvider
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.InputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HttpSegmentLoaderTest {
    /**
     * The body is 150000 bytes following a 0 to 250 pattern, so a byte that is dropped or out of
     * order fails the array comparisons.
     */
    private val body = ByteArray(150000) { (it % 251).toByte() }
    private lateinit var server: HttpServer
    /**
     * Holds one entry per request: its Cache-Control header, or an empty string. Handler threads
     * add to it, so every access is synchronized.
     */
    private val requests = mutableListOf<String>()

    @Before
    fun startOrigin() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            synchronized(requests) { requests += exchange.requestHeaders.getFirst("Cache-Control") ?: "" }
            // Only this path is a segment; every other path gets a plain-text 404, which the
            // failure test relies on.
            val found = exchange.requestURI.path == "/live/seg7.ts"
            val reply = if (found) body else "no such segment".toByteArray()
            exchange.responseHeaders.add("Content-Type", if (found) "video/mp2t" else "text/plain")
            exchange.sendResponseHeaders(if (found) 200 else 404, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        server.start()
        // A fresh HttpClientProvider is installed for each test and cleared in stopOrigin, so the
        // static instance does not carry over between tests.
        HttpClientProvider.instance = HttpClientProvider(DnsConfig())
    }

    @After
    fun stopOrigin() {
        server.stop(0)
        HttpClientProvider.instance = null
    }

    /**
     * segId is seg- plus the path and sn is always 7, so tests tell segments apart by path alone.
     */
    private fun segment(path: String) =
        HlsSegment(7, "seg-$path", 0, "http://127.0.0.1:${server.address.port}$path")

    /** Keeps what the loader reports and, like the schedulers' callbacks, hands the segment to its waiters. */
    private open inner class Recorder(val segment: SegmentBase) : SegmentLoaderCallback {
        val response = CompletableFuture<ByteArray>()
        val failure = CompletableFuture<Int>()
        override fun onFailure(segId: String, statusCode: Int, fatal: Boolean) { failure.complete(statusCode) }
        override fun onHeader(contentType: String, contentLength: Long, contentRangeTotal: Long) {}
        override fun onResponse(data: ByteArray, contentType: String, elapsedMs: Long) {
            segment.buffer = data
            segment.contentType = contentType
            response.complete(data)
            SegmentWaiters.deliverSegment(segment.segId, segment)
        }
        override fun onResponseStream(data: InputStream, contentType: String, contentLength: Long, buffer: SegmentBuffer) {
            throw AssertionError("not streamed")
        }
    }

    @Test
    fun wholeBodyReachesTheWaiter() {
        val segment = segment("/live/seg7.ts")
        val waiter = SegmentWaiters.registerWaiter(segment.segId)
        HttpSegmentLoader.load(segment, mapOf("X-Player" to "1"), Recorder(segment), null, false, null)

        val delivered = waiter.awaitSegment(5000)!!
        assertArrayEquals(body, delivered.buffer)
        assertEquals("video/mp2t", delivered.contentType)
        // Exactly one request reached the origin, and it carried Cache-Control: no-store. X-Player
        // does not show here because only Cache-Control is recorded.
        assertEquals(listOf("no-store"), requests)
    }

    @Test
    fun streamedBodyReachesTheWaiterAtOnceAndPeersGetItsPieces() {
        val segment = segment("/live/seg7.ts")
        val pieces = mutableListOf<Pair<Int, Boolean>>()
        val callback = object : Recorder(segment) {
            override fun onResponseStream(data: InputStream, contentType: String, contentLength: Long, buffer: SegmentBuffer) {
                assertEquals(3, buffer.pieceInfo.attachments)
                buffer.addStreamListener(false, object : StreamListener {
                    override fun getPeerId() = "peer"
                    override fun onInitialBufferArray(buffers: List<ByteBuffer>) {}
                    override fun onData(data: ByteBuffer, last: Boolean) { synchronized(pieces) { pieces += data.remaining() to last } }
                    override fun onAbort(reason: String?, segId: String) {}
                })
                // The waiter gets the live stream at once, before the body is assembled, so its
                // buffer stays null.
                segment.stream = data
                SegmentWaiters.deliverSegment(segment.segId, segment)
            }
        }
        val waiter = SegmentWaiters.registerWaiter(segment.segId)
        HttpSegmentLoader.load(segment, null, callback, null, true, null)

        val delivered = waiter.awaitSegment(5000)!!
        assertNull(delivered.buffer)
        assertArrayEquals(body, delivered.stream.use { it.readBytes() })
        // The loader still assembles the streamed body and passes it to onResponse, which
        // completes response with the same bytes.
        assertArrayEquals(body, callback.response.get(5, TimeUnit.SECONDS))
        // 150000 bytes in 64000-byte pieces need three: 64000, 64000 and a last piece of 22000,
        // which is the only one flagged last.
        assertEquals(listOf(64000 to false, 64000 to false, 22000 to true), pieces)
    }

    @Test
    fun aStreamedBodyThatCannotBeAssembledIsAFailure() {
        val segment = segment("/live/seg7.ts")
        val callback = object : Recorder(segment) {
            override fun onResponseStream(data: InputStream, contentType: String, contentLength: Long, buffer: SegmentBuffer) {
                // When this method drains the stream and onResponse throws, the load must end in
                // onFailure with status 0, not in a delivered segment.
                data.use { it.readBytes() }
            }
            override fun onResponse(data: ByteArray, contentType: String, elapsedMs: Long) = throw IllegalStateException("no player")
        }
        HttpSegmentLoader.load(segment, null, callback, null, true, null)
        assertEquals(0, callback.failure.get(5, TimeUnit.SECONDS))
    }

    @Test
    fun anErrorStatusOrAnUnreachableOriginIsAFailureNotASegment() {
        val callback = Recorder(segment("/live/missing.ts"))
        HttpSegmentLoader.load(callback.segment, null, callback, null, true, null)

        assertEquals(404, callback.failure.get(5, TimeUnit.SECONDS))
        // A 404 completes failure with that status but never completes response.
        assertTrue(!callback.response.isDone)

        // Binding port 0 and then closing the socket leaves a port with nothing listening, so the
        // connection is refused and failure reports 0.
        val closedPort = java.net.ServerSocket(0, 0, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        val unreachable = Recorder(HlsSegment(8, "seg-8", 0, "http://127.0.0.1:$closedPort/live/seg8.ts"))
        HttpSegmentLoader.load(unreachable.segment, null, unreachable, null, true, null)
        assertEquals(0, unreachable.failure.get(5, TimeUnit.SECONDS))
    }
}
