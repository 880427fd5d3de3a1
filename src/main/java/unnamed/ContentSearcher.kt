/*
 * Searches the local database for live channels, VOD or series matching a query and returns the
 * matches as a JSON string from the bridge's builders. search() normalizes the query, then picks
 * one per-type method by content type. Each per-type method runs a full-text subquery capped at 50
 * rows ordered by name. Any exception, and any unrecognized type, ends as "[]".
 */
package unnamed

import androidx.sqlite.db.SimpleSQLiteQuery
import com.obnolor.web.db.AppDatabase
import com.obnolor.web.db.ChannelEntity
import com.obnolor.web.db.SeriesEntity
import com.obnolor.web.db.VodEntity

class ContentSearcher(
    private val repository: WebBridge,
    private val query: String,
    private val contentType: String,
) {
    suspend fun search(): String {
        val db = repository.database
        return try {
            // A failure here is caught below and gives "[]". The normalized term feeds only the
            // full-text match; the fallbacks use the raw query.
            val searchTerm = repository.normalizeQuery(query)
            // Only these three exact, case-sensitive strings select a search; "Live" or "radio"
            // gives "[]".
            when (contentType) {
                "live" -> searchChannels(db, searchTerm)
                "vod" -> searchVod(db, searchTerm)
                "series" -> searchSeries(db, searchTerm)
                else -> "[]"
            }
        } catch (e: Exception) {
            "[]"
        }
    }

    // Each search falls back to a LIKE match on the raw query when the FTS query fails.
    private suspend fun searchChannels(db: AppDatabase, searchTerm: String): String {
        return try {
            // The FTS rowid is compared with streamId, so rows in channels_fts must be stored
            // under their channel's streamId or matches miss. The term is bound as a parameter,
            // not spliced into the SQL.
            val results = db.channelDao().searchFts(
                SimpleSQLiteQuery(
                    "SELECT c.* FROM channels c WHERE c.streamId IN (SELECT rowid FROM channels_fts WHERE channels_fts MATCH ?) ORDER BY c.name LIMIT 50",
                    arrayOf(searchTerm),
                ),
            )
            repository.channelsToJson(results)
        } catch (e: Exception) {
            try {
                // A query "news" becomes "%news%". Unlike the full-text path, no LIMIT of 50 is
                // set here.
                val results = db.channelDao().searchByName("%$query%")
                repository.channelsToJson(results)
            } catch (e2: Exception) {
                "[]"
            }
        }
    }

    private suspend fun searchVod(db: AppDatabase, searchTerm: String): String {
        return try {
            val results = db.vodDao().searchFts(
                SimpleSQLiteQuery(
                    "SELECT v.* FROM vod v WHERE v.streamId IN (SELECT rowid FROM vod_fts WHERE vod_fts MATCH ?) ORDER BY v.name LIMIT 50",
                    arrayOf(searchTerm),
                ),
            )
            repository.vodToJson(results)
        } catch (e: Exception) {
            try {
                val results = db.vodDao().searchByName("%$query%")
                repository.vodToJson(results)
            } catch (e2: Exception) {
                "[]"
            }
        }
    }

    private suspend fun searchSeries(db: AppDatabase, searchTerm: String): String {
        return try {
            // Series are keyed by seriesId, so series_fts rowids must equal seriesId.
            val results = db.seriesDao().searchFts(
                SimpleSQLiteQuery(
                    "SELECT s.* FROM series s WHERE s.seriesId IN (SELECT rowid FROM series_fts WHERE series_fts MATCH ?) ORDER BY s.name LIMIT 50",
                    arrayOf(searchTerm),
                ),
            )
            repository.seriesToJson(results)
        } catch (e: Exception) {
            try {
                val results = db.seriesDao().searchByName("%$query%")
                repository.seriesToJson(results)
            } catch (e2: Exception) {
                "[]"
            }
        }
    }
}

// The JSON builders stand in WebBridge's companion; the searcher calls them on the bridge.
internal fun WebBridge.channelsToJson(channels: List<ChannelEntity>) = WebBridge.channelsToJson(channels)
internal fun WebBridge.seriesToJson(series: List<SeriesEntity>) = WebBridge.seriesToJson(series)
internal fun WebBridge.vodToJson(vod: List<VodEntity>) = WebBridge.vodToJson(vod)
