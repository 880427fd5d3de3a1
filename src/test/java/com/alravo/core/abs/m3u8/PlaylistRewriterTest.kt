/*
 * Checks PlaylistRewriter.rewritePlaylist on raw playlist bytes. Absolute segment URLs become
 * paths routed through the proxy, and the start offset is rewritten. A playlist with only relative
 * URLs comes back untouched.
 */
package com.alravo.core.abs.m3u8

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class PlaylistRewriterTest {
    private val playlist = """
        #EXTM3U
        #EXT-X-TARGETDURATION:6
        #EXT-X-MEDIA-SEQUENCE:40
        #EXT-X-START:TIME-OFFSET=-30
        #EXTINF:6.0,
        http://127.0.0.1:8080/live/seg40.ts?token=abc
        #EXTINF:6.0,
        https://cdn.example/live/seg41.ts
    """.trimIndent()

    @Test
    fun absoluteSegmentUrlsGoThroughTheProxyAndTheStartOffsetIsSet() {
        // Each absolute URL keeps its path and query and gains _ProxyOrigin_, which holds the
        // URL-encoded scheme, host and port. The parameter is joined with & when a query already
        // exists and with ? otherwise, and TIME-OFFSET=-30 becomes -12.0.
        val rewritten = String(PlaylistRewriter.rewritePlaylist(playlist.toByteArray(), -12.0))
        assertEquals(
            """
            #EXTM3U
            #EXT-X-TARGETDURATION:6
            #EXT-X-MEDIA-SEQUENCE:40
            #EXT-X-START:TIME-OFFSET=-12.0
            #EXTINF:6.0,
            /live/seg40.ts?token=abc&_ProxyOrigin_=http%3A%2F%2F127.0.0.1%3A8080
            #EXTINF:6.0,
            /live/seg41.ts?_ProxyOrigin_=https%3A%2F%2Fcdn.example
            """.trimIndent() + "\n",
            rewritten
        )
    }

    @Test
    fun aPlaylistWithRelativeUrlsIsLeftAsItIs() {
        val relative = "#EXTM3U\n#EXTINF:6.0,\nseg1.ts\n".toByteArray()
        assertSame(relative, PlaylistRewriter.rewritePlaylist(relative, null))
    }
}
