package unnamed

import com.obnolor.web.db.FavoriteEntity

/**
 * 0 and 1 read the cached series or VOD JSON ("[]" when absent), 2 checks a favorite,
 * any other index toggles it and returns whether it is a favorite now.
 */
internal suspend fun queryContent(repository: WebBridge, caseIndex: Int, type: String, id: Int): Any? {
    return when (caseIndex) {
        0 -> { // cached series JSON
            // The prefix keeps keys apart, so a series and a VOD entry with the same type and id
            // never collide.
            val cached = repository.database.jsonCacheDao().getJson("series:$type:$id")
            cached ?: "[]"
        }
        1 -> { // cached VOD JSON
            val cached = repository.database.jsonCacheDao().getJson("vod:$type:$id")
            cached ?: "[]"
        }
        2 -> { // isFavorite
            val dao = repository.database.favoriteDao()
            dao.isFavorite(id, type)
        }
        else -> { // toggleFavorite
            // The toggle returns the new state: true after inserting, false after deleting.
            val isFav = repository.database.favoriteDao().isFavorite(id, type)
            if (!isFav) {
                repository.database.favoriteDao().insert(FavoriteEntity(id, type))
                true
            } else {
                repository.database.favoriteDao().delete(id, type)
                false
            }
        }
    }
}
