/*
 * Checks the channel ids CommonUtils builds for HLS and DASH and its two query-stripping helpers.
 * Ids are Base64 without line wrapping over URL-encoded text, so decode undoes both layers to
 * compare readable strings.
 */
package com.alravo.core.utils

import android.app.Application
import android.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.URLDecoder

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommonUtilsTest {
    private fun decode(id: String) = URLDecoder.decode(String(Base64.decode(id, Base64.NO_WRAP)), "UTF-8")

    @Test
    fun channelIdsComeFromThePlaylistUrlSignalHostAndSerial() {
        // With a signal URL the id is the playlist URL without scheme, query and extension, then
        // |, the signal host and the serial in brackets.
        val hls = "http://127.0.0.1:8080/live/ch1.m3u8?token=abc"
        assertEquals("127.0.0.1:8080/live/ch1|signal.example[7]",
            decode(CommonUtils.buildHlsChannelId(hls, "wss://signal.example/ws", "7", hls, "ts")))

        val dash = "https://cdn.example/vod/film.mpd"
        // The DASH form is the same with a trailing d.
        assertEquals("cdn.example/vod/film|signal.example[7]d",
            decode(CommonUtils.buildDashChannelId(dash, "ws://signal.example", "7", dash, "ts")))

        // With no signal URL and a different segment URL, the id is the ts prefix, a dash and that
        // URL, and the brackets hold only the serial.
        assertEquals("ts-http://other/seg.ts|[1]",
            decode(CommonUtils.buildHlsChannelId(hls, null, "1", "http://other/seg.ts", "ts")))
    }

    @Test
    fun queriesAreStripped() {
        // stripQuery cuts at the first ?, and toUrlWithoutQuery also drops the port.
        assertEquals("http://h/a.m3u8", CommonUtils.stripQuery("http://h/a.m3u8?x=1?y"))
        assertEquals("http://h/a.m3u8", CommonUtils.toUrlWithoutQuery("http://h:81/a.m3u8?x=1"))
    }
}
