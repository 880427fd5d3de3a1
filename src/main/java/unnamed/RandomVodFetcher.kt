/*
 * Reads up to limit random VOD entries of one category and writes them as a JSON array string;
 * every text field, streamUrl included, is escaped with WebBridge.escapeJson, and streamId and
 * categoryId stay unquoted numbers.
 */
package unnamed

import com.obnolor.web.db.AppDatabase

class RandomVodFetcher(
    private val repository: WebBridge,
    private val categoryId: Int,
    private val limit: Int
) {
    suspend fun fetch(): String {
        val vod = AppDatabase.getInstance(repository.activity).vodDao()
            .getRandomByCategory(categoryId, limit)
        return buildString {
            append('[')
            vod.forEachIndexed { index, item ->
                if (index > 0) append(',')
                // item.extension is written under the key containerExtension.
                append("""{"streamId":${item.streamId},"name":"${WebBridge.escapeJson(item.name)}","coverUrl":"${WebBridge.escapeJson(item.coverUrl)}","streamUrl":"${WebBridge.escapeJson(item.streamUrl)}","rating":"${WebBridge.escapeJson(item.rating)}","year":"${WebBridge.escapeJson(item.year)}","plot":"${WebBridge.escapeJson(item.plot)}","duration":"${WebBridge.escapeJson(item.duration)}","containerExtension":"${WebBridge.escapeJson(item.extension)}","backdropUrl":"${WebBridge.escapeJson(item.backdropUrl)}","categoryId":${item.categoryId}}""")
            }
            append(']')
        }
    }
}
