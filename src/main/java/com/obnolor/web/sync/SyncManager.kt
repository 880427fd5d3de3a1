/*
 * Pulls a device's full catalogue from the sync server and rebuilds the local Room tables and JSON
 * caches from it. sync drives the whole run: fetchSyncBody downloads the body through
 * retryWithBackoff, and Gson parses it into a SyncResponse. The channel, movie, series, category
 * and EPG tables are then replaced in turn, followed by the FTS tables, the featured backdrops and
 * the paged JSON cache rows. Items and category rows have the same prefixes stripped from their
 * category names, so cache keys built from item groups match the names listed under
 * categories:live, categories:vod and categories:series. Exceptions are caught and returned as a
 * SyncResult instead of being thrown.
 */
package com.obnolor.web.sync

import android.content.Context
import androidx.room.withTransaction
import com.google.gson.Gson
import com.obnolor.web.db.AppConfigEntity
import com.obnolor.web.db.AppDatabase
import com.obnolor.web.db.CategoryEntity
import com.obnolor.web.db.ChannelEntity
import com.obnolor.web.db.EpgEntity
import com.obnolor.web.db.JsonCacheEntity
import com.obnolor.web.db.SeriesEntity
import com.obnolor.web.db.VodEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import unnamed.ContextInterceptor
import unnamed.HttpConstants

class SyncManager(private val context: Context) {
    private val TAG = "SyncManager"
    /**
     * Read from the sync.base_url system property when each SyncManager is built, with the
     * built-in default as fallback; fetchSyncBody appends /api/web/sync/<deviceKey> to it.
     */
    private val BASE_URL = System.getProperty("sync.base_url", "https://sync-server.example")
    private val gson = Gson()
    internal val db = AppDatabase.getInstance(context)
    /**
     * One client serves both the catalogue fetch and every backdrop download; the 120-second read
     * timeout applies to the catalogue body, which is read in one call.
     */
    private val client = OkHttpClient.Builder()
        .dns(HttpConstants.DEFAULT)
        .addInterceptor(ContextInterceptor(context))
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .build()

    /**
     * Items per cached page. savePagedVod and savePagedSeries also use it to compute the offset in
     * each page key, so readers of those keys must step by the same size.
     */
    private val PAGE_SIZE = 100

    /**
     * Any stored channel counts as proof of a finished sync. On a fresh database, a sync whose
     * payload had no usable channels leaves this false.
     */
    suspend fun hasSyncedData(): Boolean = withContext(Dispatchers.IO) {
        db.channelDao().count() > 0
    }

    /**
     * Retries a block with exponential backoff.
     * [PermanentSyncError] is NOT retried — it propagates immediately.
     */
    private suspend fun <T> retryWithBackoff(
        maxAttempts: Int,
        initialDelayMs: Long,
        block: suspend (attempt: Int) -> T
    ): T {
        // With maxAttempts 4 and initialDelayMs 1000 the waits are 1000, 2000 and 4000 ms, about 7
        // s in all. No wait follows the last attempt, and its error is the one rethrown.
        var lastError: Exception? = null
        var delayMs = initialDelayMs
        for (attempt in 1..maxAttempts) {
            try {
                return block(attempt)
            } catch (e: PermanentSyncError) {
                throw e // Never retry auth / server-side rejections
            } catch (e: Exception) {
                lastError = e
                if (attempt < maxAttempts) {
                    if (delayMs > 0) delay(delayMs)
                    delayMs *= 2
                }
            }
        }
        // lastError is null only when maxAttempts is below 1 and the loop never ran, so the
        // fallback IOException covers that case.
        throw lastError ?: IOException("Falha após $maxAttempts tentativas")
    }

    /**
     * Fetches the sync payload as a raw JSON string, with retries on transient errors only.
     * HTTP 401/403/422 throw [PermanentSyncError] immediately (no retry).
     * HTTP 429/5xx throw IOException and are retried.
     */
    private suspend fun fetchSyncBody(deviceKey: String): String {
        // The request is built once and reused for every attempt, with the key placed in the path
        // as given.
        val request = Request.Builder()
            .url("$BASE_URL/api/web/sync/$deviceKey")
            .header("Accept", "application/json")
            .build()

        // Any other non-2xx code, such as 404, also ends as an IOException and is retried. So is a
        // successful response with no body, and so are network exceptions thrown by execute.
        return retryWithBackoff(maxAttempts = 4, initialDelayMs = 1_000) {
            val response = client.newCall(request).execute()
            // use closes the response on every branch, including the throwing ones, before the
            // next attempt opens a new call.
            response.use { resp ->
                when {
                    resp.isSuccessful -> resp.body?.string()
                        ?: throw IOException("Resposta vazia do servidor.")
                    resp.code == 401 || resp.code == 403 ->
                        throw PermanentSyncError(
                            resp.code,
                            "Login expirado. Faça login novamente."
                        )
                    resp.code == 422 ->
                        throw PermanentSyncError(
                            resp.code,
                            "Usuário ou senha incorretos."
                        )
                    resp.code == 429 ->
                        throw IOException("Muitas tentativas. Aguarde alguns minutos.")
                    resp.code in 500..599 ->
                        throw IOException("Servidor temporariamente indisponível (erro ${resp.code}).")
                    else ->
                        throw IOException("Erro de conexão (HTTP ${resp.code}).")
                }
            }
        }
    }

    /**
     * Steps run in a fixed order. Tables are replaced first, then FTS, featured images and caches,
     * because the FTS rows are read from the replaced tables and the caches from the in-memory
     * lists built here.
     */
    suspend fun sync(
        deviceKey: String,
        onProgress: ((Int, Int) -> Unit)? = null
    ): SyncResult = withContext(Dispatchers.IO) {
        try {
            // Fetch with automatic retries and permanent-error detection
            val jsonBody = try {
                fetchSyncBody(deviceKey)
            } catch (e: PermanentSyncError) {
                // Permanent rejections return here with the HTTP status as errorCode. Every other
                // failure falls to the outer catch and reports -1.
                return@withContext SyncResult(
                    success = false,
                    errorCode = e.code,
                    errorMessage = e.message ?: "Erro de autenticação."
                )
            }
            // Progress is reported only at 1, 3, 5 and 9 of 10, the last just before the success
            // result.
            onProgress?.invoke(1, 10)
            // A malformed body makes Gson throw, which lands in the outer catch as a generic sync
            // error.
            val response = gson.fromJson(jsonBody, SyncResponse::class.java)

            // Load channels
            val channelCategoryMap = response.live_categories?.associateBy { it.category_id } ?: emptyMap()
            // Missing ids, category ids and numbers default to 0, and missing names to an empty
            // string.
            val channels = response.channels?.mapNotNull { ch ->
                val cat = channelCategoryMap[ch.category_id]
                val rawCatName = cat?.category_name
                val cleanCatName = rawCatName?.removePrefix("Canais: ")?.removePrefix("canais: ")?.trim()
                // A channel is dropped when its category is unknown or the stripped name is blank.
                // "Canais: Esportes" is kept as "Esportes", while "Canais: " becomes empty and the
                // channel is skipped.
                if (rawCatName.isNullOrBlank() || cleanCatName.isNullOrBlank()) return@mapNotNull null
                ChannelEntity(
                    streamId = ch.stream_id ?: 0,
                    name = ch.name ?: "",
                    categoryId = ch.category_id?.toIntOrNull() ?: 0,
                    categoryName = cleanCatName,
                    logoUrl = ch.stream_icon,
                    streamUrl = buildStreamUrl(response.server_info, "live", ch.stream_id),
                    epgChannelId = ch.epg_channel_id,
                    num = ch.num ?: 0
                )
            } ?: emptyList()

            // Each table is replaced only when the new list is non-empty, so a payload missing a
            // section leaves that section's previous rows in place. Each replace runs in its own
            // transaction.
            if (channels.isNotEmpty()) db.withTransaction { replaceChannels(channels) }

            onProgress?.invoke(3, 10)

            // Load VOD
            val vodCategoryMap = response.vod_categories?.associateBy { it.category_id } ?: emptyMap()
            // Unlike channels, movies are kept even when their category is unknown; they then get
            // an empty categoryName.
            val movies = response.vod?.map { v ->
                val rawCatName = vodCategoryMap[v.category_id]?.category_name ?: ""
                // "Filmes: Ação" and "Filmes Ação" both become "Ação". This must stay in step with
                // the stripping applied to the vod category rows below, or cache keys and category
                // names stop matching.
                val cleanCatName = rawCatName.removePrefix("Filmes: ").removePrefix("filmes: ")
                    .removePrefix("Filmes ").removePrefix("filmes ").trim()
                VodEntity(
                    streamId = v.stream_id ?: 0,
                    name = v.name ?: "",
                    categoryId = v.category_id?.toIntOrNull() ?: 0,
                    categoryName = cleanCatName,
                    coverUrl = v.stream_icon ?: v.cover_big,
                    streamUrl = buildStreamUrl(response.server_info, "movie", v.stream_id, v.container_extension),
                    rating = v.rating,
                    year = v.year,
                    plot = v.plot,
                    duration = v.duration,
                    extension = v.container_extension,
                    backdropUrl = extractBackdrop(v.backdrop_path)
                )
            } ?: emptyList()

            if (movies.isNotEmpty()) db.withTransaction { replaceVod(movies) }

            onProgress?.invoke(5, 10)

            // Load series
            val seriesCategoryMap = response.series_categories?.associateBy { it.category_id } ?: emptyMap()
            // Series category names are used as sent, with no prefix stripping, which matches the
            // series category rows built later.
            val seriesList = response.series?.map { s ->
                SeriesEntity(
                    seriesId = s.series_id ?: 0,
                    name = s.name ?: "",
                    categoryId = s.category_id?.toIntOrNull() ?: 0,
                    categoryName = seriesCategoryMap[s.category_id]?.category_name ?: "",
                    coverUrl = s.cover,
                    plot = s.plot,
                    rating = s.rating,
                    year = s.year,
                    backdropUrl = extractBackdrop(s.backdrop_path)
                )
            } ?: emptyList()

            if (seriesList.isNotEmpty()) db.withTransaction { replaceSeries(seriesList) }

            // lastModified per series id, used for series sorting
            val seriesLastModified = mutableMapOf<Int, Long>()
            // A missing or non-numeric last_modified counts as 0. A repeated series_id keeps the
            // value of its last occurrence, and entries with no id share key 0.
            response.series?.forEach { s ->
                val lm = s.last_modified?.toLongOrNull() ?: 0L
                seriesLastModified[s.series_id ?: 0] = lm
            }

            // Load categories
            val liveCats = response.live_categories?.mapIndexedNotNull { i, c ->
                val name = c.category_name?.removePrefix("Canais: ")?.removePrefix("canais: ")?.trim()
                if (name.isNullOrBlank()) return@mapIndexedNotNull null
                // position is the index in the server list, counted before blank names are
                // skipped. Dropping index 1 therefore leaves 0, 2, 3.
                CategoryEntity(categoryId = c.category_id?.toIntOrNull() ?: 0, categoryName = name, type = "live", position = i)
            } ?: emptyList()
            // Rows are deleted and inserted only when the new list has rows, so an empty or
            // missing category section keeps the old categories of that type.
            if (liveCats.isNotEmpty()) {
                db.categoryDao().deleteByType("live")
                db.categoryDao().insertAll(liveCats)
            }

            val vodCats = response.vod_categories?.mapIndexedNotNull { i, c ->
                val rawName = c.category_name
                if (rawName.isNullOrBlank()) return@mapIndexedNotNull null
                val name = rawName.removePrefix("Filmes: ").removePrefix("filmes: ")
                    .removePrefix("Filmes ").removePrefix("filmes ").trim()
                // A name that was only a prefix, such as "Filmes ", passes the first check and is
                // dropped here once stripped. position again keeps the server index.
                if (name.isBlank()) return@mapIndexedNotNull null
                CategoryEntity(categoryId = c.category_id?.toIntOrNull() ?: 0, categoryName = name, type = "vod", position = i)
            } ?: emptyList()
            if (vodCats.isNotEmpty()) {
                db.categoryDao().deleteByType("vod")
                db.categoryDao().insertAll(vodCats)
            }

            // Load series categories
            val seriesCats = response.series_categories?.mapIndexedNotNull { i, c ->
                val name = c.category_name?.takeIf { it.isNotBlank() } ?: return@mapIndexedNotNull null
                CategoryEntity(categoryId = c.category_id?.toIntOrNull() ?: 0, categoryName = name, type = "series", position = i)
            } ?: emptyList()
            if (seriesCats.isNotEmpty()) {
                db.categoryDao().deleteByType("series")
                db.categoryDao().insertAll(seriesCats)
            }

            // Load EPG with a cutoff of 24h ago (UTC)
            response.epg?.map { e ->
                EpgEntity(channelId = e.channel_id ?: "", title = e.title ?: "", description = e.description, startTime = e.start ?: "", endTime = e.stop ?: "")
            }?.takeIf { it.isNotEmpty() }?.let { epg ->
                val cutoffCal = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"))
                // Calendar handles the day, month and year rollover when 24 hours are subtracted.
                cutoffCal.add(java.util.Calendar.HOUR_OF_DAY, -24)
                // The cutoff is 14 digits, from year down to second. Calendar.MONTH is zero-based,
                // hence the +1. For a run at 09:30:05 UTC, the last six digits are 093005 and the
                // day is the previous one.
                val cutoff = String.format(
                    java.util.Locale.US,
                    "%04d%02d%02d%02d%02d%02d",
                    cutoffCal.get(java.util.Calendar.YEAR),
                    cutoffCal.get(java.util.Calendar.MONTH) + 1,
                    cutoffCal.get(java.util.Calendar.DAY_OF_MONTH),
                    cutoffCal.get(java.util.Calendar.HOUR_OF_DAY),
                    cutoffCal.get(java.util.Calendar.MINUTE),
                    cutoffCal.get(java.util.Calendar.SECOND)
                )
                // The parsed rows and the cutoff string go to replaceEpg in one transaction. The
                // EPG table is left untouched when the payload has no entries.
                db.withTransaction { replaceEpg(epg, cutoff) }
            }

            // Stored as epoch milliseconds in a string, after the table replacements and before
            // the caches are rebuilt.
            db.appConfigDao().set(AppConfigEntity("last_sync", System.currentTimeMillis().toString()))

            // Store the series base URL
            response.server_info?.let { serverInfo ->
                val baseUrl = serverInfo.url?.trimEnd('/') ?: ""
                val portMatcher = Pattern.compile(".*:\\d+$").matcher(baseUrl)
                val urlWithPort = if (!portMatcher.matches()) "$baseUrl:${serverInfo.port}" else baseUrl
                db.appConfigDao().set(
                    AppConfigEntity("series_base_url", "$urlWithPort/series/${serverInfo.username}/${serverInfo.password}")
                )
            }

            // Rebuild FTS indexes
            try {
                // Raw SQL through the open helper fills the FTS tables from the freshly replaced
                // base tables.
                val writableDb = db.openHelper.writableDatabase
                // Limpar FTS antes de popular — evita duplicatas
                writableDb.execSQL("DELETE FROM channels_fts")
                writableDb.execSQL("DELETE FROM vod_fts")
                writableDb.execSQL("DELETE FROM series_fts")
                // The FTS rowid is set to streamId, or seriesId below, so a full-text hit can be
                // joined back to its row by that id.
                writableDb.execSQL("INSERT INTO channels_fts(rowid, name) SELECT streamId, name FROM channels")
                writableDb.execSQL("INSERT INTO vod_fts(rowid, name) SELECT streamId, name FROM vod")
                writableDb.execSQL("INSERT INTO series_fts(rowid, name) SELECT seriesId, name FROM series")
            } catch (e: Exception) {
                // A failed index rebuild does not abort the sync
            }

            // Download featured items and their backdrops
            val backdropDir = File(context.filesDir, "backdrop")
            if (!backdropDir.exists()) backdropDir.mkdirs()
            // Holds the file names actually used by featured items. The async blocks add to it
            // concurrently, hence the synchronized blocks.
            val usedFileNames = LinkedHashSet<String>()
            // coroutineScope waits for every download. At most 80 channels, 120 movies and 80
            // series, picked at random, are tried, so the list holds up to 280 entries, fewer when
            // downloads fail.
            val featured = coroutineScope {
                val liveFeatured = response.channels.orEmpty().shuffled().take(80).map { ch ->
                    async {
                        val itemId = "live_${ch.stream_id ?: 0}"
                        // A null path means no image URL or a failed download; the item is then
                        // left out rather than shown without a backdrop.
                        val path = downloadBackdrop(ch.stream_icon, itemId, backdropDir) ?: return@async null
                        synchronized(usedFileNames) { usedFileNames.add(File(path).name) }
                        """{"id":"$itemId","name":"${esc(ch.name)}","sub_label":"Ao vivo","backdrop_url":"/app-cache/backdrop/${esc(File(path).name)}"}"""
                    }
                }
                val movieFeatured = response.vod.orEmpty().shuffled().take(120).map { v ->
                    async {
                        val itemId = "vod_${v.stream_id ?: 0}"
                        val path = downloadBackdrop(v.stream_icon ?: v.cover_big, itemId, backdropDir) ?: return@async null
                        synchronized(usedFileNames) { usedFileNames.add(File(path).name) }
                        // The rating is appended only when present, as in "Filme • 7.5"; otherwise
                        // the label is just "Filme".
                        val subLabel = "Filme" + if (v.rating != null) " • ${v.rating}" else ""
                        """{"id":"$itemId","name":"${esc(v.name)}","sub_label":"${esc(subLabel)}","backdrop_url":"/app-cache/backdrop/${esc(File(path).name)}"}"""
                    }
                }
                val seriesFeatured = response.series.orEmpty().shuffled().take(80).map { s ->
                    async {
                        val itemId = "series_${s.series_id ?: 0}"
                        val path = downloadBackdrop(s.cover, itemId, backdropDir) ?: return@async null
                        synchronized(usedFileNames) { usedFileNames.add(File(path).name) }
                        val subLabel = "Série" + if (s.rating != null) " • ${s.rating}" else ""
                        """{"id":"$itemId","name":"${esc(s.name)}","sub_label":"${esc(subLabel)}","backdrop_url":"/app-cache/backdrop/${esc(File(path).name)}"}"""
                    }
                }
                (liveFeatured + movieFeatured + seriesFeatured).awaitAll().filterNotNull().toMutableList()
            }
            // The joined list is shuffled again so the three types are mixed rather than listed as
            // live, then movies, then series.
            featured.shuffle()
            // Remove backdrop files no featured item uses any more
            if (usedFileNames.isNotEmpty()) {
                // Cleanup is skipped when no download succeeded, so a run in which every image
                // download fails keeps the old files instead of emptying the folder.
                backdropDir.listFiles()?.forEach { file ->
                    if (file.isFile && file.name !in usedFileNames) {
                        file.delete()
                    }
                }
            }
            val now = System.currentTimeMillis()
            // All cache rows are cleared first, so keys for categories that no longer exist do not
            // survive. Between this call and the saves below, the cache is empty.
            db.jsonCacheDao().deleteAll()
            // The featured row stores a JSON array with its entry count. When nothing downloaded,
            // no featured row exists at all.
            if (featured.isNotEmpty()) db.jsonCacheDao().save(JsonCacheEntity("featured", featured.joinToString(",", "[", "]"), featured.size, now))

            // Build channel caches
            val channelsByCategoryName = channels.groupBy { it.categoryName }
            // Keys are "channels:" plus the stripped category name, which is the same name listed
            // in categories:live.
            channelsByCategoryName.forEach { (catName, chs) ->
                db.jsonCacheDao().save(JsonCacheEntity("channels:$catName", buildChannelsJson(chs), chs.size, now))
            }
            // Favoritos is always written as an empty array with count 0, whatever the payload
            // holds.
            db.jsonCacheDao().save(JsonCacheEntity("channels:Favoritos", "[]", 0, now))

            val liveCatNames = liveCats.map { it.categoryName }
            // Favoritos leads the category list, so the stored count is one more than the live
            // category count: 3 live categories give 4.
            db.jsonCacheDao().save(JsonCacheEntity("categories:live", buildStringArrayJson(listOf("Favoritos") + liveCatNames), liveCatNames.size + 1, now))

            // VOD (movies) cache — split per-category into paged chunks
            for ((catName, catMovies) in movies.groupBy { it.categoryName }) {
                // Newest first within each category, by descending streamId.
                savePagedVod(catName, catMovies.sortedByDescending { it.streamId }, now)
            }
            // The all-movies list, saved under an empty category name, leaves out movies whose
            // categoryId is 33.
            val moviesAllFiltered = movies.filter { it.categoryId != 33 }
            savePagedVod("", moviesAllFiltered.sortedByDescending { it.streamId }, now)

            val vodCatNames = vodCats.map { it.categoryName }
            db.jsonCacheDao().save(JsonCacheEntity("categories:vod", buildStringArrayJson(vodCatNames), vodCatNames.size, now))

            // Series cache with sorting — split per-category into paged chunks
            for ((catName, catSeries) in seriesList.groupBy { it.categoryName }) {
                // Most recently modified first. Series without last_modified sort as 0 and land at
                // the end, and ties keep server order because the sort is stable.
                val sorted = catSeries.sortedByDescending { seriesLastModified[it.seriesId] ?: 0L }
                savePagedSeries(catName, sorted, now)
            }

            // Global series list across all categories
            val seriesAllFiltered = seriesList
            // Saved under an empty category name, so its keys are "series::count", "series::0",
            // "series::100" and so on.
            savePagedSeries("", seriesAllFiltered.sortedByDescending { seriesLastModified[it.seriesId] ?: 0L }, now)

            val seriesCatNames = seriesCats.map { it.categoryName }
            db.jsonCacheDao().save(JsonCacheEntity("categories:series", buildStringArrayJson(seriesCatNames), seriesCatNames.size, now))

            onProgress?.invoke(9, 10)
            SyncResult(success = true)
        } catch (e: Exception) {
            val msg = e.message
            // The mapping reads e.message, so any text containing 401 or 403 maps to the login
            // notice. Other messages are cut to 80 characters.
            val friendlyMsg = when {
                e is java.net.UnknownHostException ->
                    "Sem conexão com a internet."
                e is java.net.SocketTimeoutException ->
                    "Servidor demorou para responder."
                e is java.net.ConnectException ->
                    "Não foi possível conectar ao servidor."
                // && binds tighter than ||, so this reads as (msg contains 401) or (msg contains
                // 403).
                msg != null && msg.contains("401") || msg != null && msg.contains("403") ->
                    "Login expirado. Faça login novamente."
                msg != null && msg.contains("422") ->
                    "Usuário ou senha incorretos."
                else -> "Erro na sincronização: ${msg?.take(80) ?: "erro desconhecido"}"
            }
            // -1 marks any failure other than the permanent HTTP rejections.
            SyncResult(false, errorCode = -1, errorMessage = friendlyMsg)
        }
    }

    /**
     * Writes the channel list by hand as a JSON array. Strings pass through esc, so a null logo,
     * stream URL or EPG id appears as an empty string, while streamId and num are written as bare
     * numbers.
     */
    private fun buildChannelsJson(channels: List<ChannelEntity>): String {
        // The capacity guesses 120 characters per entry to limit regrowth; it does not bound the
        // output.
        val sb = StringBuilder(channels.size * 120)
        sb.append('[')
        channels.forEachIndexed { i, ch ->
            if (i > 0) sb.append(',')
            sb.append("""{"streamId":${ch.streamId},"name":"${esc(ch.name)}","logoUrl":"${esc(ch.logoUrl)}","streamUrl":"${esc(ch.streamUrl)}","epgChannelId":"${esc(ch.epgChannelId)}","num":${ch.num}}""")
        }
        sb.append(']')
        return sb.toString()
    }

    /**
     * Same layout as buildChannelsJson. rating and year are written as JSON strings even when
     * empty, and categoryId as a number.
     */
    private fun buildSeriesJson(items: List<SeriesEntity>): String {
        val sb = StringBuilder(items.size * 180)
        sb.append('[')
        items.forEachIndexed { i, s ->
            if (i > 0) sb.append(',')
            sb.append("""{"seriesId":${s.seriesId},"name":"${esc(s.name)}","coverUrl":"${esc(s.coverUrl)}","rating":"${esc(s.rating)}","year":"${esc(s.year)}","plot":"${esc(s.plot)}","backdropUrl":"${esc(s.backdropUrl)}","categoryId":${s.categoryId}}""")
        }
        sb.append(']')
        return sb.toString()
    }

    /**
     * The entity field extension is emitted as containerExtension, and a missing streamUrl becomes
     * an empty string.
     */
    private fun buildVodJson(items: List<VodEntity>): String {
        val sb = StringBuilder(items.size * 200)
        sb.append('[')
        items.forEachIndexed { i, v ->
            if (i > 0) sb.append(',')
            sb.append("""{"streamId":${v.streamId},"name":"${esc(v.name)}","coverUrl":"${esc(v.coverUrl)}","streamUrl":"${esc(v.streamUrl)}","rating":"${esc(v.rating)}","year":"${esc(v.year)}","plot":"${esc(v.plot)}","duration":"${esc(v.duration)}","containerExtension":"${esc(v.extension)}","backdropUrl":"${esc(v.backdropUrl)}","categoryId":${v.categoryId}}""")
        }
        sb.append(']')
        return sb.toString()
    }

    /**
     * Feeds the categories:* rows; an empty list yields "[]".
     */
    private fun buildStringArrayJson(values: List<String>): String {
        val sb = StringBuilder(values.size * 30)
        sb.append('[')
        values.forEachIndexed { i, v ->
            if (i > 0) sb.append(',')
            sb.append('"').append(esc(v)).append('"')
        }
        sb.append(']')
        return sb.toString()
    }

    /**
     * Backslashes are doubled first, since escaping quotes first would double the backslashes just
     * added. So a"b\c becomes a\"b\\c; tabs and newlines become \t and \n, carriage returns are
     * dropped, and null yields an empty string.
     */
    internal fun esc(s: String?): String =
        (s ?: "").replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "").replace("\t", "\\t")

    /**
     * Writes a count row plus one row per page, keyed by offset. 250 movies give vod:<cat>:count =
     * "250" and pages vod:<cat>:0, :100 and :200 holding 100, 100 and 50 items. An empty list
     * writes only the count "0".
     */
    private suspend fun savePagedVod(cat: String, movies: List<VodEntity>, timestamp: Long) {
        db.jsonCacheDao().save(JsonCacheEntity("vod:$cat:count", movies.size.toString(), movies.size, timestamp))
        movies.chunked(PAGE_SIZE).forEachIndexed { i, chunk ->
            db.jsonCacheDao().save(JsonCacheEntity("vod:$cat:${i * PAGE_SIZE}", buildVodJson(chunk), chunk.size, timestamp))
        }
    }

    /**
     * Same key scheme as savePagedVod, under the series: prefix.
     */
    private suspend fun savePagedSeries(cat: String, series: List<SeriesEntity>, timestamp: Long) {
        db.jsonCacheDao().save(JsonCacheEntity("series:$cat:count", series.size.toString(), series.size, timestamp))
        series.chunked(PAGE_SIZE).forEachIndexed { i, chunk ->
            db.jsonCacheDao().save(JsonCacheEntity("series:$cat:${i * PAGE_SIZE}", buildSeriesJson(chunk), chunk.size, timestamp))
        }
    }

    /**
     * Returns null when the server info, stream id or server URL is missing, or for any stream
     * type other than live and movie.
     */
    private fun buildStreamUrl(serverInfo: ServerInfo?, streamType: String, streamId: Int?, containerExt: String? = null): String? {
        if (serverInfo == null || streamId == null) return null
        val baseUrl = serverInfo.url?.trimEnd('/') ?: return null
        val portMatcher = Pattern.compile(".*:\\d+$").matcher(baseUrl)
        val urlWithPort = if (!portMatcher.matches()) "$baseUrl:${serverInfo.port}" else baseUrl
        // Live streams always end in .m3u8. Movies use the item's container extension or mp4, so
        // id 5 with extension mkv gives .../movie/<user>/<pass>/5.mkv.
        return if (streamType == "live") {
            "$urlWithPort/live/${serverInfo.username}/${serverInfo.password}/$streamId.m3u8"
        } else if (streamType == "movie") {
            val ext = containerExt ?: "mp4"
            "$urlWithPort/movie/${serverInfo.username}/${serverInfo.password}/$streamId.$ext"
        } else null
    }

    /**
     * backdrop_path arrives either as a single string or as an array, which Gson parses into a
     * List. For a list only the first element counts, and blank or non-string values give null.
     */
    private fun extractBackdrop(backdropPath: Any?): String? {
        return when (backdropPath) {
            is String -> backdropPath.ifBlank { null }
            is List<*> -> (backdropPath.firstOrNull() as? String)?.ifBlank { null }
            else -> null
        }
    }

    /**
     * Blocking download called from the featured async blocks. It returns the absolute file path,
     * or null on any failure, including a missing URL, a non-2xx status or a too-small body.
     */
    internal fun downloadBackdrop(url: String?, itemId: String, dir: File): String? {
        if (url.isNullOrBlank()) return null
        return try {
            val ext = url.substringAfterLast('.', "jpg").substringBefore('?').take(4).lowercase()
                .let { if (it in listOf("jpg","jpeg","png","webp")) it else "jpg" }
            // The file name depends only on item id and extension, so later runs overwrite the
            // same file for an item.
            val dest = File(dir, "$itemId.$ext")

            // Reutiliza arquivo existente se válido e recente (< 24h)
            if (dest.exists() && dest.length() > 1000 && 
                (System.currentTimeMillis() - dest.lastModified()) < 86_400_000L) {
                return dest.absolutePath
            }

            val req = okhttp3.Request.Builder().url(url).header("User-Agent", "MediaApp/1.0").build()
            val resp = client.newCall(req).execute()
            // Non-2xx responses are closed and skipped.
            if (!resp.isSuccessful) { resp.close(); return null }
            val bytes = resp.body?.bytes() ?: return null
            // Bodies of 1000 bytes or less are rejected, the same threshold the reuse check uses,
            // so a tiny file is never stored.
            if (bytes.size <= 1000) return null
            // The whole body is held in memory and written in one go, replacing any older file of
            // that name.
            dest.outputStream().use { it.write(bytes) }
            dest.absolutePath
        } catch (e: Exception) { null }
    }
}
