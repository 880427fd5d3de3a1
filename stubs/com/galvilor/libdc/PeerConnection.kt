// Stands in for libdatachannel's rtc::PeerConnection as the SDK's binding offers it (not served):
// it negotiates on its own like libdatachannel (a data channel makes the offer, a remote offer makes
// the answer), handing on to dev.onvoid.webrtc:webrtc-java's RTCPeerConnection.
package com.galvilor.libdc

import dev.onvoid.webrtc.CreateSessionDescriptionObserver
import dev.onvoid.webrtc.PeerConnectionObserver
import dev.onvoid.webrtc.RTCAnswerOptions
import dev.onvoid.webrtc.RTCDataChannel
import dev.onvoid.webrtc.RTCDataChannelInit
import dev.onvoid.webrtc.RTCIceCandidate
import dev.onvoid.webrtc.RTCOfferOptions
import dev.onvoid.webrtc.RTCPeerConnectionState
import dev.onvoid.webrtc.RTCSdpType
import dev.onvoid.webrtc.RTCSessionDescription
import dev.onvoid.webrtc.RTCSignalingState
import dev.onvoid.webrtc.SetSessionDescriptionObserver
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

class PeerConnection private constructor(config: Configuration) : PeerConnectionObserver {
    @Volatile private var localDescriptionCallback: ((String) -> Unit)? = null
    @Volatile private var localCandidateCallback: ((String, String) -> Unit)? = null
    @Volatile private var stateCallback: ((IceState) -> Unit)? = null
    @Volatile private var dataChannelCallback: ((DataChannel?) -> Unit)? = null
    private val pc = LibDC.factory.createPeerConnection(config.toRtc(), this)

    companion object {
        @JvmStatic
        fun create(config: Configuration) = PeerConnection(config)
    }

    fun onLocalDescription(callback: (String) -> Unit) { localDescriptionCallback = callback }
    fun onLocalCandidate(callback: (String, String) -> Unit) { localCandidateCallback = callback }
    fun onStateChange(callback: (IceState) -> Unit) { stateCallback = callback }
    fun onDataChannel(callback: (DataChannel?) -> Unit) { dataChannelCallback = callback }

    /** Opens an ordered, reliable channel and starts the offer. */
    fun createDataChannel(label: String, init: DataChannelInit?): DataChannel {
        // Only the protocol is taken from init, so the channel is always ordered and fully
        // reliable. libdatachannel's DataChannelInit also carries reliability, negotiated and id
        // settings, which it applies to the channel.
        val rtcInit = RTCDataChannelInit().apply { ordered = true; protocol = init?.protocol ?: "" }
        val dc = DataChannel(pc.createDataChannel(label, rtcInit))
        pc.createOffer(RTCOfferOptions(), describe())
        return dc
    }

    /** The type follows the state: an answer to our offer, else a remote offer, which we answer. */
    fun setRemoteDescription(sdp: String) {
        val answer = pc.signalingState == RTCSignalingState.HAVE_LOCAL_OFFER
        val done = CompletableFuture<Unit>()
        val type = if (answer) RTCSdpType.ANSWER else RTCSdpType.OFFER
        pc.setRemoteDescription(RTCSessionDescription(type, sdp), settled(done))
        done.get(10, TimeUnit.SECONDS)
        if (!answer) pc.createAnswer(RTCAnswerOptions(), describe())
    }

    fun addRemoteCandidate(candidate: String, mid: String) {
        pc.addIceCandidate(RTCIceCandidate(mid, 0, candidate.removePrefix("a=")))
    }

    fun signalingState() = SignalingState.valueOf(pc.signalingState.name.replace("_", ""))
    fun gatheringState(): Any = pc.iceGatheringState
    fun state() = IceState.valueOf(pc.connectionState.name)
    private val closed = java.util.concurrent.atomic.AtomicBoolean()

    fun close() {
        if (closed.compareAndSet(false, true)) pc.close()
    }

    private fun describe() = object : CreateSessionDescriptionObserver {
        override fun onSuccess(description: RTCSessionDescription) {
            val done = CompletableFuture<Unit>()
            done.thenRun { localDescriptionCallback?.invoke(description.sdp) }
            pc.setLocalDescription(description, settled(done))
        }

        override fun onFailure(error: String) = System.err.println("libdc: $error")
    }

    private fun settled(done: CompletableFuture<Unit>) = object : SetSessionDescriptionObserver {
        override fun onSuccess() { done.complete(Unit) }
        override fun onFailure(error: String) { done.completeExceptionally(IllegalStateException(error)) }
    }

    override fun onIceCandidate(candidate: RTCIceCandidate) {
        localCandidateCallback?.invoke(candidate.sdp, candidate.sdpMid)
    }

    override fun onConnectionChange(state: RTCPeerConnectionState) {
        stateCallback?.invoke(IceState.valueOf(state.name))
    }

    override fun onDataChannel(channel: RTCDataChannel) {
        dataChannelCallback?.invoke(DataChannel(channel))
    }
}

fun PeerConnection.createDataChannel(label: String): DataChannel = createDataChannel(label, null)
