/*
 * Returns one VOD's url, ext, escaped name and categoryId as a JSON object, or an empty string
 * when the entry or its stream URL is missing.
 */
package unnamed

import com.obnolor.web.db.AppDatabase

class VodStreamUrlFetcher(
    private val repository: WebBridge,
    private val vodId: Int
) {
    suspend fun fetch(): String {
        val vod = AppDatabase.getInstance(repository.activity).vodDao().getById(vodId)
        if (vod == null || vod.streamUrl == null) return ""
        return "{\"url\":\"${vod.streamUrl}\",\"ext\":\"${vod.extension.orEmpty()}\",\"name\":\"${WebBridge.escapeJson(vod.name)}\",\"categoryId\":${vod.categoryId}}"
    }
}
