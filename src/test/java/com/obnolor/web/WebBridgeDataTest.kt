/*
 * Drives the page-facing bridge of a Robolectric-built MainActivity against local stub hosts: a
 * sync server serving a copy of the catalogue, an image host and a page host. Each test syncs
 * first and then calls bridge methods directly, both in their returning form and in their async
 * form. Async answers come back as scripts that the bridge asks the WebView to evaluate on the
 * main looper. pump collects those scripts, and answer picks out the one addressed to a given
 * callback. setUp must run in order: hosts and system properties first, then the activity, then
 * the FTS4 tables on the activity's database.
 */
package com.obnolor.web

import android.content.ComponentName
import android.os.Looper
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.obnolor.web.db.AppDatabase
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import syncserver.SyncServer
import unnamed.WebBridge
import webhost.ImageHost
import webhost.PageHost
import java.io.File

/** The page's data jobs: each bridge method called as the page calls it, after a sync from the stub server. */
@RunWith(RobolectricTestRunner::class)
class WebBridgeDataTest {
    /**
     * Each test gets a fresh folder, so rewriting the catalogue in one test never reaches another.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var images: ImageHost
    private lateinit var page: PageHost
    private lateinit var server: SyncServer
    private lateinit var catalogue: File
    private lateinit var base: String
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var bridge: WebBridge
    /**
     * Every distinct script the WebView was asked to evaluate, in order. It is filled by pump and
     * searched by answer and by the sync-status test.
     */
    private val evaluated = mutableListOf<String>()

    @Before
    fun start() {
        // The catalogue is copied rather than served in place, so pagesAlignTo100 can rewrite it
        // before syncing without touching the stub file.
        catalogue = File("stubs/syncserver/catalogue.json").copyTo(tmp.root.resolve("catalogue.json"))
        server = SyncServer(catalogue, 0)
        base = server.baseUrl()
        // Both properties are set before the activity is built further down and cleared in stop,
        // so no test leaks its hosts' addresses into the next.
        System.setProperty("sync.base_url", base)
        hostOnline()
        images = ImageHost(0)
        // The page host is given the image host's logo URL, so the image host has to be started
        // first.
        page = PageHost(0, images.url("/logo.png"))
        System.setProperty("page.url", page.pageUrl())
        // Robolectric connects bound services with a null binder, which Room's multi-instance
        // invalidation client does not take: that service is left unbound here.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).declareComponentUnbindable(ComponentName(app, "androidx.room.MultiInstanceInvalidationService"))
        // setup() takes the activity through create, start and resume, so the bridge and its
        // database exist once it returns.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        bridge = activity.webBridge
        // The host's SQLite has no FTS5, so the search tables are made as FTS4 (as in SyncManagerTest).
        val writable = bridge.database.openHelper.writableDatabase
        // IF NOT EXISTS leaves any table already there untouched. The unicode61 tokenizer with
        // remove_diacritics=2 folds accents, which the "verao" search test depends on.
        for (table in listOf("channels_fts", "vod_fts", "series_fts")) {
            writable.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS $table USING fts4(name, tokenize=unicode61 \"remove_diacritics=2\")")
        }
    }

    @After
    fun stop() {
        // The guard keeps a destroyed activity from being destroyed a second time.
        if (!activity.isDestroyed) controller.pause().stop().destroy()
        page.stop()
        images.stop()
        server.stop()
        System.clearProperty("sync.base_url")
        System.clearProperty("page.url")
        // The database is closed and the singleton field is nulled through reflection. The next
        // test's getInstance then opens a new database instead of reusing one tied to this test's
        // application.
        bridge.database.close()
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    /** Runs the main looper task by task, keeping each script the WebView is asked to evaluate. */
    private fun pump() {
        val looper = shadowOf(Looper.getMainLooper())
        while (!looper.isIdle) {
            looper.runOneTask()
            // The identity check skips the same string object when it is seen again after a task
            // that evaluated nothing, so a script is recorded once and not after every task.
            shadowOf(activity.webView).lastEvaluatedJavascript?.let { if (evaluated.lastOrNull() !== it) evaluated += it }
        }
    }

    /** The argument the page's callback cb receives. */
    private fun answer(cb: String): String {
        // The prefix ends in "(", so callback cb1 never matches a script meant for cb10.
        val prefix = "if(typeof window.$cb==='function')window.$cb("
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            pump()
            // The whole list is searched, so answers for several callbacks can arrive in any
            // order. The returned text is the raw argument between the parentheses.
            evaluated.firstOrNull { it.startsWith(prefix) }?.let { return it.removePrefix(prefix).removeSuffix(")") }
            // Background work posts its answer back to the main looper, so the loop pumps, sleeps
            // 20 ms and retries, failing after 20 seconds.
            assertTrue("no answer for $cb", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /**
     * Values come back as Any from JSONObject.get, so lists of Int literals compare equal to
     * integer fields.
     */
    private fun ids(json: String, field: String): List<Any> = JSONArray(json).let { a -> (0 until a.length()).map { a.getJSONObject(it).get(field) } }

    /**
     * Each category becomes "id:name", so one assertion checks both order and naming.
     */
    private fun categories(json: String): List<String> =
        JSONArray(json).let { a -> (0 until a.length()).map { a.getJSONObject(it).let { c -> "${c.getInt("id")}:${c.getString("name")}" } } }

    /**
     * This is the device key the stub server accepts. The failing-key case is in
     * syncAsyncReportsItsStatusAndAnswersOk.
     */
    private fun synced() = assertTrue(bridge.sync("DK-1001"))

    /** saveProgress writes in the background; waits until the history holds one row more, so saves keep their order. */
    private fun save(id: String, type: String, title: String, position: Long, duration: Long) {
        // The wait holds only if each save adds a new row. Every caller uses a distinct content
        // id; saving an id again would leave the count unchanged and fail after 5 seconds.
        val rows = JSONArray(bridge.getWatchHistory(50)).length()
        bridge.saveProgress(id, type, title, "", position, duration)
        val end = System.currentTimeMillis() + 5_000
        while (JSONArray(bridge.getWatchHistory(50)).length() == rows) {
            assertTrue(System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /**
     * Covers the returning and async forms of the three category lists, and the rejection of a
     * malformed callback id.
     */
    @Test
    fun categoriesSyncAndAsyncLeaveOutTheBlockedCategory() {
        synced()
        assertEquals(listOf("1:Notícias", "2:Esportes", "4:Infantil"), categories(bridge.getChannelCategories()))
        // Category 33 is blocked: the VOD categories leave it out.
        assertEquals(listOf("10:Ação", "11:Drama"), categories(bridge.getVodCategories()))
        assertEquals(listOf("20:Drama", "21:Comédia"), categories(bridge.getSeriesCategories()))
        // A callback id that is no JS identifier of the expected form gets no answer.
        bridge.getVodCategoriesAsync("window.alert(1);x1")
        bridge.getChannelCategoriesAsync("cb1")
        bridge.getSeriesCategoriesAsync("cb2")
        bridge.getVodCategoriesAsync("cb3")
        // The three answers are read after all three calls, so the async calls run concurrently.
        assertEquals(listOf("1:Notícias", "2:Esportes", "4:Infantil"), categories(answer("cb1")))
        assertEquals(listOf("20:Drama", "21:Comédia"), categories(answer("cb2")))
        assertEquals(listOf("10:Ação", "11:Drama"), categories(answer("cb3")))
        // The wait and the final pump give a late answer to the rejected callback time to appear
        // before the check that no script contains "alert".
        Thread.sleep(200)
        pump()
        assertTrue(evaluated.none { it.contains("alert") })
    }

    /**
     * Covers per-category lists and counts, the empty answer for blocked, unknown and non-numeric
     * categories, and the async lists.
     */
    @Test
    fun listsOfACategoryWithCountsAndUnknownCategories() {
        synced()
        val channels = JSONArray(bridge.getChannels("2"))
        assertEquals(listOf(102, 103), ids(channels.toString(), "streamId"))
        // The stream URL is built on the stub server's base URL, followed by the account path, the
        // stream id and an .m3u8 extension.
        assertEquals("$base/live/ana/senha123/102.m3u8", channels.getJSONObject(0).getString("streamUrl"))
        assertEquals(2, bridge.getChannelsCount("2"))
        // Blocked, unknown and non-numeric categories answer with nothing.
        assertEquals("[]", bridge.getChannels("33"))
        assertEquals("[]", bridge.getChannels("999"))
        assertEquals(0, bridge.getChannelsCount("999"))
        assertEquals("[]", bridge.getVod("abc"))
        assertEquals(listOf(201), ids(bridge.getVod("10"), "streamId"))
        assertEquals(1, bridge.getVodCount("10"))
        // Series come newest first by the server's last_modified.
        assertEquals(listOf(301, 303), ids(bridge.getSeries("20"), "seriesId"))
        assertEquals(2, bridge.getSeriesCount("20"))
        bridge.getChannelsAsync("1", "cb1")
        bridge.getVodPagedAsync("11", 100, 0, "cb2")
        bridge.getSeriesPagedAsync("21", 100, 0, "cb3")
        // An unknown category still gets an answer, "[]", rather than no callback at all.
        bridge.getSeriesPagedAsync("999", 100, 0, "cb4")
        assertEquals(listOf(101), ids(answer("cb1"), "streamId"))
        assertEquals(listOf(202), ids(answer("cb2"), "streamId"))
        assertEquals(listOf(302), ids(answer("cb3"), "seriesId"))
        assertEquals("[]", answer("cb4"))
    }

    /**
     * Paging is checked on a rewritten catalogue of 150 movies in category 10.
     */
    @Test
    fun pagesAlignTo100() {
        val changed = JsonParser.parseString(catalogue.readText()).asJsonObject
        // Gson's add replaces the existing "vod" member, so the synced VOD list holds only these
        // 150 movies, with ids 1000 to 1149.
        changed.add("vod", JsonArray().apply {
            for (id in 1000 until 1150) add(JsonObject().apply { addProperty("stream_id", id); addProperty("name", "Filme $id"); addProperty("category_id", "10") })
        })
        catalogue.writeText(changed.toString())
        synced()
        assertEquals(150, bridge.getVodCount("10"))
        // Movies come highest id first. Page 0 with limit 100 is ids 1149 down to 1050.
        assertEquals((1149 downTo 1050).toList(), ids(bridge.getVodPaged("10", 100, 0), "streamId"))
        // An offset inside a page reads the page that holds it, sync and async alike.
        assertEquals((1049 downTo 1000).toList(), ids(bridge.getVodPaged("10", 100, 150), "streamId"))
        bridge.getVodPagedAsync("10", 100, 150, "cb1")
        assertEquals((1049 downTo 1000).toList(), ids(answer("cb1"), "streamId"))
        // Offset 200 is the start of a third page, past the 150 items, so the answer is empty.
        assertEquals("[]", bridge.getVodPaged("10", 100, 200))
    }

    /**
     * Covers detail lookups, similar items, the series base URL and the featured sections.
     */
    @Test
    fun detailsSimilarItemsBaseUrlAndFeatured() {
        synced()
        val series = JSONObject(bridge.getSeriesById(301))
        assertEquals(listOf("A Fazenda Velha", "Família no campo.", "$base/img/fazenda-fundo.jpg"),
            listOf(series.getString("name"), series.getString("plot"), series.getString("backdropUrl")))
        // Unknown ids answer with an empty string, not with JSON.
        assertEquals("", bridge.getSeriesById(999))
        assertEquals("$base/movie/ana/senha123/201.mkv", bridge.getVodUrl(201))
        assertEquals("", bridge.getVodUrl(999))
        // Similar items come from the same category with the current item left out. Category 20
        // holds 301 and 303, so the answer is 303. Movie 201 is alone in category 10, so its
        // answer is empty.
        assertEquals(listOf(303), ids(bridge.getSimilarSeries(20, 301), "seriesId"))
        assertEquals("[]", bridge.getSimilarVod(10, 201))
        assertEquals("$base/series/ana/senha123", bridge.getSeriesBaseUrl())
        // Four movies fill the grid; the carousel takes only what is left after 16.
        val featured = JSONObject(bridge.getFeatured())
        // The ids are sorted before comparing because the featured order is not fixed.
        assertEquals(listOf(201, 202, 203, 204), ids(featured.getJSONArray("series").toString(), "streamId").sortedBy { it as Int })
        assertEquals(0, featured.getJSONArray("carousel").length())
        bridge.getFeaturedAsync("cb1")
        assertEquals(4, JSONObject(answer("cb1")).getJSONArray("series").length())
    }

    /**
     * Covers a channel's programme guide, the async window for one channel and the now-playing
     * batch.
     */
    @Test
    fun epgOfAChannelItsWindowAndTheNowPlayingBatch() {
        synced()
        val epg = JSONArray(bridge.getEpg("jornal.br"))
        assertEquals(listOf("Jornal da Manhã", "Jornal Agora"), (0 until epg.length()).map { epg.getJSONObject(it).getString("title") })
        assertEquals(listOf(false, true), (0 until epg.length()).map { epg.getJSONObject(it).getBoolean("isCurrent") })
        val now = System.currentTimeMillis()
        // The running programme started about an hour before now, within 100 seconds either way
        // (3,600,000 ± 100,000 ms).
        assertTrue(epg.getJSONObject(1).getLong("startMs") in now - 3_700_000..now - 3_500_000)
        bridge.getEpgAsync("esporte.br", "cb1")
        // esporte.br has a window (see cb1) but nothing running now, and gol.br has nothing at
        // all, so only jornal.br appears in the batch.
        bridge.getEpgBatchAsync("[\"jornal.br\",\"esporte.br\",\"gol.br\"]", "cb2")
        bridge.getEpgAsync("nada.br", "cb3")
        val window = JSONArray(answer("cb1"))
        assertEquals("Futebol", window.getJSONObject(0).getString("title"))
        assertEquals("Final do campeonato.", window.getJSONObject(0).getString("description"))
        // Only channels with a programme running now are in the batch.
        val batch = JSONObject(answer("cb2"))
        assertEquals(listOf("jornal.br"), batch.keys().asSequence().toList())
        assertEquals("Jornal Agora", batch.getJSONObject("jornal.br").getString("title"))
        // An unknown channel answers with an empty array.
        assertEquals("[]", answer("cb3"))
    }

    /**
     * Covers full-text search on the FTS4 tables and, after they are dropped, the LIKE fallback.
     */
    @Test
    fun searchUsesFtsWhereTheTablesExistAndLikeOtherwise() {
        synced()
        // FTS folds accents: "verao" finds "Chuva de Verão".
        assertEquals(listOf(202), ids(bridge.search("verao", "vod"), "streamId"))
        // The search is case-insensitive: upper-case "FAZENDA" finds the series.
        assertEquals(listOf(301), ids(bridge.search("FAZENDA", "series"), "seriesId"))
        // One letter is too short to search.
        assertEquals("[]", bridge.search("j", "channels"))
        // The "all" type answers with an object holding one array per content type, not a single
        // array.
        val all = JSONObject(bridge.search("jornal", "all"))
        assertEquals(listOf(101), ids(all.getJSONArray("channels").toString(), "streamId"))
        assertEquals(0, all.getJSONArray("vod").length())
        bridge.searchAsync("esporte", "channels", "cb1")
        assertEquals(listOf(102), ids(answer("cb1"), "streamId"))
        // Without the FTS tables the search falls back to LIKE on the name.
        val writable = bridge.database.openHelper.writableDatabase
        for (table in listOf("channels_fts", "vod_fts", "series_fts")) writable.execSQL("DROP TABLE $table")
        assertEquals(listOf(202), ids(bridge.search("Chuva de", "vod"), "streamId"))
        // LIKE does not fold accents, so once the FTS tables are gone "verao" finds nothing.
        assertEquals("[]", bridge.search("verao", "vod"))
    }

    /**
     * Favourites are keyed by id and type, and they feed the "Favoritos" pseudo-category of each
     * list.
     */
    @Test
    fun favouritesToggleRoundTrip() {
        synced()
        assertEquals("[]", bridge.getFavoriteIds("vod"))
        // toggleFavorite returns the new state: true when it adds the favourite, false when it
        // removes it.
        assertTrue(bridge.toggleFavorite(201, "vod"))
        assertTrue(bridge.toggleFavorite(101, "live"))
        assertTrue(bridge.toggleFavorite(302, "series"))
        assertTrue(bridge.isFavorite(201, "vod"))
        // The same id saved under "vod" is not a favourite under "series".
        assertFalse(bridge.isFavorite(201, "series"))
        assertEquals("[201]", bridge.getFavoriteIds("vod"))
        assertEquals(listOf(201), ids(bridge.getVod("Favoritos"), "streamId"))
        assertEquals(listOf(101), ids(bridge.getChannels("Favoritos"), "streamId"))
        bridge.getSeriesPagedAsync("Favoritos", 100, 0, "cb1")
        assertEquals(listOf(302), ids(answer("cb1"), "seriesId"))
        // A second toggle takes the favourite away again.
        assertFalse(bridge.toggleFavorite(201, "vod"))
        assertFalse(bridge.isFavorite(201, "vod"))
        assertEquals("[]", bridge.getFavoriteIds("vod"))
        assertEquals("[]", bridge.getVod("Favoritos"))
    }

    /**
     * Covers progress fractions, clamping, the per-type filter and the "Assistindo" lists built
     * from saved progress.
     */
    @Test
    fun watchProgressIsClampedAndContinueWatchingKeepsTheUnfinished() {
        synced()
        save("vod:201", "vod", "Resgate", 50_000, 100_000)
        save("vod:202", "vod", "Chuva de Verão", 150_000, 100_000)
        save("vod:203", "vod", "Noite Adulta", 10_000, 100_000)
        save("vod:999", "vod", "Saiu do Catálogo", 30_000, 100_000)
        save("vod:204", "vod", "Sem Categoria", 100, 100_000)
        save("301:7", "series", "A Fazenda Velha - T1E2", 60_000, 100_000)
        // No duration, nothing saved.
        bridge.saveProgress("vod:201", "vod", "Resgate", "", 90_000, 0)
        Thread.sleep(100)
        val progress = JSONObject(bridge.getProgress("vod"))
        // The fraction is position over duration: 50,000 / 100,000 = 0.5.
        assertEquals(0.5, progress.getJSONObject("vod:201").getDouble("progress"), 1e-6)
        assertEquals(50_000, progress.getJSONObject("vod:201").getLong("position"))
        // Past the end is clamped to 1.
        assertEquals(1.0, progress.getJSONObject("vod:202").getDouble("progress"), 1e-6)
        assertEquals(listOf("301:7"), JSONObject(bridge.getProgress("series")).keys().asSequence().toList())
        // Any type other than "vod" or "series" returns all six saved items.
        assertEquals(6, JSONObject(bridge.getProgress("any")).length())
        // Continue watching: above 0.5 % and under 95 %, the blocked category left out, a movie gone from
        // the catalogue kept with the name it was saved under.
        val watching = JSONArray(bridge.getVod("Assistindo"))
        // The item at 100 of 100,000 is 0.1 %, under the floor, and the clamped 1.0 is over the
        // ceiling. 999 was saved after 201 and is listed first.
        assertEquals(listOf(999, 201), ids(watching.toString(), "streamId"))
        assertEquals("Saiu do Catálogo", watching.getJSONObject(0).getString("name"))
        assertEquals(listOf(301), ids(bridge.getSeries("Assistindo"), "seriesId"))
        val history = JSONArray(bridge.getWatchHistory(2))
        // History is newest first, and the zero-duration save did not refresh 201's place.
        assertEquals(listOf("301:7", "vod:204"), (0 until 2).map { history.getJSONObject(it).getString("id") })
        bridge.getWatchHistoryAsync(50, "cb1")
        assertEquals(6, JSONArray(answer("cb1")).length())
    }

    /**
     * Covers the async sync's status callbacks and answers, device-key storage and the parental
     * PIN.
     */
    @Test
    fun syncAsyncReportsItsStatusAndAnswersOk() {
        // Before any sync there is no data and the last-sync time reads 0.
        assertFalse(bridge.hasSyncedData())
        assertEquals(0L, bridge.getLastSyncMs())
        val before = System.currentTimeMillis()
        bridge.syncAsync("DK-1001", "cb1")
        assertEquals("{\"ok\":true}", answer("cb1"))
        val status = evaluated.filter { it.contains("window.onSyncStatus(") }.map { JSONObject(it.substringAfter("window.onSyncStatus(").removeSuffix(")")) }
        // Status scripts are read from everything pump collected while waiting for cb1. The phases
        // arrive in this order, with 10 reported twice.
        assertEquals(listOf(10, 10, 30, 50, 90, 100), status.map { it.getInt("phase") })
        assertEquals(listOf("Conectando ao servidor...", "Concluído!"), listOf(status.first().getString("label"), status.last().getString("label")))
        assertTrue(bridge.hasSyncedData())
        assertTrue(bridge.getLastSyncMs() in before..System.currentTimeMillis())
        assertEquals("DK-1001", bridge.getDeviceKey())
        bridge.syncAsync("DK-9999", "cb2")
        assertEquals("{\"ok\":false,\"error\":\"Login expirado. Faça login novamente.\",\"code\":401}", answer("cb2"))
        // The device key is stored even when the sync with it fails with 401.
        assertEquals("DK-9999", bridge.getDeviceKey())
        assertTrue(bridge.sync("DK-1001"))
        assertEquals("0000", bridge.getParentalPin())
        // A PIN with a letter leaves the stored PIN unchanged, while "4321" replaces it.
        bridge.setParentalPin("12a4")
        bridge.setParentalPin("4321")
        assertEquals("4321", bridge.getParentalPin())
    }
}
