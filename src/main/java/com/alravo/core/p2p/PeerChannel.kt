/*
 * Wraps one libdc peer connection and a single data channel, turning local descriptions and ICE
 * candidates into JSON signal objects and passing channel and ICE events on to a listener. The
 * constructor builds the ICE configuration, and for an initiator it queues connection creation on
 * the single-thread executor. Other setup and teardown also go through execute, so they run in the
 * order they are submitted. Signals produced while no listener is set wait in pendingSignals until
 * the channel opens, when the queue is cleared. dispose marks the channel destroyed at once, and
 * it closes the channel and connection later on the executor.
 */
package com.alravo.core.p2p

import com.galvilor.libdc.Configuration
import com.galvilor.libdc.DataChannel
import com.galvilor.libdc.IceServer
import com.galvilor.libdc.IceServerRelayType
import com.galvilor.libdc.IceServerType
import com.galvilor.libdc.IceState
import com.galvilor.libdc.LibDC
import com.galvilor.libdc.PeerConnection
import com.galvilor.libdc.createDataChannel
import com.alravo.core.logger.LogConfig
import com.alravo.core.logger.Logger
import com.alravo.core.utils.JsonFields
import com.alravo.core.utils.JsonUtils
import java.io.PrintWriter
import java.io.StringWriter
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import com.google.gson.JsonObject

class PeerChannel(@JvmField val tag: String, initiator: Boolean, listener: AbstractDataChannelPeer?, iceServers: ArrayList<IceServerConfig>) {

    /**
     * Set by the executor task started in init, so it stays null until that task has run.
     */
    @Volatile
    @JvmField var peerConnection: PeerConnection? = null

    @Volatile
    @JvmField var dataChannel: DataChannel? = null

    /**
     * Becomes true when the channel opens or ICE reports CONNECTED. While it is true, local
     * candidates are dropped instead of being signalled.
     */
    @Volatile
    @JvmField var connected = false

    /**
     * Set on the executor thread just before closing. After that, sendSdp, onLocalCandidate,
     * onIceStateChange and execute all do nothing.
     */
    @Volatile
    @JvmField var disposed = false

    /**
     * Set on the calling thread as soon as dispose is called. It suppresses close and fail
     * notifications that arrive while teardown is still pending.
     */
    @Volatile
    @JvmField var destroyed = false

    // Invoked once the data channel buffer has drained below the threshold
    @JvmField var bufferedAmountLowCallback: ((Boolean) -> Unit)? = null

    @JvmField var listener: AbstractDataChannelPeer? = listener

    @JvmField val observers = CopyOnWriteArrayList<IceCandidate>()

    /** Set once a remote offer, or a remote answer, has been taken. */
    @Volatile @JvmField var hasLocalDescription = false
    @Volatile @JvmField var hasRemoteDescription = false

    @JvmField val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Holds signals produced while listener is null. onChannelOpen clears it.
     */
    @JvmField val pendingSignals = ConcurrentLinkedQueue<JsonObject>()

    private val configuration: Configuration

    init {
        val iceServerList = ArrayList<IceServer>()
        iceServers.forEach { srv ->
            when {
                // A url entry wins over a hostname entry, and an entry with neither is skipped.
                // The hostname path uses !! on port, username and password, so if any of them is
                // missing the constructor throws NullPointerException.
                srv.url != null -> iceServerList.add(LibDC.rtcIceServer(srv.url!!))
                srv.hostname != null -> iceServerList.add(
                    IceServer(
                        null,
                        srv.hostname!!,
                        srv.port!!,
                        IceServerType.TURN,
                        srv.username!!,
                        srv.password!!,
                        IceServerRelayType.TURNUDP
                    )
                )
            }
        }
        configuration = LibDC.rtcConfiguration(iceServerList)
        if (initiator) {
            execute { peerConnection = createConnection(true, null) }
        }
    }

    /**
     * Returns null if creating the connection, setting the remote description, or creating the
     * data channel fails. The description handler is registered before the remote description is
     * set, so a local description produced in response reaches sendSdp.
     */
    fun createConnection(initiator: Boolean, signal: String?): PeerConnection? {
        val pc = try {
            PeerConnection.create(configuration)
        } catch (e: RuntimeException) {
            val writer = StringWriter()
            e.printStackTrace(PrintWriter(writer))
            Logger.error(writer.toString())
            null
        }
        if (pc == null) {
            Logger.error("$tag peerConnection == null")
            return null
        }
        pc.onLocalDescription { desc ->
            sendSdp(initiator, desc)
        }
        bindConnection(pc)

        // A non-initiator called with a null signal takes neither branch. It gets a connection
        // with no remote description and no onDataChannel handler.
        if (!initiator && signal != null) {
            try {
                pc.setRemoteDescription(signal)
            } catch (e: Exception) {
                Logger.error(e.stackTraceToString())
                Logger.error(signal)
                // The connection is closed here because the caller gets null and has no reference
                // left to close.
                pc.close()
                return null
            }
            pc.onDataChannel { dc -> onRemoteDataChannel(dc) }
        } else if (initiator) {
            val dc = try {
                pc.createDataChannel(tag)
            } catch (e: Exception) {
                Logger.error(e.stackTraceToString())
                Logger.error(signal)
                null
            }
            if (dc == null) {
                Logger.error("$tag datachannel == null")
                return null
            }
            dataChannel = dc
            bindDataChannel(dc)
        }
        return pc
    }

    /**
     * The listener is cleared and destroyed is set right away, but the actual close is queued
     * behind any pending tasks. If dispose is called a second time, its task is dropped, because
     * disposed is set or the executor is shut down.
     */
    fun dispose() {
        if (LogConfig.isDebugEnabled()) {
            Logger.debug("dispose simplechannel $tag")
        }
        this.listener = null
        connected = false
        destroyed = true
        execute {
            disposed = true
            dataChannel?.close()
            peerConnection?.close()
            executor.shutdown()
        }
    }

    private fun sendSdp(initiator: Boolean, sdp: String) {
        // For an initiator the message is {"type":"offer","sdp":sdp}. Otherwise "answer" is used
        // as the type.
        val type = if (initiator) "offer" else "answer"
        if (disposed) {
            return
        }
        val map = LinkedHashMap<String, Any>()
        map["type"] = type
        map["sdp"] = sdp
        val json = JsonFields.toJson(map)
        // If the JSON round trip fails, an empty JsonObject is sent instead.
        val message = json?.let { JsonUtils.fromJson(it, JsonObject::class.java) as JsonObject? } ?: JsonObject()
        // The listener is read once, so the null check and the call use the same reference even if
        // dispose clears the field in between.
        val current = listener
        if (current != null) {
            current.onSignal(message)
            return
        }
        pendingSignals.add(message)
    }

    private fun onRemoteDataChannel(dc: DataChannel?) {
        if (dc == null) {
            return
        }
        dataChannel = dc
        bindDataChannel(dc)
    }

    private fun bindDataChannel(dc: DataChannel) {
        // This 65536-byte threshold matches the limit checked in onBufferedAmountLow.
        dc.setBufferedAmountLowThreshold(65536)
        dc.onMessage(DcMessageListener(this))
        dc.onBufferedAmountLow { onBufferedAmountLow() }
        dc.onOpen { onChannelOpen() }
        dc.onClosed { onChannelClosed() }
        dc.onError { error -> onChannelError(error) }
    }

    private fun bindConnection(pc: PeerConnection) {
        pc.onStateChange { state -> onIceStateChange(state) }
        pc.onLocalCandidate { candidate, mid -> onLocalCandidate(candidate, mid) }
    }

    private fun onChannelOpen() {
        connected = true
        pendingSignals.clear()
        listener?.peerChannelDidOpen()
    }

    private fun onChannelClosed() {
        Logger.info("DataChannel closed $tag")
        // After dispose, a close is logged but not reported to the listener.
        if (!destroyed) {
            connected = false
            listener?.peerChannelDidClose()
        }
    }

    private fun onChannelError(error: String) {
        Logger.error("datachannel error $tag $error")
    }

    /**
     * The callback fires at most once per registration, because it is cleared before it is
     * invoked. If more than 65536 bytes are still buffered, it is kept for a later event. A
     * missing channel counts as 0 buffered bytes.
     */
    private fun onBufferedAmountLow() {
        if (bufferedAmountLowCallback != null) {
            val buffered = dataChannel?.bufferedAmount() ?: 0
            if (buffered <= 65536) {
                val callback = bufferedAmountLowCallback
                bufferedAmountLowCallback = null
                callback?.invoke(true)
            }
        }
    }

    private fun onLocalCandidate(candidate: String, mid: String) {
        if (disposed) {
            return
        }
        if (connected) {
            if (LogConfig.isDebugEnabled()) {
                Logger.debug("$tag already connected")
            }
            return
        }
        val candidateMap = LinkedHashMap<String, Any>()
        val map = LinkedHashMap<String, Any>()
        // The message has the form
        // {"candidate":{"sdpMLineIndex":0,"sdpMid":mid,"candidate":candidate},"type":"candidate"}.
        // The line index is always 0, whatever the mid.
        candidateMap["sdpMLineIndex"] = 0
        candidateMap["sdpMid"] = mid
        candidateMap["candidate"] = candidate
        map["candidate"] = candidateMap
        map["type"] = "candidate"
        val json = JsonFields.toJson(map)
        val message = json?.let { JsonUtils.fromJson(it, JsonObject::class.java) as JsonObject? } ?: JsonObject()
        val current = listener
        if (current != null) {
            current.onSignal(message)
            return
        }
        pendingSignals.add(message)
    }

    private fun onIceStateChange(state: IceState) {
        if (disposed) {
            return
        }
        when (state) {
            IceState.CONNECTED -> connected = true
            IceState.CLOSED -> {
                if (LogConfig.isDebugEnabled()) {
                    Logger.debug("$tag CLOSED")
                }
                if (!destroyed) {
                    connected = false
                    listener?.peerChannelDidClose()
                }
            }
            // DISCONNECTED notifies the listener even when destroyed, whereas CLOSED and FAILED
            // notify only before dispose. Any other state is ignored.
            IceState.DISCONNECTED -> {
                connected = false
                listener?.peerChannelDidDisconnect()
            }
            IceState.FAILED -> {
                connected = false
                if (!destroyed) {
                    listener?.peerChannelDidFail()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Tasks are silently skipped once disposed is set or the executor is shut down. A rejection
     * that races with shutdown is logged instead of thrown.
     */
    fun execute(task: () -> Any?) {
        if (!disposed && !executor.isShutdown) {
            try {
                executor.execute { task() }
            } catch (e: Exception) {
                Logger.error(e.stackTraceToString())
            }
        }
    }
}
