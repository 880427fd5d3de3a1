/*
 * Stores one video's watch progress, stamped with the current wall-clock time in milliseconds. The
 * values go to the entity constructor by position, so their order must match its parameters.
 */
package unnamed

import com.obnolor.web.db.WatchProgressEntity

class WatchProgressSaver(
    private val repository: WebBridge,
) {
    suspend fun save(
        videoId: String,
        videoType: String,
        videoTitle: String,
        videoIcon: String,
        positionMs: Long,
        durationMs: Long,
        percent: Float,
    ) {
        repository.database.watchProgressDao().save(
            WatchProgressEntity(
                videoId,
                videoType,
                videoTitle,
                videoIcon,
                positionMs,
                durationMs,
                percent,
                System.currentTimeMillis(),
            ),
        )
    }
}
