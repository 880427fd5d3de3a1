package unnamed

/**
 * Loads the JSON list for a category and hands it to a JS callback.
 * Variant = 0 → SERIES, any other variant → VOD.
 *
 * "Favoritos" and "Assistindo" are built by the bridge; every other category
 * is read from the JSON cache, keyed by the position rounded down to a page of 100.
 */
class CachedJsonLoader(
    private val variant: Int,
    private val category: String,
    private val repository: WebBridge,
    private val position: Int,
    private val cacheKey: String
) {
    /**
     * Variant 0 loads series; any other value loads VOD.
     */
    suspend fun load() {
        try {
            val result = when (variant) {

                0 -> loadSeries()

                else -> loadVod()
            }
            repository.evaluateJsCallback(cacheKey, result)
        } catch (e: Exception) {
            e.message
            // Any failure still answers the callback, with an empty JSON array, so the JS side
            // always gets a reply for this cacheKey.
            repository.evaluateJsCallback(cacheKey, "[]")
        }
    }

    private suspend fun loadSeries(): String {
        return when (category) {
            "Favoritos" -> repository.favoriteSeriesJson()
            "Assistindo" -> repository.continueWatchingSeriesJson()
            else         -> {
                val cacheDao = repository.database.jsonCacheDao()
                // Rounds position down to a page of 100: position 250 reads key
                // "series:<category>:200". A missing entry yields "[]".
                cacheDao.getJson("series:$category:${(position / 100) * 100}") ?: "[]"
            }
        }
    }

    private suspend fun loadVod(): String {
        return when (category) {
            "Favoritos" -> repository.favoriteVodJson()
            "Assistindo" -> repository.continueWatchingVodJson()
            else         -> {
                val cacheDao = repository.database.jsonCacheDao()
                cacheDao.getJson("vod:$category:${(position / 100) * 100}") ?: "[]"
            }
        }
    }
}
