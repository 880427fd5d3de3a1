/*
 * Robolectric tests that run SyncManager.sync against a local SyncServer serving a copy of a JSON
 * catalogue, then read back what landed in the Room database: the plain tables, the full-text
 * tables, json cache pages and the backdrop files under filesDir. start copies the catalogue into
 * a per-test temporary folder so that a test can rewrite it between two syncs. It points the sync
 * code at the server through the sync.base_url property and builds the search tables, and stop
 * undoes each of these steps. The private helpers turn results into plain strings and lists, so
 * each check is one assertEquals.
 */
package com.obnolor.web.sync

import android.app.Application
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.obnolor.web.db.AppDatabase
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import syncserver.SyncServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SyncManagerTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var app: Application
    private lateinit var catalogue: File
    private lateinit var server: SyncServer
    private lateinit var db: AppDatabase
    private lateinit var base: String

    @Before
    fun start() {
        app = RuntimeEnvironment.getApplication()
        // The copy lives in TemporaryFolder, so the second test can overwrite it without changing
        // the file under stubs; copyTo would throw if the target existed, and that cannot happen
        // because the folder is new for each test.
        catalogue = File("stubs/syncserver/catalogue.json").copyTo(tmp.root.resolve("catalogue.json"))
        // Port 0 lets the system pick a free port, so base is read back afterwards and every
        // expected URL below is built from it.
        server = SyncServer(catalogue, 0)
        base = server.baseUrl()
        // Set before any sync runs and cleared in stop, since system properties outlive a test
        // within the same JVM.
        System.setProperty("sync.base_url", base)
        db = AppDatabase.getInstance(app)
        // The host's SQLite has no FTS5 (README), so the search tables that AppDatabase creates on
        // a device are made here as FTS4, with the tokenizer text its open callback keeps.
        val writable = db.openHelper.writableDatabase
        // Runs after getInstance and writableDatabase, so the database is already open and these
        // tables sit beside the ones AppDatabase made.
        for (table in listOf("channels_fts", "vod_fts", "series_fts")) {
            writable.execSQL("CREATE VIRTUAL TABLE $table USING fts4(name, tokenize=unicode61 \"remove_diacritics=2\")")
        }
    }

    @After
    fun stop() {
        server.stop()
        System.clearProperty("sync.base_url")
        db.close()
        // AppDatabase keeps its instance in the static INSTANCE field; clearing it by reflection
        // makes the next test's getInstance build a new database instead of handing back the one
        // just closed.
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Each progress callback is stored as an integer percentage of total, so step 3 of 10 is kept
     * as 30 and step 1 of 3 as 33 after the division; a new SyncManager is built per call, and
     * runBlocking holds the test thread until sync returns its SyncResult.
     */
    private fun sync(key: String, steps: MutableList<Int> = mutableListOf()) =
        runBlocking { SyncManager(app).sync(key) { step, total -> steps += step * 100 / total } }

    /**
     * Every row becomes its columns joined by "|", with SQL NULL written as an empty string, so
     * "7.5|2021||" ends in two null columns; use closes the cursor once moveToNext returns false.
     */
    private fun rows(sql: String): List<String> =
        db.openHelper.readableDatabase.query(sql).use { c ->
            generateSequence { if (c.moveToNext()) (0 until c.columnCount).joinToString("|") { c.getString(it) ?: "" } else null }.toList()
        }

    /**
     * Null when no entry exists for key, which the second test relies on for a category that has
     * gone.
     */
    private fun cache(key: String): String? = runBlocking { db.jsonCacheDao().getJson(key) }

    /**
     * get returns whatever type the JSON holds, Integer for ids and String for names, which is why
     * the result is List<Any> and compares equal to listOf(101).
     */
    private fun ids(key: String, field: String): List<Any> =
        JSONArray(cache(key)!!).let { a -> (0 until a.length()).map { a.getJSONObject(it).get(field) } }

    /**
     * list gives null when the folder is missing, so !! fails the test if sync never created it;
     * sorting keeps the order independent of the file system.
     */
    private fun backdrops() = File(app.filesDir, "backdrop").list()!!.sorted()

    @Test
    fun syncWithAKnownKeyFillsTheDatabaseFromTheCatalogue() {
        // The database is new for this test, so nothing counts as synced before the first call.
        assertFalse(runBlocking { SyncManager(app).hasSyncedData() })
        val steps = mutableListOf<Int>()
        val before = System.currentTimeMillis()
        assertEquals(SyncResult(true), sync("DK-1001", steps))
        assertEquals(listOf(10, 30, 50, 90), steps)
        assertTrue(runBlocking { SyncManager(app).hasSyncedData() })

        // Channels of an unknown category are dropped; category prefixes are stripped.
        assertEquals(
            listOf("101|Jornal 24h|1|Notícias|$base/img/jornal.png|$base/live/ana/senha123/101.m3u8|jornal.br|1",
                "102|Esporte Mais|2|Esportes|$base/img/esporte.png|$base/live/ana/senha123/102.m3u8|esporte.br|2",
                "103|Gol \"Ao Vivo\"|2|Esportes||$base/live/ana/senha123/103.m3u8|gol.br|3",
                "104|Desenhos|4|Infantil|$base/img/desenhos.jpg|$base/live/ana/senha123/104.m3u8||4"),
            rows("SELECT * FROM channels ORDER BY streamId"))
        // Unlike channels, a movie whose category 99 is not among the categories is kept, with an
        // empty category name; absent fields come back as empty columns.
        assertEquals(
            listOf("201|Resgate|10|Ação|$base/img/resgate.png|$base/movie/ana/senha123/201.mkv|7.5|2021|Uma equipe\nem missão.|01:50:00|mkv|$base/img/resgate-fundo.jpg",
                "202|Chuva de Verão|11|Drama|$base/img/chuva.webp|$base/movie/ana/senha123/202.mp4||2019||01:30:00||$base/img/chuva-fundo.jpg",
                "203|Noite Adulta|33|Adultos|$base/img/noite.png|$base/movie/ana/senha123/203.mp4|||||mp4|",
                "204|Sem Categoria|99|||$base/movie/ana/senha123/204.avi|||||avi|"),
            rows("SELECT * FROM vod ORDER BY streamId"))
        assertEquals(
            listOf("301|A Fazenda Velha|20|Drama|$base/img/fazenda.png|Família no campo.|8|2018|$base/img/fazenda-fundo.jpg",
                "302|Risos|21|Comédia|$base/img/risos.png||6.5|2020|", "303|Segredos|20|Drama|$base/img/segredos.jpg|||2022|"),
            rows("SELECT * FROM series ORDER BY seriesId"))
        // Positions are indexes in the server's lists, counted before blank names are skipped.
        assertEquals(
            listOf("live|1|Notícias|0", "live|2|Esportes|1", "live|4|Infantil|3", "series|20|Drama|0", "series|21|Comédia|1",
                "vod|10|Ação|0", "vod|11|Drama|1", "vod|33|Adultos|2"),
            rows("SELECT type, categoryId, categoryName, position FROM categories ORDER BY type, position"))
        // The programme that ended 30 h ago is pruned.
        assertEquals(listOf("jornal.br|Jornal da Manhã", "jornal.br|Jornal Agora", "esporte.br|Futebol"),
            rows("SELECT channelId, title FROM epg ORDER BY startTime"))
        assertEquals("$base/series/ana/senha123", runBlocking { db.appConfigDao().getValue("series_base_url") })
        // last_sync holds the sync time in epoch milliseconds as a string, so it must fall between
        // the two clock readings taken around the call.
        assertTrue(runBlocking { db.appConfigDao().getValue("last_sync") }!!.toLong() in before..System.currentTimeMillis())
        // The full-text rowid equals the stream id, so a search hit leads straight to its channels
        // row.
        assertEquals(listOf("101|Jornal 24h", "102|Esporte Mais", "103|Gol \"Ao Vivo\"", "104|Desenhos"),
            rows("SELECT rowid, name FROM channels_fts ORDER BY rowid"))
        assertEquals(listOf("201", "202", "203", "204"), rows("SELECT rowid FROM vod_fts ORDER BY rowid"))
        // The lower-case query finds "A Fazenda Velha" because the unicode61 tokenizer folds case.
        assertEquals(listOf("301"), rows("SELECT rowid FROM series_fts WHERE series_fts MATCH 'fazenda'"))

        // Featured items come from every channel, movie and series with a picture, the pictures
        // stored under filesDir/backdrop and named by the path the WebView client serves.
        val files = listOf("live_101.png", "live_102.png", "live_104.jpg", "live_105.png", "series_301.png", "series_302.png",
            "series_303.jpg", "vod_201.png", "vod_202.webp", "vod_203.png")
        // The list holds live_105 although channel 105 was dropped from the channels table, so
        // featured items do not go through that category filter.
        assertEquals(files, backdrops())
        // Each picture must be over 1000 bytes, which rules out empty downloads.
        assertTrue(File(app.filesDir, "backdrop").listFiles()!!.all { it.length() > 1000 })
        val featured = JSONArray(cache("featured")!!).let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
        // backdrop_url is the app-relative path /app-cache/backdrop/ plus the file name, one per
        // featured item.
        assertEquals(files.map { "/app-cache/backdrop/$it" }, featured.map { it.getString("backdrop_url") }.sorted())
        val labels = featured.associate { it.getString("id") to it.getString("sub_label") }
        // The sub-label adds " • " and the rating only when the item has one: movie 201, rated
        // 7.5, gets "Filme • 7.5", and movie 202, without a rating, gets plain "Filme".
        assertEquals(listOf("Ao vivo", "Filme • 7.5", "Filme", "Série • 6.5"),
            listOf(labels["live_105"], labels["vod_201"], labels["vod_202"], labels["series_302"]))
        // Ten featured entries, one for each backdrop file above.
        assertEquals(10, runBlocking { db.jsonCacheDao().getCount("featured") })

        assertEquals(listOf(101), ids("channels:Notícias", "streamId"))
        assertEquals(listOf("Esporte Mais", "Gol \"Ao Vivo\""), ids("channels:Esportes", "name"))
        assertEquals(listOf(104), ids("channels:Infantil", "streamId"))
        // Favoritos exists as an empty page and heads the live category list, though the
        // categories table has no such row.
        assertEquals("[]", cache("channels:Favoritos"))
        assertEquals("[\"Favoritos\",\"Notícias\",\"Esportes\",\"Infantil\"]", cache("categories:live"))
        // getCount matches the four names in the cached list.
        assertEquals(4, runBlocking { db.jsonCacheDao().getCount("categories:live") })
        // Per-category counts are cached as strings under "vod:<name>:count", and pages under
        // "vod:<name>:<offset>".
        assertEquals(listOf("1", "1", "1"), listOf(cache("vod:Ação:count"), cache("vod:Drama:count"), cache("vod:Adultos:count")))
        assertEquals(listOf(201), ids("vod:Ação:0", "streamId"))
        // The all-movies listing leaves category 33 out, newest id first.
        assertEquals("3", cache("vod::count"))
        // Movie 203, in category 33, is the one left out.
        assertEquals(listOf(204, 202, 201), ids("vod::0", "streamId"))
        assertEquals("[\"Ação\",\"Drama\",\"Adultos\"]", cache("categories:vod"))
        // Series pages are ordered by last_modified, newest first, unknown last.
        assertEquals("2", cache("series:Drama:count"))
        assertEquals(listOf(301, 303), ids("series:Drama:0", "seriesId"))
        assertEquals(listOf(302), ids("series:Comédia:0", "seriesId"))
        assertEquals(listOf(302, 301, 303), ids("series::0", "seriesId"))
        assertEquals("3", cache("series::count"))
        assertEquals("[\"Drama\",\"Comédia\"]", cache("categories:series"))
    }

    @Test
    fun aSecondSyncWithAChangedCatalogueReplacesTheData() {
        assertTrue(sync("DK-1001").success)
        val changed = JsonParser.parseString(catalogue.readText()).asJsonObject
        // remove(1) drops channel 102, and index 0 renames channel 101.
        changed.getAsJsonArray("channels").apply { remove(1); get(0).asJsonObject.addProperty("name", "Jornal 24 Horas") }
        // Drops the second vod category, Drama (11), as the categories check further down shows.
        changed.getAsJsonArray("vod_categories").remove(1)
        // All new movies carry category id "10" as a string, and 150 of them need more than one
        // page.
        changed.add("vod", JsonArray().apply {
            for (id in 1000 until 1150) add(JsonObject().apply { addProperty("stream_id", id); addProperty("name", "Filme $id"); addProperty("category_id", "10") })
        })
        // Index 2 is removed before index 0 so that the first removal does not shift the second;
        // only series 302 is left.
        changed.getAsJsonArray("series").apply { remove(2); remove(0) }
        // Each remove(0) takes the current first entry, so the first three programmes go and only
        // Futebol stays.
        changed.getAsJsonArray("epg").apply { repeat(3) { remove(0) } }
        catalogue.writeText(changed.toString())

        assertTrue(sync("DK-1001").success)
        assertEquals(listOf("101|Jornal 24 Horas", "103|Gol \"Ao Vivo\"", "104|Desenhos"), rows("SELECT streamId, name FROM channels ORDER BY streamId"))
        assertEquals(listOf("150|1000|1149"), rows("SELECT COUNT(*), MIN(streamId), MAX(streamId) FROM vod"))
        assertEquals(listOf("302"), rows("SELECT seriesId FROM series"))
        // Positions are recomputed from the new list: Adultos moves from 2 to 1.
        assertEquals(listOf("10|Ação|0", "33|Adultos|1"), rows("SELECT categoryId, categoryName, position FROM categories WHERE type = 'vod'"))
        assertEquals(listOf("Futebol"), rows("SELECT title FROM epg"))
        assertEquals(listOf("101|Jornal 24 Horas", "103|Gol \"Ao Vivo\"", "104|Desenhos"), rows("SELECT rowid, name FROM channels_fts ORDER BY rowid"))
        assertEquals(listOf("150"), rows("SELECT COUNT(*) FROM vod_fts"))
        // Pictures no featured item uses any more are deleted.
        assertEquals(listOf("live_101.png", "live_104.jpg", "live_105.png", "series_302.png"), backdrops())

        assertEquals(listOf(103), ids("channels:Esportes", "streamId"))
        // 150 movies make pages at offsets 0 and 100; pages of the old catalogue are gone.
        assertEquals("150", cache("vod:Ação:count"))
        // The first page holds 100 movies, newest id first: 1149 down to 1050.
        assertEquals((1149 downTo 1050).toList(), ids("vod:Ação:0", "streamId"))
        // With category 33 now empty, the all-movies listing matches Ação's, so its second page at
        // offset 100 holds the last 50 ids.
        assertEquals((1049 downTo 1000).toList(), ids("vod::100", "streamId"))
        assertEquals(50, runBlocking { db.jsonCacheDao().getCount("vod:Ação:100") })
        // The count key of the dropped Drama category is gone, so old cache entries are replaced,
        // not merged.
        assertNull(cache("vod:Drama:count"))
        assertEquals("[\"Ação\",\"Adultos\"]", cache("categories:vod"))
        assertEquals(listOf(302), ids("series::0", "seriesId"))
    }

    @Test
    fun rejectedKeysFailWithTheServerMessageAndKeepTheEarlierData() {
        assertTrue(sync("DK-1001").success)
        val steps = mutableListOf<Int>()
        val started = System.currentTimeMillis()
        // A rejected key returns the HTTP status and the server's message, and no progress is
        // reported, as checked below.
        assertEquals(SyncResult(false, 401, "Login expirado. Faça login novamente."), sync("DK-9999", steps))
        assertEquals(SyncResult(false, 422, "Usuário ou senha incorretos."), sync("DK-2002", steps))
        // Rejections are not retried: retried, each would wait 1 + 2 + 4 s.
        assertTrue(System.currentTimeMillis() - started < 7_000)
        assertTrue(steps.isEmpty())
        // Failed syncs leave the data of the first sync in place.
        assertTrue(runBlocking { SyncManager(app).hasSyncedData() })
        assertEquals(listOf("4"), rows("SELECT COUNT(*) FROM channels"))
        assertEquals("3", cache("vod::count"))
    }

    @Test
    fun aStoppedServerFailsAfterTheRetries() {
        assertTrue(sync("DK-1001").success)
        // With the server stopped, each attempt fails to connect, which SyncResult reports as code
        // -1 with a fixed message.
        server.stop()
        val started = System.currentTimeMillis()
        assertEquals(SyncResult(false, -1, "Não foi possível conectar ao servidor."), sync("DK-1001"))
        // Four attempts with waits of 1, 2 and 4 s between them.
        assertTrue(System.currentTimeMillis() - started >= 7_000)
        assertEquals(listOf("4"), rows("SELECT COUNT(*) FROM channels"))
    }
}
