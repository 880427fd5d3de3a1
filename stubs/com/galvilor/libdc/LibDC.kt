// Stands in for the SDK's libdatachannel JNI binding (com.galvilor.libdc, not served): the calls
// PeerChannel makes, handed on to dev.onvoid.webrtc:webrtc-java (Google libwebrtc).
package com.galvilor.libdc

import dev.onvoid.webrtc.PeerConnectionFactory
import dev.onvoid.webrtc.RTCConfiguration
import dev.onvoid.webrtc.RTCIceServer
import dev.onvoid.webrtc.media.audio.HeadlessAudioDeviceModule

enum class IceServerType { STUN, TURN }

enum class IceServerRelayType { TURNUDP, TURNTCP, TURNTLS }

enum class ProxyServerType { HTTP, SOCKS5 }

/** libdatachannel's connection state, named as RTCPeerConnectionState names it. */
enum class IceState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

enum class SignalingState { STABLE, HAVELOCALOFFER, HAVELOCALPRANSWER, HAVEREMOTEOFFER, HAVEREMOTEPRANSWER, CLOSED }

class Reliability

class IceServer(
    val url: String?,
    val hostname: String,
    val port: Short,
    val type: IceServerType,
    val username: String?,
    val password: String?,
    val relayType: IceServerRelayType
) {
    internal fun toRtc() = RTCIceServer().also { srv ->
        val scheme = if (type == IceServerType.STUN) "stun" else "turn"
        srv.urls = listOf(url ?: "$scheme:$hostname:$port")
        srv.username = username
        srv.password = password
    }
}

class Configuration(val iceServers: List<IceServer>) {
    internal fun toRtc() = RTCConfiguration().also { it.iceServers = iceServers.map(IceServer::toRtc) }
}

interface DcMessageCallback {
    fun onText(text: String)
    fun onBinary(data: ByteArray)
}

class LibDC {
    companion object {
        internal val factory by lazy { PeerConnectionFactory(HeadlessAudioDeviceModule()) }

        fun version(): String = "webrtc-java 0.14.0"

        /** Parses "stun:host:port" or "turn:host:port". */
        fun rtcIceServer(url: String): IceServer {
            val parts = url.substringBefore('?').split(':')
            val type = if (parts[0].startsWith("turn")) IceServerType.TURN else IceServerType.STUN
            // When no port is given, every URL gets 3478, and every server gets a UDP relay type,
            // turns: included; a ?transport= option is cut off and ignored. libdatachannel's own
            // URL parsing gives turns: a TLS relay with 5349 as its default port, and reads
            // transport=tcp.
            val port = parts.getOrNull(2)?.toShortOrNull() ?: 3478
            return IceServer(url, parts.getOrElse(1) { "" }, port, type, null, null, IceServerRelayType.TURNUDP)
        }

        fun rtcConfiguration(servers: List<IceServer>) = Configuration(servers)
    }
}
