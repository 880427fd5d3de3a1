// Stands in for libdatachannel's rtc::DataChannel as the SDK's binding offers it (not served),
// handing on to dev.onvoid.webrtc:webrtc-java's RTCDataChannel; bufferedAmountLow is worked out
// from its buffered-amount changes.
package com.galvilor.libdc

import dev.onvoid.webrtc.RTCDataChannel
import dev.onvoid.webrtc.RTCDataChannelBuffer
import dev.onvoid.webrtc.RTCDataChannelObserver
import dev.onvoid.webrtc.RTCDataChannelState
import java.nio.ByteBuffer

class DataChannel internal constructor(private val dc: RTCDataChannel) : RTCDataChannelObserver {
    @Volatile private var threshold = 0L
    @Volatile private var messageCallback: DcMessageCallback? = null
    @Volatile private var lowCallback: (() -> Unit)? = null
    @Volatile private var openCallback: (() -> Unit)? = null
    @Volatile private var closedCallback: (() -> Unit)? = null
    private var opened = false

    init {
        dc.registerObserver(this)
    }

    fun setBufferedAmountLowThreshold(amount: Int) { threshold = amount.toLong() }
    fun bufferedAmount() = dc.bufferedAmount.toInt()
    fun onBufferedAmountLow(callback: () -> Unit) { lowCallback = callback }
    fun onMessage(callback: DcMessageCallback) { messageCallback = callback }
    fun onClosed(callback: () -> Unit) { closedCallback = callback }
    /**
     * The callback is dropped and never called in this stub, whereas libdatachannel's channel
     * reports its errors through onError.
     */
    fun onError(callback: (String) -> Unit) {}

    /** A channel handed over already open (the answering side) reports its open at once. */
    fun onOpen(callback: () -> Unit) {
        openCallback = callback
        onStateChange()
    }

    fun isOpen() = dc.state == RTCDataChannelState.OPEN
    fun sendText(text: String) = dc.send(RTCDataChannelBuffer(ByteBuffer.wrap(text.toByteArray()), false))
    fun sendBinary(data: ByteArray) = dc.send(RTCDataChannelBuffer(ByteBuffer.wrap(data), true))
    private val closed = java.util.concurrent.atomic.AtomicBoolean()

    fun close() {
        if (closed.compareAndSet(false, true)) dc.close()
    }

    override fun onBufferedAmountChange(previous: Long) {
        if (previous > threshold && dc.bufferedAmount <= threshold) lowCallback?.invoke()
    }

    override fun onStateChange() {
        when (dc.state) {
            RTCDataChannelState.OPEN -> synchronized(this) {
                if (opened || openCallback == null) return
                opened = true
            }.also { openCallback?.invoke() }
            RTCDataChannelState.CLOSED -> closedCallback?.invoke()
            else -> {}
        }
    }

    override fun onMessage(buffer: RTCDataChannelBuffer) {
        val bytes = ByteArray(buffer.data.remaining())
        buffer.data.get(bytes)
        if (buffer.binary) messageCallback?.onBinary(bytes) else messageCallback?.onText(String(bytes))
    }
}
