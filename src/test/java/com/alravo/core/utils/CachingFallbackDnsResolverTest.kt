/*
 * Exercises CachingFallbackDnsResolver against a local HTTP server that answers DNS-over-HTTPS
 * queries from zone, as JSON on /resolve and as DNS wire messages on /dns-query, and also serves a
 * one-line playlist on /live/index.m3u8. startDoh runs before each test and points the GOOGLE
 * provider's endpoints at this server through system properties. Each DoH handler appends "json
 * name" or "wire name" to queries, so a test can assert exactly which lookups reached the provider
 * and how often. The tests make the primary Dns answer loopback or fail, so any real address can
 * only have come over DoH.
 */
package com.alravo.core.utils

import com.sun.net.httpserver.HttpServer
import okhttp3.Dns
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.UnknownHostException
import java.nio.ByteBuffer

/** A local DoH replacement answers from zone, in JSON and in DNS wire format. */
class CachingFallbackDnsResolverTest {
    /**
     * Only these names resolve over DoH; any other name gets a reply with no answer, which the
     * last test relies on with nowhere.test.
     */
    private val zone = mapOf("cdn.test" to "203.0.113.7", "origin.test" to "127.0.0.1")
    /**
     * Handlers run on server threads, so additions lock on the list itself; tests read it only
     * after their lookups have returned.
     */
    private val queries = mutableListOf<String>()
    private lateinit var server: HttpServer

    @Before
    fun startDoh() {
        // Port 0 lets the OS pick a free port, read back later from server.address.port; a backlog
        // of 0 means the system default.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/resolve") { exchange ->
            val params = exchange.requestURI.rawQuery.split("&").associate {
                // Splits the raw query on & and =, URL-decoding only the values; getValue below
                // throws if no name parameter was sent.
                it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
            }
            val name = params.getValue("name")
            synchronized(queries) { queries += "json $name" }
            val answer = zone[name]?.let { ""","Answer":[{"name":"$name.","type":1,"TTL":120,"data":"$it"}]""" } ?: ""
            val reply = """{"Status":${if (answer.isEmpty()) 3 else 0}$answer}""".toByteArray()
            exchange.sendResponseHeaders(200, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        server.createContext("/dns-query") { exchange ->
            val query = ByteBuffer.wrap(exchange.requestBody.readBytes())
            val labels = mutableListOf<String>()
            // Skips the fixed 12-byte DNS header; the question name follows as length-prefixed
            // labels ending in a zero byte.
            query.position(12)
            while (true) {
                val length = query.get().toInt()
                if (length == 0) break
                labels += String(ByteArray(length).also { query.get(it) })
            }
            // After the name come 2 bytes of type and 2 of class, so questionEnd is the end of the
            // question section, which the reply echoes back.
            val questionEnd = query.position() + 4
            val name = labels.joinToString(".")
            synchronized(queries) { queries += "wire $name" }
            val address = zone[name]
            val out = ByteArrayOutputStream()
            DataOutputStream(out).apply {
                // Header of the reply: the query's own ID, a fixed flags word, one question, one
                // answer or none, and no authority or additional records.
                writeShort(query.getShort(0).toInt())
                writeShort(0x8180)
                writeShort(1)
                writeShort(if (address == null) 0 else 1)
                writeShort(0)
                writeShort(0)
                // Copies the question section unchanged from offset 12 up to questionEnd.
                write(query.array(), 12, questionEnd - 12)
                if (address != null) {
                    // The answer's name is a compression pointer to offset 12, where the question
                    // name starts; then type A, class IN, TTL 120 and a 4-byte IPv4 address.
                    writeShort(0xC00C)
                    writeShort(1)
                    writeShort(1)
                    writeInt(120)
                    writeShort(4)
                    write(InetAddress.getByName(address).address)
                }
            }
            val reply = out.toByteArray()
            exchange.sendResponseHeaders(200, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        server.createContext("/live/index.m3u8") { exchange ->
            val reply = "#EXTM3U\n".toByteArray()
            exchange.sendResponseHeaders(200, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        server.start()
        val base = "http://127.0.0.1:${server.address.port}"
        // Set only after start, because the URLs need the chosen port; they must be in place
        // before a resolver is built.
        System.setProperty("p2p.doh.GOOGLE.json", "$base/resolve")
        System.setProperty("p2p.doh.GOOGLE.wire", "$base/dns-query")
    }

    @After
    fun stopDoh() {
        // Stops at once and clears the properties so no later code resolves against a stopped
        // server.
        server.stop(0)
        System.clearProperty("p2p.doh.GOOGLE.json")
        System.clearProperty("p2p.doh.GOOGLE.wire")
    }

    /** The primary DNS answers loopback for every name, which the resolver filters out. */
    private fun resolver(format: DohFormat, fallbackEnabled: Boolean) = CachingFallbackDnsResolver(
        DnsConfig(object : Dns {
            override fun lookup(hostname: String) = listOf(InetAddress.getByName("127.0.0.1"))
        }, 300, fallbackEnabled, format, listOf(`CachingFallbackDns$DoHProvider`.GOOGLE), 5, emptyList())
    )

    @Test
    fun aFilteredPrimaryAnswerIsReplacedByTheDohAnswerAndCached() {
        // Two lookups but a single recorded query: the second answer came from the cache.
        val resolver = resolver(DohFormat.JSON, false)
        assertEquals(listOf(InetAddress.getByName("203.0.113.7")), resolver.lookup("cdn.test"))
        assertEquals(listOf(InetAddress.getByName("203.0.113.7")), resolver.lookup("cdn.test"))
        assertEquals(listOf("json cdn.test"), queries)
    }

    @Test
    fun theSharedClientReachesANameOnlyTheDohProviderKnows() {
        // Fails for every name, so the request can only succeed if the shared client falls back to
        // DoH.
        val unknownToSystem = object : Dns {
            override fun lookup(hostname: String): List<InetAddress> = throw UnknownHostException(hostname)
        }
        val config = DnsConfig(unknownToSystem, 300, true, DohFormat.JSON,
            listOf(`CachingFallbackDns$DoHProvider`.GOOGLE), 5, emptyList())
        val request = Request.Builder().url("http://origin.test:${server.address.port}/live/index.m3u8").build()
        HttpClientProvider(config).client.newCall(request).execute().use { response ->
            assertEquals("#EXTM3U\n", response.body!!.string())
        }
        assertEquals(listOf("json origin.test"), queries)
    }

    @Test
    fun wireFormatAnswersAreParsed() {
        // Same answer as the JSON path, this time parsed from the wire reply.
        assertEquals(listOf(InetAddress.getByName("203.0.113.7")), resolver(DohFormat.WIRE, false).lookup("cdn.test"))
        assertEquals(listOf("wire cdn.test"), queries)
    }

    @Test
    fun anUnknownNameFailsUnlessTheFilteredAnswerMayBeUsed() {
        // With fallbackEnabled true the filtered loopback answer is returned for a name DoH cannot
        // resolve; with false the lookup throws UnknownHostException.
        assertEquals(listOf(InetAddress.getByName("127.0.0.1")), resolver(DohFormat.JSON, true).lookup("nowhere.test"))
        try {
            resolver(DohFormat.JSON, false).lookup("nowhere.test")
            throw AssertionError("resolved")
        } catch (expected: UnknownHostException) {
        }
        // Exactly one query across both resolvers, so only one of the two lookups reached the DoH
        // server.
        assertEquals(listOf("json nowhere.test"), queries)
    }
}
