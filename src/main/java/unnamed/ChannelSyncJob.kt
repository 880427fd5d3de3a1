/*
 * Answers requests from the web page: an index picks a cached channel list, a channel's program
 * guide as a JSON array, or a server sync with or without a time limit. Each path replies through
 * evaluateJsCallback with the given callback id. The sync paths also post phase and label updates
 * to the UI thread through postStatus, and the timed sync sets syncInProgress while it runs.
 */
package unnamed

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

/**
 * Runs a UiRunnable on the activity's UI thread, carrying the phase number, the label and a fixed
 * 2.
 */
private fun postStatus(bridge: WebBridge, phase: Int, label: String) {
    bridge.activity.runOnUiThread(UiRunnable(phase, 2, bridge, label))
}

private suspend fun channelsJson(bridge: WebBridge, query: String, callbackId: String) {
    try {
        // "Favoritos" comes from the bridge's favorites; any other query reads the cache row keyed
        // "channels:" plus the query, so "Sports" reads "channels:Sports", and a missing row sends
        // "[]".
        if (query == "Favoritos") {
            bridge.evaluateJsCallback(callbackId, bridge.favoriteChannelsJson())
        } else {
            val row = bridge.database.jsonCacheDao().getJson("channels:$query")
            val json: String = row ?: "[]"
            bridge.evaluateJsCallback(callbackId, json)
        }
    } catch (_: Exception) {
        bridge.evaluateJsCallback(callbackId, "[]")
    }
}

private suspend fun epgJson(bridge: WebBridge, query: String, callbackId: String) {
    try {
        val programs = bridge.database.epgDao().getByChannel(query)
        // Each program becomes an object with four escaped string fields; with no programs the
        // prefix and postfix alone give "[]".
        val formatted = programs.joinToString(",", "[", "]") { entity ->
            """{"title":"${bridge.escapeJson(entity.title)}","startTime":"${bridge.escapeJson(entity.startTime)}","endTime":"${bridge.escapeJson(entity.endTime)}","description":"${bridge.escapeJson(entity.description)}"}"""
        }
        bridge.evaluateJsCallback(callbackId, formatted)
    } catch (_: Exception) {
        bridge.evaluateJsCallback(callbackId, "[]")
    }
}

private suspend fun syncServer(bridge: WebBridge, query: String, callbackId: String) {
    postStatus(bridge, 10, "Conectando ao servidor...")
    // Despite its name, dao holds the sync result; on failure its escaped message and errorCode go
    // into the reply.
    val dao = bridge.syncManager.sync(query, ProgressCallback(2, bridge))
    if (dao.success) {
        postStatus(bridge, 100, "Concluído!")
        bridge.evaluateJsCallback(callbackId, """{"ok":true}""")
    } else {
        postStatus(bridge, 0, dao.errorMessage)
        bridge.evaluateJsCallback(callbackId, """{"ok":false,"error":"${bridge.escapeJson(dao.errorMessage)}","code":${dao.errorCode}}""")
    }
}

// Here the two strings swap roles: callbackId carries the sync query and query the callback id.
private suspend fun syncWithTimeout(bridge: WebBridge, query: String, callbackId: String) {
    // The flag is cleared in finally, so it resets after success, timeout or error alike.
    bridge.syncInProgress = true
    try {
        withTimeout(bridge.syncTimeoutMs) { syncServer(bridge, callbackId, query) }
    } catch (_: TimeoutCancellationException) {
        val msg = "Sincronização demorou muito. Tente novamente."
        postStatus(bridge, 0, msg)
        bridge.evaluateJsCallback(query, """{"ok":false,"error":"${bridge.escapeJson(msg)}","code":-2}""")
    } catch (e: Exception) {
        e.message
        // The message is cut to 80 characters, and a null message becomes the default text.
        val msg = e.message?.let { it.take(80) } ?: "Erro desconhecido"
        postStatus(bridge, 0, msg)
        bridge.evaluateJsCallback(query, """{"ok":false,"error":"${bridge.escapeJson(msg)}","code":-1}""")
    } finally {
        bridge.syncInProgress = false
    }
}

suspend fun channelSyncJob(bridge: WebBridge, index: Int, query: String, callbackId: String) {
    // 0 is channels, 1 is guide, 2 is a sync with no timeout or flag, and any other index is the
    // timed sync.
    when (index) {
        0 -> channelsJson(bridge, query, callbackId)
        1 -> epgJson(bridge, query, callbackId)
        2 -> syncServer(bridge, query, callbackId)
        else -> syncWithTimeout(bridge, query, callbackId)
    }
}

// escapeJson stands in WebBridge's companion; the sync and EPG jobs call it on the bridge.
internal fun WebBridge.escapeJson(str: String?) = WebBridge.escapeJson(str)
