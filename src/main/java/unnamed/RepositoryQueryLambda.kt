/*
 * Extension functions on WebBridge read stored data through its database DAOs and return JSON text
 * or counts, falling back to an empty array, empty object or zero when nothing is found. Channel
 * lists and counts come from a JSON cache keyed by prefixed strings. EPG entries are serialized by
 * hand with escaped fields.
 */
package unnamed

import androidx.room.RoomDatabase as Database

suspend fun WebBridge.channelsJson(groupName: String): String {
    return database.jsonCacheDao().getJson("channels:" + groupName) ?: "[]"
}

suspend fun WebBridge.channelCount(groupName: String): Int {
    return database.jsonCacheDao().getCount("channels:" + groupName) ?: 0
}

suspend fun WebBridge.epgJson(channelId: String): String {
    val entities = database.epgDao().getByChannel(channelId)
    // Capacity assumes about 100 characters per entry to limit buffer regrowth.
    val sb = StringBuilder(entities.size * 100)
    sb.append('[')
    entities.forEachIndexed { index, e ->
        if (index != 0) {
            sb.append(',')
        }
        sb.append("{\"title\":\"" + WebBridge.escapeJson(e.title) + "\",\"startTime\":\"" + WebBridge.escapeJson(e.startTime) + "\",\"endTime\":\"" + WebBridge.escapeJson(e.endTime) + "\",\"description\":\"" + WebBridge.escapeJson(e.description) + "\"}")
    }
    sb.append(']')
    return sb.toString()
}

suspend fun WebBridge.favoriteIdsJson(type: String): String {
    val ids = database.favoriteDao().getIds(type)
    return "[" + ids.joinToString(",") + "]"
}

suspend fun WebBridge.watchProgressJson(contentId: String): String {
    val progress = database.watchProgressDao().get(contentId)
    return if (progress != null) {
        "{\"contentId\":\"" + progress.contentId + "\",\"position\":" + progress.position + ",\"duration\":" + progress.duration + ",\"progress\":" + progress.progress + "}"
    } else {
        "{}"
    }
}

suspend fun WebBridge.seriesCount(seriesId: String): Int {
    val json = database.jsonCacheDao().getJson("series:" + seriesId + ":count")
    // A cached value that doesn't parse as an integer also yields zero.
    return json?.toIntOrNull() ?: 0
}

suspend fun WebBridge.vodCount(categoryId: String): Int {
    val json = database.jsonCacheDao().getJson("vod:" + categoryId + ":count")
    return json?.toIntOrNull() ?: 0
}

suspend fun WebBridge.syncNow(url: String): Boolean {
    return syncManager.sync(url).success
}

suspend fun <T> Database.inTransaction(block: suspend () -> T): T {
    beginTransaction()
    try {
        val result = block()
        // Marked successful only after the block returns, so a throw makes endTransaction roll
        // back.
        setTransactionSuccessful()
        return result
    } finally {
        endTransaction()
    }
}
