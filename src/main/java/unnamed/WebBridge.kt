/*
 * Exposes native services to the page in a WebView through @JavascriptInterface methods: catalog
 * reads from the Room database, favorites and watch progress, sync, control of the player held by
 * the activity, device identity, signing and app updates. Synchronous reads go through
 * runWithTimeout, which blocks the calling bridge thread on an IO coroutine and returns a fixed
 * default on timeout or exception, so the page always receives parseable text. The *Async variants
 * launch on the shared IO scope and hand their JSON to evaluateJsCallback, which posts a named JS
 * callback on the UI thread. JSON is mostly built with string templates and escapeJson on text
 * fields, while player calls hop to the main thread through the activity or the player manager's
 * handler. syncInProgress is the one mutable flag, and it keeps syncAsync runs from overlapping.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.webkit.JavascriptInterface
import androidx.core.content.edit
import androidx.media3.common.C
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import com.obnolor.web.MainActivity
import com.obnolor.web.ObnoLorApplication
import com.obnolor.web.db.AppDatabase
import com.obnolor.web.db.ChannelEntity
import com.obnolor.web.db.FavoriteEntity
import com.obnolor.web.db.SeriesEntity
import com.obnolor.web.db.VodEntity
import com.obnolor.web.db.WatchProgressEntity
import com.obnolor.web.sync.SyncManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONArray
import java.io.File
import java.io.IOException
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Interface JS <-> Native.
 * Todos os métodos com @JavascriptInterface rodam em thread de background do WebView.
 *
 * Métodos de leitura são SÍNCRONOS (retornam JSON direto), com timeout para não
 * travar o WebView.
 */
@Suppress("unused")
class WebBridge(@JvmField val activity: MainActivity) {

    /**
     * Every DAO read and write in the bridge goes through this one database instance obtained from
     * AppDatabase.getInstance.
     */
    val database = AppDatabase.getInstance(activity)
    /**
     * Used by the blocking sync method and, through the resetDevice extension, by clearAppData.
     */
    val syncManager = SyncManager(activity)
    /**
     * SupervisorJob keeps one failed child from cancelling the scope, so a crashed async read,
     * download or sync does not stop the other jobs launched here. Dispatchers.IO suits the
     * database work that almost every launch does.
     */
    @JvmField val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Categoria bloqueada, omitida das listagens
    private val blockedCategoryId = 33

    @Volatile
    var syncInProgress = false

    /**
     * Lets code outside the class in the same module read the private sync timeout.
     */
    internal val syncTimeoutMs get() = SYNC_TIMEOUT_MS

    /** The json_cache keys lists by category name; the page passes the category id the categories carry. */
    private suspend fun cacheCategory(type: String, categoryId: String): String = categoryId.toIntOrNull()?.let { id ->
        database.categoryDao().getByType(type).firstOrNull { it.categoryId == id }?.categoryName
    } ?: categoryId

    /** Search through ContentSearcher: FTS where the SQLite has it, LIKE otherwise; any other type searches all three. */
    private suspend fun searchJson(query: String, type: String): String = when (type) {
        "channels" -> ContentSearcher(this, query, "live").search()
        "series", "vod" -> ContentSearcher(this, query, type).search()
        else -> """{"channels":${searchJson(query, "channels")},"series":${searchJson(query, "series")},"vod":${searchJson(query, "vod")}}"""
    }

    /**
     * Timeouts, escaping and the list-to-JSON builders need no instance, so they live here and can
     * be used without a bridge.
     */
    companion object {
        // Timeout para operações de leitura (1s — não deve bloquear a UI)
        private const val READ_TIMEOUT_MS = 1000L
        // Timeout para sync completo (5min — pode demorar bastante)
        private const val SYNC_TIMEOUT_MS = 300_000L

        /**
         * Escapa uma string para uso seguro dentro de JSON (double-quoted values).
         * Trata caracteres que quebram o JSON.parse() no JavaScript.
         */
        @JvmStatic fun escapeJson(str: String?): String {
            // A null becomes an empty string, so a missing field renders as "" inside its quotes
            // rather than as the text null.
            if (str == null) return ""
            // Backslashes are escaped first. Doing it after the quote step would double the
            // backslash just added before each quote. Example: say "hi" becomes say \"hi\".
            // Carriage returns are removed rather than escaped.
            return str.replace("\\", "\\\\")
                      .replace("\"", "\\\"")
                      .replace("\n", "\\n")
                      .replace("\r", "")
                      .replace("\t", "\\t")
        }

        /**
         * Turns a suspend block into a blocking call. The bridge thread waits in runBlocking while
         * the block runs on IO, and the result comes back as a plain return value the page can
         * read.
         */
        private fun <T> runWithTimeout(default: T, timeoutMs: Long, block: suspend () -> T): T {
            return try {
                // runBlocking holds the caller's thread for up to timeoutMs. For sync this can be
                // five minutes.
                runBlocking {
                    withContext(Dispatchers.IO) {
                        // withTimeoutOrNull yields null once the deadline passes, and the elvis
                        // operator maps that to default. Example: a 1000 ms limit with a 1200 ms
                        // query makes getChannelCategories return "[]".
                        withTimeoutOrNull(timeoutMs) { block() } ?: default
                    }
                }
            } catch (e: Exception) {
                // Any exception from the block, such as a database error or a failed cast of a
                // loader's result, is answered with the same default. The page cannot tell a
                // failure from an empty result.
                default
            }
        }

        // ---- Builders de JSON otimizados com StringBuilder ----

        fun channelsToJson(channels: List<ChannelEntity>): String {
            // An empty list short-circuits to "[]" without allocating a builder.
            if (channels.isEmpty()) return "[]"
            // Capacity is a guess of 100 chars per channel. For 50 channels it reserves 5000, and
            // the builder grows past that when needed.
            val sb = StringBuilder(channels.size * 100)
            sb.append('[')
            // A comma goes before every element except the first, which keeps the array valid
            // without trimming a trailing separator.
            channels.forEachIndexed { i, c ->
                if (i > 0) sb.append(',')
                // streamId is written as an unquoted number, while every text field is quoted and
                // escaped.
                sb.append(
                    """{"streamId":${c.streamId},"name":"${escapeJson(c.name)}","logoUrl":"${escapeJson(c.logoUrl)}","streamUrl":"${escapeJson(c.streamUrl)}","epgChannelId":"${escapeJson(c.epgChannelId)}"}"""
                )
            }
            sb.append(']')
            return sb.toString()
        }

        /**
         * Same pattern as channelsToJson, with about 200 chars reserved per series. categoryId is
         * emitted as a bare number so the page can pass it back to getSimilarSeries.
         */
        fun seriesToJson(series: List<SeriesEntity>): String {
            if (series.isEmpty()) return "[]"
            val sb = StringBuilder(series.size * 200)
            sb.append('[')
            series.forEachIndexed { i, s ->
                if (i > 0) sb.append(',')
                sb.append(
                    """{"seriesId":${s.seriesId},"name":"${escapeJson(s.name)}","coverUrl":"${escapeJson(s.coverUrl)}","rating":"${escapeJson(s.rating)}","year":"${escapeJson(s.year)}","plot":"${escapeJson(s.plot)}","backdropUrl":"${escapeJson(s.backdropUrl)}","categoryId":${s.categoryId}}"""
                )
            }
            sb.append(']')
            return sb.toString()
        }

        /**
         * The entity's extension field is emitted under the key containerExtension. The
         * continue-watching and featured builders use the same key.
         */
        fun vodToJson(vod: List<VodEntity>): String {
            if (vod.isEmpty()) return "[]"
            val sb = StringBuilder(vod.size * 250)
            sb.append('[')
            vod.forEachIndexed { i, v ->
                if (i > 0) sb.append(',')
                // Each text field is escaped once into a local before the template is assembled.
                val escapedName = escapeJson(v.name)
                val escapedCover = escapeJson(v.coverUrl)
                val escapedUrl = escapeJson(v.streamUrl)
                val escapedRating = escapeJson(v.rating)
                val escapedYear = escapeJson(v.year)
                val escapedPlot = escapeJson(v.plot)
                val escapedDuration = escapeJson(v.duration)
                val escapedExtension = escapeJson(v.extension)
                val escapedBackdrop = escapeJson(v.backdropUrl)
                sb.append("""{"streamId":${v.streamId},"name":"$escapedName","coverUrl":"$escapedCover","streamUrl":"$escapedUrl","rating":"$escapedRating","year":"$escapedYear","plot":"$escapedPlot","duration":"$escapedDuration","containerExtension":"$escapedExtension","backdropUrl":"$escapedBackdrop","categoryId":${v.categoryId}}""")
            }
            sb.append(']')
            return sb.toString()
        }
    }

    // Remove espaços extras e junta as palavras com um único espaço
    fun normalizeQuery(query: String): String =
        query.trim().split(Regex("\\s+")).filter { it.isNotBlank() }.joinToString(" ") { it.lowercase() }

    // ================== LEITURA (SÍNCRONO + TIMEOUT) ==================
    // Retornam JSON diretamente como valor de retorno.

    @JavascriptInterface
    fun getChannelCategories(): String = runWithTimeout("[]", READ_TIMEOUT_MS) {
        // The blocked category is dropped from the list, so the page never receives its id to ask
        // for.
        val cats = database.categoryDao().getByType("live").filter { it.categoryId != blockedCategoryId }
        "[" + cats.joinToString(",") { """{"id":${it.categoryId},"name":"${escapeJson(it.categoryName)}"}""" } + "]"
    }

    /**
     * "Favoritos" is a pseudo-category served from the favorites query with a 1500 ms budget. Any
     * other value must parse as an int and must not be the blocked id. The id is then turned into
     * a category name by cacheCategory before the lookup.
     */
    @JavascriptInterface
    fun getChannels(categoryId: String): String {
        if (categoryId == "Favoritos") {
            return runWithTimeout("[]", 1500L) { favoriteChannelsJson() }
        }
        return runWithTimeout("[]", READ_TIMEOUT_MS) {
            val catId = categoryId.toIntOrNull()
            // Non-numeric ids and the blocked id both answer "[]" without any query.
            if (catId == null || catId == blockedCategoryId) "[]"
            else channelsJson(cacheCategory("live", categoryId))
        }
    }

    /**
     * catId serves only as a numeric check: a non-numeric id returns 0 before cacheCategory runs.
     */
    @JavascriptInterface
    fun getChannelsCount(categoryId: String): Int = runWithTimeout(0, READ_TIMEOUT_MS) {
        val catId = categoryId.toIntOrNull() ?: return@runWithTimeout 0
        channelCount(cacheCategory("live", categoryId))
    }

    /**
     * Series categories, with the same blocked-id filter and JSON shape as the live categories.
     */
    @JavascriptInterface
    fun getSeriesCategories(): String = runWithTimeout("[]", READ_TIMEOUT_MS) {
        val cats = database.categoryDao().getByType("series").filter { it.categoryId != blockedCategoryId }
        "[" + cats.joinToString(",") { """{"id":${it.categoryId},"name":"${escapeJson(it.categoryName)}"}""" } + "]"
    }

    /**
     * Always the first page, at offset 0.
     */
    @JavascriptInterface
    fun getSeries(categoryId: String): String = getSeriesPaged(categoryId, 100, 0)

    /**
     * "Favoritos" and "Assistindo" are pseudo-categories with their own queries and a 1500 ms
     * budget. Numeric ids go to queryContent with kind 0 and an offset aligned to the page size.
     */
    @JavascriptInterface
    fun getSeriesPaged(categoryId: String, limit: Int, offset: Int): String {
        if (categoryId == "Favoritos") {
            return runWithTimeout("[]", 1500L) { favoriteSeriesJson() }
        }
        if (categoryId == "Assistindo") {
            return runWithTimeout("[]", 1500L) { continueWatchingSeriesJson() }
        }
        // Offset alinhado a páginas de 100
        val pageOffset = offset / 100 * 100
        // pageOffset rounds the offset down to a multiple of 100 by integer division. Offset 250
        // gives 200, and offset 99 gives 0.
        return runWithTimeout("[]", READ_TIMEOUT_MS) {
            // A non-numeric id returns "[]" from the lambda through the labelled return.
            val catId = categoryId.toIntOrNull() ?: return@runWithTimeout "[]"
            // The result of queryContent is cast to String. If the cast fails, runWithTimeout
            // catches the exception and the page gets "[]".
            queryContent(this@WebBridge, 0, cacheCategory("series", categoryId), pageOffset) as String
        }
    }

    /**
     * Series count, with the same numeric check and name translation as getChannelsCount. A
     * non-numeric id counts as 0.
     */
    @JavascriptInterface
    fun getSeriesCount(categoryId: String): Int = runWithTimeout(0, READ_TIMEOUT_MS) {
        val catId = categoryId.toIntOrNull() ?: return@runWithTimeout 0
        seriesCount(cacheCategory("series", categoryId))
    }

    /**
     * The default here is an empty string, not "[]", so the page must treat "" as a missing
     * series.
     */
    @JavascriptInterface
    fun getSeriesById(seriesId: Int): String = runWithTimeout("", READ_TIMEOUT_MS) {
        loadSeriesJson(this@WebBridge, seriesId)
    }

    /**
     * ContentCacheLoader is built with selector 4 and invoked as a function. Its result is cast to
     * String, and the page gets "" on a timeout or a failed cast.
     */
    @JavascriptInterface
    fun getSeriesBaseUrl(): String = runWithTimeout("", READ_TIMEOUT_MS) {
        ContentCacheLoader(4, this@WebBridge)() as String
    }

    /**
     * Picks rows from the same category excluding the current series, keeps at most 8 ids, then
     * fetches those rows in full. The budget is 1500 ms because there are two queries.
     */
    @JavascriptInterface
    fun getSimilarSeries(categoryId: Int, excludeId: Int): String = runWithTimeout("[]", 1500L) {
        val ids = database.seriesDao().getRandomByCategory(categoryId, excludeId).take(8).map { it.seriesId }
        // With no candidates, the second query is skipped.
        if (ids.isEmpty()) return@runWithTimeout "[]"
        val series = database.seriesDao().getByIds(ids)
        seriesToJson(series)
    }

    /**
     * VOD categories, filtered and shaped like the live and series lists.
     */
    @JavascriptInterface
    fun getVodCategories(): String = runWithTimeout("[]", READ_TIMEOUT_MS) {
        val cats = database.categoryDao().getByType("vod").filter { it.categoryId != blockedCategoryId }
        "[" + cats.joinToString(",") { """{"id":${it.categoryId},"name":"${escapeJson(it.categoryName)}"}""" } + "]"
    }

    /**
     * Always the first page of the category, at offset 0.
     */
    @JavascriptInterface
    fun getVod(categoryId: String): String = getVodPaged(categoryId, 100, 0)

    /**
     * Mirrors getSeriesPaged: the same pseudo-categories and offset alignment, with queryContent
     * kind 1 for VOD.
     */
    @JavascriptInterface
    fun getVodPaged(categoryId: String, limit: Int, offset: Int): String {
        if (categoryId == "Favoritos") {
            return runWithTimeout("[]", 1500L) { favoriteVodJson() }
        }
        if (categoryId == "Assistindo") {
            return runWithTimeout("[]", 1500L) { continueWatchingVodJson() }
        }
        // Offset alinhado a páginas de 100
        val pageOffset = offset / 100 * 100
        return runWithTimeout("[]", READ_TIMEOUT_MS) {
            // A non-numeric id returns "[]" before any lookup.
            val catId = categoryId.toIntOrNull() ?: return@runWithTimeout "[]"
            // As with series, a failed String cast ends in the "[]" default.
            queryContent(this@WebBridge, 1, cacheCategory("vod", categoryId), pageOffset) as String
        }
    }

    /**
     * VOD count. Non-numeric ids return 0 and the rest go through cacheCategory.
     */
    @JavascriptInterface
    fun getVodCount(categoryId: String): Int = runWithTimeout(0, READ_TIMEOUT_MS) {
        val catId = categoryId.toIntOrNull() ?: return@runWithTimeout 0
        vodCount(cacheCategory("vod", categoryId))
    }

    /**
     * Queries shorter than two UTF-16 chars answer "[]" without touching the database. The budget
     * is 1500 ms because an unrecognised type makes searchJson run three searches in turn.
     */
    @JavascriptInterface
    fun search(query: String, type: String): String {
        if (query.length < 2) return "[]"
        return runWithTimeout("[]", 1500L) {
            searchJson(query, type)
        }
    }

    /**
     * An unknown id or a timeout both yield "".
     */
    @JavascriptInterface
    fun getVodUrl(streamId: Int): String = runWithTimeout("", READ_TIMEOUT_MS) {
        database.vodDao().getById(streamId)?.streamUrl ?: ""
    }

    /**
     * Same scheme as getSimilarSeries: at most 8 random ids from the category, excluding the given
     * one, then a full fetch.
     */
    @JavascriptInterface
    fun getSimilarVod(categoryId: Int, excludeId: Int): String = runWithTimeout("[]", 1500L) {
        val ids = database.vodDao().getRandomByCategory(categoryId, excludeId).take(8).map { it.streamId }
        if (ids.isEmpty()) return@runWithTimeout "[]"
        val vod = database.vodDao().getByIds(ids)
        vodToJson(vod)
    }

    /**
     * Takes the first 50 programmes in DAO order. The isCurrent flag uses a half-open range: a
     * programme from 20:00 to 21:00 is current at 20:59:59 but not at 21:00. A time parseEpgTime
     * cannot read becomes 0.
     */
    @JavascriptInterface
    fun getEpg(channelId: String): String = runWithTimeout("[]", READ_TIMEOUT_MS) {
        val programs = database.epgDao().getByChannel(channelId).take(50)
        val sb = StringBuilder("[")
        programs.forEachIndexed { i, p ->
            if (i > 0) sb.append(',')
            // parseEpgTime runs four times per programme, and the clock is read again for each
            // element.
            sb.append(
                """{"title":"${escapeJson(p.title)}","description":"${escapeJson(p.description)}","startMs":${parseEpgTime(p.startTime)},"endMs":${parseEpgTime(p.endTime)},"isCurrent":${System.currentTimeMillis() in parseEpgTime(p.startTime) until parseEpgTime(p.endTime)}}"""
            )
        }
        sb.append(']')
        sb.toString()
    }

    /**
     * Returns a bare JSON array of numeric ids for one favorite type.
     */
    @JavascriptInterface
    fun getFavoriteIds(type: String): String = runWithTimeout("[]", READ_TIMEOUT_MS) {
        val ids = database.favoriteDao().getIds(type)
        "[" + ids.joinToString(",") { it.toString() } + "]"
    }

    /**
     * Returns an object keyed by contentId. "vod" and "channels" read at most 100 rows of that
     * type, "series" uses the series-progress query, and any other type reads up to 500 rows of
     * all types.
     */
    @JavascriptInterface
    fun getProgress(type: String): String = runWithTimeout("{}", READ_TIMEOUT_MS) {
        val entities = when (type) {
            "vod", "channels" -> database.watchProgressDao().getAll(type, 100)
            "series" -> database.watchProgressDao().getAllSeriesProgress()
            else -> database.watchProgressDao().getAll(500)
        }
        val sb = StringBuilder("{")
        entities.forEachIndexed { i, entity ->
            if (i > 0) sb.append(',')
            // contentId becomes a JSON object key, so it is escaped like a value.
            val contentId = escapeJson(entity.contentId)
            val position = entity.position
            val duration = entity.duration
            val progress = entity.progress
            // The four leading quotes are the raw-string opener followed by the key's opening
            // quote. position, duration and progress are emitted as bare numbers.
            sb.append(
                """"$contentId":{"position":$position,"duration":$duration,"progress":$progress}"""
            )
        }
        sb.append('}')
        sb.toString()
    }

    // ================== SYNC (SÍNCRONO — JS aguarda resultado) ==================

    @JavascriptInterface
    fun sync(deviceKey: String): Boolean {
        // device_key is stored before the sync starts, so it persists even when the sync fails or
        // times out. getDeviceKey, signRequest and clearAppData read it back.
        val prefs = activity.getSharedPreferences("obnolor", Context.MODE_PRIVATE)
        prefs.edit { putString("device_key", deviceKey) }
        // Blocks the bridge thread for up to five minutes. The result is false on timeout or
        // exception, and otherwise the success flag of the sync result.
        return runWithTimeout(false, SYNC_TIMEOUT_MS) {
            syncManager.sync(deviceKey).success
        }
    }

    // ================== WATCH PROGRESS (FIRE-AND-FORGET async) ==================

    @JavascriptInterface
    fun saveProgress(contentId: String, type: String, title: String, coverUrl: String, position: Long, duration: Long) {
        // A zero or negative duration is ignored. Float division by zero would give NaN or
        // Infinity.
        if (duration <= 0) return
        // The ratio is clamped to 0..1. A position of 1800000 in a 3600000 duration gives 0.5, and
        // a position beyond the duration gives 1.
        val progress = (position.toFloat() / duration.toFloat()).coerceIn(0f, 1f)
        // Fire-and-forget: the page gets no result, and the write finishes after this method has
        // returned.
        scope.launch {
            database.watchProgressDao().save(
                WatchProgressEntity(
                    contentId = contentId,
                    type = type,
                    name = title,
                    coverUrl = coverUrl,
                    position = position,
                    duration = duration,
                    progress = progress,
                    updatedAt = System.currentTimeMillis()
                )
            )
        }
    }

    // ================== FAVORITOS (SÍNCRONO) ==================

    @JavascriptInterface
    fun isFavorite(id: Int, type: String): Boolean = runWithTimeout(false, READ_TIMEOUT_MS) {
        // False on timeout as well as when the item is not a favorite.
        database.favoriteDao().isFavorite(id, type)
    }

    /**
     * Returns the state after the toggle: true when the item was just added, false when it was
     * removed. False is also the timeout default.
     */
    @JavascriptInterface
    fun toggleFavorite(id: Int, type: String): Boolean = runWithTimeout(false, READ_TIMEOUT_MS) {
        // The read decides between delete and insert, so two rapid calls for the same id flip the
        // state twice.
        val existing = database.favoriteDao().isFavorite(id, type)
        if (existing) {
            database.favoriteDao().delete(id, type)
            false
        } else {
            database.favoriteDao().insert(
                FavoriteEntity(streamId = id, type = type)
            )
            true
        }
    }

    // ================== WATCH HISTORY (SÍNCRONO) ==================

    @JavascriptInterface
    fun getWatchHistory(limit: Int): String = runWithTimeout("[]", 1500L) {
        // Each history row maps contentId, type, name and cover to id, type, title and cover.
        val history = database.watchProgressDao().getAll(limit)
        "[" + history.joinToString(",") { """{"id":"${escapeJson(it.contentId)}","type":"${it.type}","title":"${escapeJson(it.name)}","cover":"${escapeJson(it.coverUrl)}"}""" } + "]"
    }

    // ================== WATCH PROGRESS — Continuar vendo (SÍNCRONO) ==================

    // Returns in-progress VOD for the "Assistindo" category
    suspend fun continueWatchingVodJson(): String {
        // The type filter runs after the limit of 50, so when other types are in progress, fewer
        // than 50 VOD entries come back.
        val progressList = database.watchProgressDao().getInProgress(50)
            .filter { it.type == "vod" }
        if (progressList.isEmpty()) return "[]"

        // Strips the "vod:" prefix before parsing, so "vod:123" gives 123. Ids that do not parse
        // are left out of the lookup.
        val ids = progressList.mapNotNull { it.contentId.removePrefix("vod:").toIntOrNull() }
        // One query fetches every referenced VOD, and the map gives a direct lookup per progress
        // row in the loop.
        val vodMap = database.vodDao().getByIds(ids).associateBy { it.streamId }

        val sb = StringBuilder("[")
        // A first flag is used instead of the index, because skipped blocked entries would
        // otherwise leave stray commas.
        var first = true
        progressList.forEach { wp ->
            val numericId = wp.contentId.removePrefix("vod:").toIntOrNull() ?: 0
            val vod = vodMap[numericId]
            // Prefer full VOD entity when available
            if (vod != null && vod.categoryId == blockedCategoryId) return@forEach
            if (!first) sb.append(',')
            first = false
            // The shape matches vodToJson, so the page renders these like any VOD list.
            if (vod != null) {
                sb.append(
                    """{"streamId":${vod.streamId},"name":"${escapeJson(vod.name)}","coverUrl":"${escapeJson(vod.coverUrl)}","streamUrl":"${escapeJson(vod.streamUrl)}","rating":"${escapeJson(vod.rating)}","year":"${escapeJson(vod.year)}","plot":"${escapeJson(vod.plot)}","duration":"${escapeJson(vod.duration)}","containerExtension":"${escapeJson(vod.extension)}","backdropUrl":"${escapeJson(vod.backdropUrl)}","categoryId":${vod.categoryId}}"""
                )
            } else {
                // VOD saiu do catálogo: devolve ao menos nome + capa do progresso
                val name = escapeJson(wp.name)
                // The fallback keeps the keys of the full shape but leaves them empty or 0, which
                // the page can detect through the empty streamUrl.
                val cover = escapeJson(wp.coverUrl)
                sb.append(
                    """{"streamId":$numericId,"name":"$name","coverUrl":"$cover","streamUrl":"","rating":"","year":"","plot":"","duration":"","containerExtension":"","backdropUrl":"","categoryId":0}"""
                )
            }
        }
        sb.append(']')
        return sb.toString()
    }

    /**
     * The category id is translated inside the coroutine with no timeout. The raw offset, without
     * page alignment, and the callbackId go to CachedJsonLoader with kind 0.
     */
    @JavascriptInterface
    fun getSeriesPagedAsync(categoryId: String, limit: Int, offset: Int, callbackId: String) {
        scope.launch {
            CachedJsonLoader(0, cacheCategory("series", categoryId), this@WebBridge, offset, callbackId).load()
        }
    }

    /**
     * VOD counterpart of getSeriesPagedAsync, with CachedJsonLoader kind 1.
     */
    @JavascriptInterface
    fun getVodPagedAsync(categoryId: String, limit: Int, offset: Int, callbackId: String) {
        scope.launch {
            CachedJsonLoader(1, cacheCategory("vod", categoryId), this@WebBridge, offset, callbackId).load()
        }
    }

    /**
     * Same rows and shape as getWatchHistory, but with a 1000 ms limit and delivered through the
     * callback.
     */
    @JavascriptInterface
    fun getWatchHistoryAsync(limit: Int, callbackId: String) {
        scope.launch {
            val json = runWithTimeout("[]", READ_TIMEOUT_MS) {
                val history = database.watchProgressDao().getAll(limit)
                "[" + history.joinToString(",") { """{"id":"${escapeJson(it.contentId)}","type":"${it.type}","title":"${escapeJson(it.name)}","cover":"${escapeJson(it.coverUrl)}"}""" } + "]"
            }
            // Delivers "[]" as well when the query timed out or failed.
            evaluateJsCallback(callbackId, json)
        }
    }

    /**
     * Chama o callbackId global do JS com o resultado JSON.
     * Garante que a execução ocorra na thread da UI.
     */
    fun evaluateJsCallback(callbackId: String, json: String) {
        // Validação: só identificadores JS válidos ([_a-z]\d+) são aceitos antes de virar
        // parte de um script avaliado no WebView — evita injeção de JS via callbackId.
        if (!callbackId.matches(Regex("^[_a-z]+\\d+$"))) return

        // runOnUiThread runs the call at once when already on the UI thread and posts it
        // otherwise. activity.evaluateJsCallback is the activity's own method, not a recursive
        // call. Ids failing the pattern are dropped silently: cb_12 passes, while Cb1 and cb do
        // not.
        activity.runOnUiThread {
            activity.evaluateJsCallback(callbackId, json)
        }
    }

    /**
     * Series progress rows are keyed "seriesId:rest", so "42:7" belongs to series 42. Only the
     * part before the first colon matters here.
     */
    suspend fun continueWatchingSeriesJson(): String {
        val progressList = database.watchProgressDao().getInProgress(50)
            .filter { it.type == "series" }

        // Deduplicate by seriesId (prefix before ':'), keeping the first entry per series
        val seen = HashSet<String?>()
        // HashSet.add returns false for a repeat, so the filter keeps the first row per series in
        // the order getInProgress returns. A contentId with no colon uses the whole string as the
        // key.
        val deduped = progressList.filter { wp ->
            val seriesIdStr = wp.contentId.split(":").firstOrNull()
            seen.add(seriesIdStr)
        }
        if (deduped.isEmpty()) return "[]"

        // Ids that do not parse as ints are left out of the single batched lookup.
        val ids = deduped.mapNotNull { it.contentId.split(":").firstOrNull()?.toIntOrNull() }
        val seriesMap = database.seriesDao().getByIds(ids).associateBy { it.seriesId }

        val sb = StringBuilder("[")
        var first = true
        // Same comma handling as the VOD list, since blocked series are skipped inside the loop.
        deduped.forEach { wp ->
            val seriesIdStr = wp.contentId.split(":").firstOrNull()
            // A non-numeric series id is emitted as 0 with the progress row's own name and cover.
            val seriesId = seriesIdStr?.toIntOrNull() ?: 0
            val series = seriesMap[seriesId]
            // Skip blocked series only when we have a record and it belongs to the blocked category
            if (series != null && series.categoryId == blockedCategoryId) return@forEach
            if (!first) sb.append(',')
            // Without a catalog row, the episode suffix is cut from the stored title. "Show -
            // T2E5" becomes "Show".
            val name = escapeJson(series?.name ?: wp.name.replace(Regex(" - T\\d+E\\d+$"), ""))
            val cover = escapeJson(series?.coverUrl ?: wp.coverUrl)
            val rating = escapeJson(series?.rating ?: "")
            val year = escapeJson(series?.year ?: "")
            val plot = escapeJson(series?.plot ?: "")
            val backdrop = escapeJson(series?.backdropUrl ?: "")
            // Catalog fields missing for a fallback entry become "" or 0, keeping the shape of
            // seriesToJson.
            val catId = series?.categoryId ?: 0
            sb.append("""{"seriesId":$seriesId,"name":"$name","coverUrl":"$cover","rating":"$rating","year":"$year","plot":"$plot","backdropUrl":"$backdrop","categoryId":$catId}""")
            // first is cleared after the append. This has the same effect as clearing it before,
            // because the comma check has already run.
            first = false
        }
        sb.append(']')
        return sb.toString()
    }

    /**
     * Draws 25 random VOD ids, using the first 16 for the grid and the next 9 for the carousel.
     * With fewer than 25 rows the carousel is shorter or empty. The key "series" holds VOD here.
     */
    @JavascriptInterface
    fun getFeatured(): String = runWithTimeout("[]", READ_TIMEOUT_MS) {
        val filmIds = database.vodDao().getRandomIds(25)
        val gridSeries = filmIds.take(16)
        val carouselSeries = filmIds.drop(16).take(9)

        // A local builder whose field order differs from vodToJson and which omits duration.
        fun buildVodJson(vodList: List<VodEntity>): String {
            val sb = StringBuilder("[")
            vodList.forEachIndexed { i, v ->
                if (i > 0) sb.append(',')
                val name = escapeJson(v.name)
                val cover = escapeJson(v.coverUrl)
                val streamUrl = escapeJson(v.streamUrl)
                val rating = escapeJson(v.rating)
                val plot = escapeJson(v.plot)
                val backdrop = escapeJson(v.backdropUrl)
                val ext = escapeJson(v.extension)
                sb.append("""{"streamId":${v.streamId},"name":"$name","coverUrl":"$cover","streamUrl":"$streamUrl","rating":"$rating","year":"${v.year}","plot":"$plot","backdropUrl":"$backdrop","categoryId":${v.categoryId},"containerExtension":"$ext"}""")
            }
            sb.append(']')
            return sb.toString()
        }

        // Each part is fetched by its ids in a separate query.
        val gridJson = buildVodJson(database.vodDao().getByIds(gridSeries))
        val carouselJson = buildVodJson(database.vodDao().getByIds(carouselSeries))
        """{"series":$gridJson,"carousel":$carouselJson}"""
    }

    /**
     * Runs the blocking getFeatured inside the coroutine, so its 1000 ms limit and "[]" default
     * still apply.
     */
    @JavascriptInterface
    fun getFeaturedAsync(callbackId: String) {
        scope.launch {
            evaluateJsCallback(callbackId, getFeatured())
        }
    }

    /**
     * Reads a 14-digit time stamp, yyyyMMddHHmmss, optionally followed by a zone offset such as "
     * +0200". It returns epoch milliseconds, or 0 when it cannot read the text.
     */
    fun parseEpgTime(formatted: String): Long {
        // Anything shorter than 14 chars is 0, which the EPG filters treat as unusable.
        if (formatted.length < 14) return 0L
        return try {
            val year = formatted.substring(0, 4).toInt()
            // Calendar months are zero-based, so the month is reduced by one.
            val month = formatted.substring(4, 6).toInt() - 1
            val day = formatted.substring(6, 8).toInt()
            val hour = formatted.substring(8, 10).toInt()
            val min = formatted.substring(10, 12).toInt()
            val sec = formatted.substring(12, 14).toInt()

            // Horário em UTC deslocado pelo fuso com sinal (+hhmm / -hhmm):
            //   epochMs = UTC(wall) - offsetMs
            val offsetMs = run {
                // The search starts at index 14, so digits of the time stamp are never taken as a
                // sign. A '+' is preferred when both signs occur.
                val plus = formatted.indexOf('+', 14)
                val minus = formatted.indexOf('-', 14)
                // Any sign found sits at index 14 or later, so a positive index means an offset is
                // present.
                val signIdx = if (plus > 0) plus else if (minus > 0) minus else -1
                if (signIdx <= 0) 0L // no zone → assume UTC
                else {
                    val zone = formatted.substring(signIdx)
                    // Whitespace is removed, so "+02 00" reads like "+0200".
                    val clean = zone.replace(Regex("\\s"), "")
                    val sign = if (clean[0] == '-') -1 else 1
                    val hh = clean.substring(1, 3).toIntOrNull() ?: 0
                    // Minutes are optional: "+02" means two hours. Unparsable parts count as 0.
                    val mm = if (clean.length >= 5) clean.substring(3, 5).toIntOrNull() ?: 0 else 0
                    // "+0530" gives (5*60+30)*60000 = 19800000 ms, and "-0300" gives -10800000.
                    sign * (hh * 60 + mm) * 60_000L
                }
            }

            // A UTC calendar keeps the device's time zone out of the conversion.
            val utcCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            utcCal.set(year, month, day, hour, min, sec)
            // getInstance starts from the current time, so the leftover milliseconds must be
            // cleared, or each result would be off by up to 999 ms.
            utcCal.set(Calendar.MILLISECOND, 0)
            // Subtracting the offset maps wall time to UTC. 20:00:00 at +0200 becomes 18:00:00
            // UTC.
            utcCal.timeInMillis - offsetMs
        } catch (e: Exception) { 0L }
    }

    // ================== PLAYER (NATIVE EXOPLAYER) ==================

    @JavascriptInterface
    fun playChannel(url: String, name: String) {
        // The UI is refreshed first, then play is posted to the player manager's handler. A player
        // view is attached at position 0 only when the container has no parent yet.
        activity.refreshUi()
        val playerManager = activity.playerManager
        playerManager.mainHandler.post {
            playerManager.play(url, name)
        }
        // Reads the container from the bridge thread while the play call is still pending on the
        // handler.
        if (activity.playerManager.container?.parent == null) {
            activity.attachPlayerView(0)
        }
    }

    /**
     * In fullscreen this reuses switchMedia with the activity's current contentId. Because the ids
     * match, switchMedia saves no progress for the outgoing item.
     */
    @JavascriptInterface
    fun playFullscreen(url: String, name: String, startPositionMs: Long) {
        if (activity.playerManager.fullscreen) {
            switchMedia(url, name, activity.contentId, activity.episodeId, activity.contentType)
            if (startPositionMs > 0) {
                // The seek is posted to the main looper separately, after the play request, and
                // only for a positive start position.
                Handler(Looper.getMainLooper()).post {
                    activity.playerManager.seekToMs(startPositionMs)
                }
            }
            return
        }
        // Outside fullscreen the VOD starts through the handler and fullscreen is entered
        // afterwards on the UI thread.
        activity.refreshUi()
        val playerManager = activity.playerManager
        playerManager.mainHandler.post {
            playerManager.playVod(url, name)
        }
        if (startPositionMs > 0) {
            Handler(Looper.getMainLooper()).post {
                activity.playerManager.seekToMs(startPositionMs)
            }
        }
        // enterFullscreen toggles only when not already fullscreen, so running it here cannot flip
        // the player back out.
        activity.runOnUiThread { enterFullscreen() }
    }

    /**
     * stop is called directly on the bridge thread, and only the switch back to the menu goes to
     * the UI thread.
     */
    @JavascriptInterface
    fun stopPlayer() {
        activity.playerManager.stop()
        activity.runOnUiThread {
            activity.showMenu()
        }
    }

    /**
     * Retry runs on the player manager's handler, like play.
     */
    @JavascriptInterface
    fun forceRetryPlayer() {
        val playerManager = activity.playerManager
        playerManager.mainHandler.post { playerManager.retry() }
    }

    /**
     * Reports the fullscreen flag, the same value isFullscreen returns.
     */
    @JavascriptInterface
    fun isPlayerActive(): Boolean = activity.playerManager.fullscreen

    /**
     * Reads the flag from the bridge thread without switching threads.
     */
    @JavascriptInterface
    fun isFullscreen(): Boolean = activity.playerManager.fullscreen

    /**
     * Stores the metadata that switchMedia later uses to save progress for the outgoing item and
     * that playFullscreen passes along.
     */
    @JavascriptInterface
    fun setPlaybackInfo(contentId: String, episodeId: String, title: String, type: String) {
        activity.contentId = contentId
        activity.episodeId = episodeId
        activity.contentTitle = title
        activity.contentType = type
    }

    /**
     * The first argument sets hasPreviousEpisode and the second sets hasNextEpisode. The controls
     * are then redrawn on the UI thread.
     */
    @JavascriptInterface
    fun setEpisodeNav(playing: Boolean, hasNext: Boolean) {
        activity.hasPreviousEpisode = playing
        activity.hasNextEpisode = hasNext
        activity.runOnUiThread { activity.updateFullscreenControls() }
    }

    /**
     * Saves progress for the item being left, stores the new metadata on the activity, refreshes
     * the UI, posts playVod to the handler and updates the title on the UI thread.
     */
    @JavascriptInterface
    fun switchMedia(url: String, name: String, contentId: String, episodeId: String, type: String) {
        // Auto-save progress for the old media before switching
        val oldId = activity.contentId
        // A save happens only when a previous id exists and differs from the new one.
        if (oldId.isNotBlank() && oldId != contentId) {
            // Position and duration are read before playVod is posted, so they still belong to the
            // outgoing item.
            val oldPos = activity.playerManager.getPosition()
            val oldDur = activity.playerManager.getDuration()
            // The player must report a positive position and duration. The save then goes through
            // saveProgress with an empty cover URL.
            if (oldPos > 0 && oldDur > 0) {
                saveProgress(oldId, activity.contentType, activity.contentTitle, "", oldPos, oldDur)
            }
        }
        // The metadata is updated before the play post, so a later switch sees this item as the
        // one to save.
        activity.contentId = contentId
        activity.episodeId = episodeId
        activity.contentTitle = name
        activity.contentType = type
        activity.refreshUi()
        val playerManager = activity.playerManager
        playerManager.mainHandler.post {
            playerManager.playVod(url, name)
        }
        activity.runOnUiThread {
            activity.updateTitle(name)
        }
    }

    /**
     * Guards the toggle, because toggleFullscreen flips the state rather than setting it.
     */
    @JavascriptInterface
    fun enterFullscreen() {
        if (!activity.playerManager.fullscreen) {
            activity.playerManager.toggleFullscreen()
        }
    }

    /**
     * Parses the page's channel list into maps with name, url, logoUrl and epgChannelId. A missing
     * key becomes "". The list and the selected index are stored on the activity before fullscreen
     * is entered.
     */
    @JavascriptInterface
    fun enterFullscreenWithChannels(channelsJson: String, index: Int) {
        try {
            val array = JSONArray(channelsJson)
            val channels = ArrayList<Map<String, String>>()
            for (i in 0 until array.length()) {
                val obj = array.getJSONObject(i)
                channels.add(
                    mapOf(
                        "name" to obj.optString("name", ""),
                        "url" to obj.optString("url", ""),
                        "logoUrl" to obj.optString("logoUrl", ""),
                        "epgChannelId" to obj.optString("epgChannelId", "")
                    )
                )
            }
            // The index is capped at the last element. Index 10 with 5 channels selects 4, and an
            // empty list gives 0.
            val selected = index.coerceAtMost((channels.size - 1).coerceAtLeast(0))
            activity.channelList = channels
            activity.currentChannelIndex = selected
            if (!activity.playerManager.fullscreen) {
                activity.playerManager.toggleFullscreen()
            }
        } catch (e: Exception) {
            if (!activity.playerManager.fullscreen) {
                activity.playerManager.toggleFullscreen()
            }
        }
    }

    @JavascriptInterface
    fun exitFullscreen() {
        activity.playerManager.exitFullscreen()
    }

    @JavascriptInterface
    fun toggleFullscreen() {
        activity.playerManager.toggleFullscreen()
    }

    /**
     * finishAndRemoveTask closes the activity and removes its task from recents.
     */
    @JavascriptInterface
    fun exitApp() {
        activity.finishAndRemoveTask()
    }

    /**
     * Only one sync runs at a time. A call made while one is running gets "false" through the
     * callback at once.
     */
    @JavascriptInterface
    fun syncAsync(deviceKey: String, callbackId: String) {
        if (syncInProgress) {
            evaluateJsCallback(callbackId, "false")
            return
        }
        // As in sync, the key is stored before work begins.
        val prefs = activity.getSharedPreferences("obnolor", Context.MODE_PRIVATE)
        prefs.edit { putString("device_key", deviceKey) }
        // The flag is set before the launch, so a call arriving right after this one already sees
        // it.
        syncInProgress = true
        scope.launch {
            try {
                // The callbackId goes to channelSyncJob with kind 3.
                channelSyncJob(this@WebBridge, 3, callbackId, deviceKey)
            } finally {
                // finally clears the flag after success, an exception or cancellation alike.
                syncInProgress = false
            }
        }
    }

    /**
     * Async version of getChannels. Here "Favoritos" is read with no timeout wrapper, while other
     * ids have the 1000 ms limit.
     */
    @JavascriptInterface
    fun getChannelsAsync(categoryId: String, callbackId: String) {
        scope.launch {
            val json = if (categoryId == "Favoritos") {
                favoriteChannelsJson()
            } else {
                runWithTimeout("[]", READ_TIMEOUT_MS) {
                    val catId = categoryId.toIntOrNull()
                    if (catId == null || catId == blockedCategoryId) "[]"
                    else channelsJson(cacheCategory("live", categoryId))
                }
            }
            evaluateJsCallback(callbackId, json)
        }
    }

    /**
     * Keeps programmes that end after four hours ago and start before eight hours ahead. A
     * programme that ended five hours ago is dropped.
     */
    @JavascriptInterface
    fun getEpgAsync(channelId: String, callbackId: String) {
        scope.launch {
            val json = runWithTimeout("[]", READ_TIMEOUT_MS) {
                val beforeMs = System.currentTimeMillis() - (4 * 60 * 60 * 1000L)
                val afterMs = System.currentTimeMillis() + (8 * 60 * 60 * 1000L)
                val programs = database.epgDao().getByChannel(channelId)
                    .filter { parseEpgTime(it.endTime) >= beforeMs && parseEpgTime(it.startTime) <= afterMs }
                val sb = StringBuilder("[")
                programs.forEachIndexed { i, p ->
                    if (i > 0) sb.append(',')
                    sb.append(
                        """{"title":"${escapeJson(p.title)}","description":"${escapeJson(p.description)}","startMs":${parseEpgTime(p.startTime)},"endMs":${parseEpgTime(p.endTime)},"isCurrent":${System.currentTimeMillis() in parseEpgTime(p.startTime) until parseEpgTime(p.endTime)}}"""
                    )
                }
                sb.append(']')
                sb.toString()
            }
            evaluateJsCallback(callbackId, json)
        }
    }

    /**
     * Returns one object keyed by channel id that holds only the programme airing now. Channels
     * with none are left out, and the budget is 3000 ms for the combined query.
     */
    @JavascriptInterface
    fun getEpgBatchAsync(channelIdsJson: String, callbackId: String) {
        scope.launch {
            val json = runWithTimeout("{}", 3000L) {
                // Malformed JSON throws here, and runWithTimeout turns that into "{}".
                val ids = org.json.JSONArray(channelIdsJson)
                val channelIds = (0 until ids.length()).mapNotNull {
                    // optString gives "" for non-string or missing entries, and blank ids are
                    // dropped.
                    ids.optString(it).takeIf { id -> id.isNotBlank() }
                }
                if (channelIds.isEmpty()) return@runWithTimeout "{}"
                val now = System.currentTimeMillis()
                // One query covers every channel, and the rows are grouped by channelId for the
                // loop.
                val results = database.epgDao().getByChannels(channelIds)
                val byChannel = results.groupBy { it.channelId }
                val obj = org.json.JSONObject()
                for (id in channelIds) {
                    // The first row in DAO order that spans now wins.
                    val current = byChannel[id]?.firstOrNull {
                        val s = parseEpgTime(it.startTime)
                        val e = parseEpgTime(it.endTime)
                        // 1..now excludes a start of 0 from a failed parse. The end must be
                        // strictly after now.
                        s in 1..now && e > now
                    } ?: continue
                    // JSONObject escapes the title here, unlike the template builders.
                    obj.put(id, org.json.JSONObject().apply {
                        put("title", current.title)
                        put("startMs", parseEpgTime(current.startTime))
                        put("endMs", parseEpgTime(current.endTime))
                        put("isCurrent", true)
                    })
                }
                obj.toString()
            }
            evaluateJsCallback(callbackId, json)
        }
    }

    /**
     * Async version of getChannelCategories, with the same filter and shape.
     */
    @JavascriptInterface
    fun getChannelCategoriesAsync(callbackId: String) {
        scope.launch {
            val json = runWithTimeout("[]", READ_TIMEOUT_MS) {
                val cats = database.categoryDao().getByType("live").filter { it.categoryId != blockedCategoryId }
                "[" + cats.joinToString(",") { """{"id":${it.categoryId},"name":"${escapeJson(it.categoryName)}"}""" } + "]"
            }
            evaluateJsCallback(callbackId, json)
        }
    }

    /**
     * Async version of getSeriesCategories.
     */
    @JavascriptInterface
    fun getSeriesCategoriesAsync(callbackId: String) {
        scope.launch {
            val json = runWithTimeout("[]", READ_TIMEOUT_MS) {
                val cats = database.categoryDao().getByType("series").filter { it.categoryId != blockedCategoryId }
                "[" + cats.joinToString(",") { """{"id":${it.categoryId},"name":"${escapeJson(it.categoryName)}"}""" } + "]"
            }
            evaluateJsCallback(callbackId, json)
        }
    }

    /**
     * Async version of getVodCategories.
     */
    @JavascriptInterface
    fun getVodCategoriesAsync(callbackId: String) {
        scope.launch {
            val json = runWithTimeout("[]", READ_TIMEOUT_MS) {
                val cats = database.categoryDao().getByType("vod").filter { it.categoryId != blockedCategoryId }
                "[" + cats.joinToString(",") { """{"id":${it.categoryId},"name":"${escapeJson(it.categoryName)}"}""" } + "]"
            }
            evaluateJsCallback(callbackId, json)
        }
    }

    /**
     * A short query is answered at once from the bridge thread. Longer ones run searchJson with a
     * 1500 ms limit in the scope.
     */
    @JavascriptInterface
    fun searchAsync(query: String, type: String, callbackId: String) {
        if (query.length < 2) { evaluateJsCallback(callbackId, "[]"); return }
        scope.launch {
            val json = runWithTimeout("[]", 1500L) {
                searchJson(query, type)
            }
            evaluateJsCallback(callbackId, json)
        }
    }

    @JavascriptInterface
    fun downloadAndInstallApkAsync(url: String, checksum: String, callbackId: String) {
        // Without install permission the page is told to ask for it, and no download starts.
        // Otherwise ApkDownloadTask runs as the block of a coroutine in the scope.
        if (!canInstallApks()) {
            evaluateJsCallback(callbackId, "{\"phase\":\"needs_permission\"}")
            return
        }
        // The streamed download with progress and SHA-256 check, then the installer.
        scope.launch(block = ApkDownloadTask(this, url, callbackId, checksum, null) as suspend CoroutineScope.() -> Unit)
    }

    /**
     * From API 26 the app must hold the install-unknown-apps permission. Below that there is no
     * per-app setting, so the answer is true.
     */
    @JavascriptInterface
    fun canInstallApks(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.packageManager.canRequestPackageInstalls()
        } else true
    }

    /**
     * Opens the system page where the user grants this app install permission, and returns false
     * when the intent cannot be started. Below API 26 it opens nothing and returns true.
     */
    @JavascriptInterface
    fun openInstallPermissionSettings(): Boolean {
        val ctx = activity
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return try {
                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:${ctx.packageName}")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                ctx.startActivity(intent)
                true
            } catch (e: Exception) { false }
        }
        return true
    }

    /**
     * runOnMainThread runs audioTracks on the main thread and returns "[]" by default. The result
     * is cast to String.
     */
    @JavascriptInterface
    fun getAudioTracks(): String = activity.playerManager.runOnMainThread("[]") { audioTracks() } as String

    // The page calls on its own thread; the player is used on the main thread only.
    private fun audioTracks(): String {
        // Without a VOD player the list is "[]".
        val exoPlayer = activity.playerManager.vodPlayer?.player ?: return "[]"
        val result = StringBuilder("[")
        var first = true
        var index = 0
        // index counts across every audio group. With groups of 2 and 3 tracks, the entries are
        // numbered 0 to 4, matching what selectAudio expects.
        for (group in exoPlayer.currentTracks.groups) {
            if (group.type == C.TRACK_TYPE_AUDIO) {
                for (i in 0 until group.length) {
                    val format = group.getTrackFormat(i)
                    val language = format.language
                    if (!first) result.append(',')
                    first = false
                    // An unknown language is reported as "und". The label falls back to the
                    // language, then to "Audio n", where n restarts in each group.
                    val lang = language ?: "und"
                    val label = format.label ?: language ?: "Audio ${i + 1}"
                    result.append("""{"index":${index++},"language":"${escapeJson(lang)}","label":"${escapeJson(label)}","selected":${group.isTrackSelected(i)}}""")
                }
            }
        }
        result.append(']')
        return result.toString()
    }

    /**
     * Runs on the UI thread and returns nothing to the page.
     */
    @JavascriptInterface
    fun selectAudioTrack(trackIndex: Int) = activity.runOnUiThread { selectAudio(trackIndex) }

    /**
     * Converts the flat index from getAudioTracks back to a group and a track. With groups of 2
     * and 3 tracks, index 3 passes the first group (skipped becomes 2) and selects track 1 of the
     * second group.
     */
    private fun selectAudio(trackIndex: Int) {
        val exoPlayer = activity.playerManager.vodPlayer?.player ?: return
        val params = exoPlayer.trackSelectionParameters as DefaultTrackSelector.Parameters
        val paramsBuilder = params.buildUpon()
        var skipped = 0
        for (group in exoPlayer.currentTracks.groups) {
            // trackIndex counts the tracks of every audio group, as the lists above do.
            if (group.type == C.TRACK_TYPE_AUDIO && trackIndex - skipped < group.length) {
                // The override forces that track within its group on the next selection.
                paramsBuilder.addOverride(TrackSelectionOverride(group.mediaTrackGroup, trackIndex - skipped))
                break
            }
            if (group.type == C.TRACK_TYPE_AUDIO) skipped += group.length
        }
        // The parameters are reassigned even when no group matched, leaving the selection
        // unchanged.
        exoPlayer.trackSelectionParameters = paramsBuilder.build()
    }

    @JavascriptInterface
    fun getSubtitleTracks(): String = activity.playerManager.runOnMainThread("[]") { subtitleTracks() } as String

    /**
     * Same walk as audioTracks, for text tracks. The fallback label is "Legenda n".
     */
    private fun subtitleTracks(): String {
        val exoPlayer = activity.playerManager.vodPlayer?.player ?: return "[]"
        val result = StringBuilder("[")
        var first = true
        var index = 0
        for (group in exoPlayer.currentTracks.groups) {
            if (group.type == C.TRACK_TYPE_TEXT) {
                for (i in 0 until group.length) {
                    val format = group.getTrackFormat(i)
                    val language = format.language
                    if (!first) result.append(',')
                    first = false
                    val lang = language ?: "und"
                    val label = format.label ?: language ?: "Legenda ${i + 1}"
                    result.append("""{"index":${index++},"language":"${escapeJson(lang)}","label":"${escapeJson(label)}","selected":${group.isTrackSelected(i)}}""")
                }
            }
        }
        result.append(']')
        return result.toString()
    }

    @JavascriptInterface
    fun selectSubtitleTrack(trackIndex: Int) = activity.runOnUiThread { selectSubtitle(trackIndex) }

    /**
     * A negative index turns subtitles off by disabling the whole text track type.
     */
    private fun selectSubtitle(trackIndex: Int) {
        val exoPlayer = activity.playerManager.vodPlayer?.player ?: return
        if (trackIndex < 0) {
            val params = exoPlayer.trackSelectionParameters as DefaultTrackSelector.Parameters
            exoPlayer.trackSelectionParameters = params.buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true).build()
            return
        }
        val params = exoPlayer.trackSelectionParameters as DefaultTrackSelector.Parameters
        val paramsBuilder = params.buildUpon()
        // Text is re-enabled first, since an earlier call with a negative index would otherwise
        // keep any override hidden.
        paramsBuilder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
        var skipped = 0
        for (group in exoPlayer.currentTracks.groups) {
            // trackIndex counts the tracks of every text group, as the lists above do.
            if (group.type == C.TRACK_TYPE_TEXT && trackIndex - skipped < group.length) {
                paramsBuilder.addOverride(TrackSelectionOverride(group.mediaTrackGroup, trackIndex - skipped))
                break
            }
            // Uses the same flat numbering as subtitleTracks.
            if (group.type == C.TRACK_TYPE_TEXT) skipped += group.length
        }
        exoPlayer.trackSelectionParameters = paramsBuilder.build()
    }

    /**
     * Returns the model, the OS release with its API level, ANDROID_ID and a fixed app_version
     * string that is not read from the package.
     */
    @SuppressLint("HardwareIds")
    @JavascriptInterface
    fun getDeviceInfo(): String {
        return "{\"model\":\"${Build.MODEL}\",\"os\":\"Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})\",\"android_id\":\"${Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)}\",\"app_version\":\"1.0.7\"}"
    }

    /**
     * Returns "" until sync or syncAsync has stored a key, and again after clearAppData.
     */
    @JavascriptInterface
    fun getDeviceKey(): String {
        val prefs = activity.getSharedPreferences("obnolor", Context.MODE_PRIVATE)
        return prefs.getString("device_key", "") ?: ""
    }

    /**
     * From API 28, longVersionCode is read and cut to Int, which keeps only its low 32 bits.
     * Failures give 0.
     */
    @JavascriptInterface
    fun getAppVersionCode(): Int {
        val ctx = activity
        return try {
            val packageInfo: PackageInfo = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode.toInt()
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode
            }
        } catch (e: Exception) { 0 }
    }

    /**
     * Returns "" when the name is null or the lookup fails.
     */
    @JavascriptInterface
    fun getAppVersionName(): String {
        val ctx = activity
        return try {
            ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: ""
        } catch (e: Exception) { "" }
    }

    // Registra o dispositivo e devolve o resultado ao callback.
    @JavascriptInterface
    fun registerDeviceAsync(sessionToken: String, machineKey: String, deviceName: String, deviceLabel: String, callbackId: String) {
        // The DeviceIdentityManager singleton registers the device in the scope. The page is told
        // only the success flag, and only when it gave a callback id.
        scope.launch {
            val result = com.obnolor.web.security.DeviceIdentityManager.getInstance(activity)
                .registerDevice(sessionToken, machineKey, deviceName, deviceLabel)
            if (callbackId.isNotBlank()) {
                evaluateJsCallback(callbackId, """{"success":${result.success}}""")
            }
        }
    }

    // Assina "METHOD:uri:body:ts" com HMAC-SHA256 usando a chave local do dispositivo.
    @JavascriptInterface
    @Throws(IOException::class, InvalidKeyException::class, NoSuchAlgorithmException::class)
    fun signRequest(method: String, uri: String, body: String): String {
        // Without a local signing key the page gets "{}" instead of a token.
        val key = loadSigningKey(activity) ?: return "{}"
        // The time stamp is in seconds and is part of the signed text.
        val ts = System.currentTimeMillis() / 1000L
        // Locale.ROOT keeps uppercasing independent of the device locale. Method post, uri /a,
        // empty body and ts 1000 give "POST:/a::1000".
        val message = method.uppercase(Locale.ROOT) + ":" + uri + ":" + body + ":" + ts
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key, "HmacSHA256"))
        // Each MAC byte becomes two lowercase hex digits, so the token is 64 chars.
        val token = mac.doFinal(message.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
        // Returns ts as a string, the token and the stored device key, escaped, or "" when unset.
        val dk = activity.getSharedPreferences("obnolor", Context.MODE_PRIVATE).getString("device_key", "")
        return "{\"ts\":\"$ts\",\"token\":\"$token\",\"dk\":\"${escapeJson(dk ?: "")}\"}"
    }

    /**
     * The start time is taken on the bridge thread before the launch and passed to
     * UpdateCheckTask.run. Whatever JSON that returns goes to the callback.
     */
    @JavascriptInterface
    fun checkAppUpdateAsync(callbackId: String) {
        val startedAt = System.currentTimeMillis()
        scope.launch {
            val argumentsJson = UpdateCheckTask(activity).run(startedAt)
            evaluateJsCallback(callbackId, argumentsJson)
        }
    }

    // P2P: liga o P2PManager (só aceita 1x).
    @JavascriptInterface
    fun initP2p() {
        // Starts the P2P manager when the application object is of the expected class. Anything
        // thrown is swallowed, so the page sees no error.
        try {
            (activity.application as? ObnoLorApplication)?.p2pManager?.start()
        } catch (e: Throwable) {
        }
    }

    /**
     * Resets the device on the server side, clears both preference files, then empties the Room
     * tables.
     */
    @SuppressLint("HardwareIds")
    @JavascriptInterface
    fun clearAppData() {
        val ctx = activity
        val prefs = ctx.getSharedPreferences("obnolor", Context.MODE_PRIVATE)
        val dk = prefs.getString("device_key", "") ?: ""
        val androidId = try {
            Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        } catch (_: Exception) { "" }
        // O reset do dispositivo usa o device_key, por isso é disparado antes de limpar as preferências.
        if (dk.isNotBlank() && androidId.isNotBlank()) {
            // dk is captured in a local before the preferences are cleared, so the reset still has
            // the key after the clear.
            scope.launch {
                syncManager.resetDevice(dk, androidId)
            }
        }
        // Removes device_key, the parental PIN and everything else in the main preferences file.
        prefs.edit { clear() }
        // Also clears the player's preferences file. clearAllTables is then launched in the scope,
        // so this method returns before the tables are empty.
        ctx.getSharedPreferences("obnolor_player", Context.MODE_PRIVATE).edit { clear() }
        // Room DB => catálogo/sync
        scope.launch { database.clearAllTables() }
    }

    // The device reset of clearAppData is the logout POST of ActionCoroutine (kind 1).
    private fun SyncManager.resetDevice(deviceKey: String, androidId: String) =
        scope.launch(block = ActionCoroutine(deviceKey, androidId, this@WebBridge, null, 1) as suspend CoroutineScope.() -> Unit)

    /**
     * Messages sent from the page are discarded.
     */
    @JavascriptInterface
    fun log(msg: String) {
    }

    // Posição/duração do player nativo
    @JavascriptInterface
    fun getPlayerPosition(): Long = try { activity.playerManager.getPosition() } catch (_: Exception) { -1L }

    /**
     * Returns -1 when the player throws, which the page can tell apart from a duration of 0.
     */
    @JavascriptInterface
    fun getPlayerDuration(): Long = try { activity.playerManager.getDuration() } catch (_: Exception) { -1L }

    /**
     * Calls navigator.goToScreen on the UI thread.
     */
    @JavascriptInterface
    fun hideOfflineOverlay() = activity.runOnUiThread {
        activity.navigator.goToScreen()
    }

    /**
     * Calls navigator.goToView("payment") on the UI thread.
     */
    @JavascriptInterface
    fun showOfflineOverlay() = activity.runOnUiThread {
        activity.navigator.goToView("payment")
    }

    /**
     * Delegates to the activity on the UI thread.
     */
    @JavascriptInterface
    fun showOfflineOverlayIfOffline() = activity.runOnUiThread {
        activity.showOfflineOverlayIfOffline()
    }

    /**
     * Delegates to the activity's probe variant on the UI thread.
     */
    @JavascriptInterface
    fun showOfflineOverlayWithProbe() = activity.runOnUiThread {
        activity.showOfflineOverlayWithProbe()
    }

    // ObnoLor.setParentalPin("1234") — registra o PIN parental (4 dígitos) no SharedPreferences ("obnolor").
    @JavascriptInterface
    fun setParentalPin(pin: String) {
        // Anything but exactly four digit chars is ignored with no answer to the page. isDigit
        // also accepts digits of other Unicode scripts.
        if (pin.length != 4 || !pin.all { it.isDigit() }) return
        val prefs = activity.getSharedPreferences("obnolor", Context.MODE_PRIVATE)
        prefs.edit { putString("parental_pin", pin) }
    }

    // ObnoLor.getParentalPin() — retorna o PIN parental ("0000" se não configurado).
    @JavascriptInterface
    fun getParentalPin(): String {
        // Returns "0000" when no PIN is stored, including after clearAppData.
        val prefs = activity.getSharedPreferences("obnolor", Context.MODE_PRIVATE)
        return prefs.getString("parental_pin", "0000") ?: "0000"
    }

    // ================== LAST SYNC (SÍNCRONO) ==================

    @JavascriptInterface
    fun getLastSyncMs(): Long = runWithTimeout(0L, READ_TIMEOUT_MS) {
        // ContentCacheLoader with selector 3, cast to Long. The result is 0 on timeout or a failed
        // cast.
        ContentCacheLoader(3, this@WebBridge)() as Long
    }

    @JavascriptInterface
    fun hasSyncedData(): Boolean = runWithTimeout(false, READ_TIMEOUT_MS) {
        // Only checks that a last_sync value exists, whatever it holds.
        database.appConfigDao().getValue("last_sync") != null
    }

    // ================== FAVORITOS (JSON) ==================

    suspend fun favoriteChannelsJson(): String {
        // Unlike channelsToJson, this adds the channel's num field and reserves 120 chars per
        // entry.
        val channels = database.channelDao().getFavorites()
        if (channels.isEmpty()) return "[]"
        val sb = StringBuilder(channels.size * 120)
        sb.append('[')
        channels.forEachIndexed { i, c ->
            if (i > 0) sb.append(',')
            sb.append("""{"streamId":${c.streamId},"name":"${escapeJson(c.name)}","logoUrl":"${escapeJson(c.logoUrl)}","streamUrl":"${escapeJson(c.streamUrl)}","epgChannelId":"${escapeJson(c.epgChannelId)}","num":${c.num}}""")
        }
        sb.append(']')
        return sb.toString()
    }

    suspend fun favoriteSeriesJson(): String {
        // Serialised with the shared seriesToJson.
        val series = database.seriesDao().getFavorites()
        if (series.isEmpty()) return "[]"
        return seriesToJson(series)
    }

    suspend fun favoriteVodJson(): String {
        // Serialised with the shared vodToJson, so favorites have the same shape as category
        // pages.
        val vod = database.vodDao().getFavorites()
        if (vod.isEmpty()) return "[]"
        return vodToJson(vod)
    }

}
