/*
 * Reads up to limit random series of one category and writes them as a JSON array by hand; text
 * fields go through WebBridge.escapeJson, while seriesId and categoryId are written as bare
 * numbers.
 */
package unnamed

import com.obnolor.web.db.AppDatabase

class RandomSeriesFetcher(
    private val repository: WebBridge,
    private val categoryId: Int,
    private val limit: Int
) {
    suspend fun fetch(): String {
        val series = AppDatabase.getInstance(repository.activity).seriesDao()
            .getRandomByCategory(categoryId, limit)
        return buildString {
            append('[')
            series.forEachIndexed { index, item ->
                if (index > 0) append(',')
                append("""{"seriesId":${item.seriesId},"name":"${WebBridge.escapeJson(item.name)}","coverUrl":"${WebBridge.escapeJson(item.coverUrl)}","rating":"${WebBridge.escapeJson(item.rating)}","year":"${WebBridge.escapeJson(item.year)}","plot":"${WebBridge.escapeJson(item.plot)}","backdropUrl":"${WebBridge.escapeJson(item.backdropUrl)}","categoryId":${item.categoryId}}""")
            }
            append(']')
        }
    }
}
