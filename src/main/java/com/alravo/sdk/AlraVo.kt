/*
 * A single process-wide instance owns one AbsProxy. start builds it once, and later calls return
 * the same instance while ignoring their arguments. Turning P2P on or off sets the static
 * TrackerClient.enabled flag and at once starts or stops the current channel's client, so the flag
 * also governs channels created later.
 */
package com.alravo.sdk

import android.content.Context
import com.alravo.core.p2p.P2pConfig
import com.alravo.core.p2p.P2pStatisticsListener
import com.alravo.core.p2p.PlayerInteractor
import com.alravo.core.tracking.TrackerClient
import com.alravo.core.utils.DnsConfig
import com.alravo.core.utils.HttpClientProvider
import okhttp3.OkHttpClient

/**
 * The P2P SDK's facade: started once by the app's P2P manager, it runs the local proxy that the
 * player reads streams through, and turns sharing on and off.
 */
class AlraVo private constructor(val proxy: AbsProxy) {
    /** Sharing back on: the playing channel announces itself again. */
    fun enableP2p() {
        TrackerClient.enabled = true
        // Errors while creating the client are swallowed. With no channel yet nothing happens
        // here, and the next media playlist or manifest starts the client.
        runCatching { proxy.channel?.client() }
    }

    /** Sharing off: the playing channel's P2P client stops, and segments come from the origin. */
    fun disableP2p() {
        TrackerClient.enabled = false
        // stop clears the tracker, so enabling again creates a new client.
        proxy.channel?.stop()
    }

    /** The local proxy URL the player reads url through. */
    fun parseStreamUrl(url: String, channelId: String): String? = proxy.localUrl(url, channelId)

    /** Empties the memory cache of the playing channel's segments. */
    fun releaseMemory() {
        proxy.channel?.releaseMemory()
    }

    companion object {
        @JvmField
        var deviceType: String = "android"

        @Volatile
        private var instance: AlraVo? = null

        @JvmStatic
        fun getInstance(): AlraVo? = instance

        /**
         * Starts the SDK once. The tracker and signaling hosts are the system properties
         * `p2p.tracker_url` and `p2p.signal_url`; unset, the SDK's own defaults stand.
         */
        @JvmStatic
        @Synchronized
        fun start(context: Context, client: OkHttpClient, interactor: PlayerInteractor, listener: P2pStatisticsListener?): AlraVo {
            instance?.let { return it }
            TrackerClient.appContext = context
            // A shared HttpClientProvider is created only if none exists yet, with a default
            // DnsConfig.
            if (HttpClientProvider.instance == null) {
                HttpClientProvider.instance = HttpClientProvider(DnsConfig())
            }
            val builder = P2pConfig.Builder().okHttpClient(client).playerInteractor(interactor)
            System.getProperty("p2p.tracker_url")?.let { builder.announce(listOf(it)) }
            System.getProperty("p2p.signal_url")?.let { builder.signal(it) }
            // The app's package name becomes the proxy's streamKey, which is passed to each
            // TrackerClient.
            val proxy = AbsProxy(builder.build(), listener, context.packageName)
            proxy.start()
            // instance is set only after the proxy's accept loop has been started.
            return AlraVo(proxy).also { instance = it }
        }
    }
}
