/*
 * Decodes a compact offer and checks that the full SDP puts a=group:BUNDLE 0 in the session
 * section, before the first data-channel m= line.
 */
package com.alravo.core.utils.decompact

import org.junit.Assert.assertTrue
import org.junit.Test

class SdpDecoderTest {
    @Test
    fun aCompactOfferKeepsItsBundleGroupInTheSessionHeader() {
        val lines = SdpDecoder.decodeSessionDescription("OMP 9 U D~AUfrag~APpassword")!!.get("sdp").asString.split("\r\n")
        val firstMedia = lines.indexOfFirst { it.startsWith("m=application 9 UDP/DTLS/SCTP webrtc-datachannel") }
        // indexOf gives -1 for a missing line, which is outside the range and fails.
        assertTrue(lines.toString(), lines.indexOf("a=group:BUNDLE 0") in 0 until firstMedia)
    }
}
