/*
 * A suspend function object that returns one stored value chosen by case number. The value is
 * cached category or featured JSON, favorites or continue-watching JSON built by the bridge, a
 * config entry, or the sync manager's check.
 */
package unnamed

class ContentCacheLoader(
    private val caseId: Int,
    private val repository: WebBridge
) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        // Results mix String and Long types, so callers must cast by case number.
        return when (caseId) {
            0 -> repository.database.jsonCacheDao().getJson("categories:live") ?: "[]"
            1 -> repository.favoriteChannelsJson()
            2 -> repository.database.jsonCacheDao().getJson("featured") ?: "[]"
            // A missing or non-numeric last_sync value becomes 0L.
            3 -> repository.database.appConfigDao().getValue("last_sync")?.toLongOrNull() ?: 0L
            4 -> repository.database.appConfigDao().getValue("series_base_url") ?: ""
            5 -> repository.database.jsonCacheDao().getJson("categories:series") ?: "[]"
            6 -> repository.favoriteSeriesJson()
            7 -> repository.continueWatchingSeriesJson()
            8 -> repository.database.jsonCacheDao().getJson("categories:vod") ?: "[]"
            9 -> repository.favoriteVodJson()
            10 -> repository.continueWatchingVodJson()
            else -> repository.syncManager.hasSyncedData()
        }
    }
}
