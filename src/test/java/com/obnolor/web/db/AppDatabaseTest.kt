/*
 * Exercises the Room database and its DAOs under Robolectric with a plain Application. Each test
 * gets the singleton from AppDatabase.getInstance, and close() nulls the INSTANCE field afterward,
 * so the next getInstance opens the file anew. The version-9 test relies on that pairing: it
 * rewrites the favourites table, then calls close() and open() to force Room to reopen and upgrade
 * the file. The helpers build entities whose last or varying fields track the id, so whole-entity
 * equality checks read back every stored column.
 */
package com.obnolor.web.db

import android.app.Application
import androidx.sqlite.db.SimpleSQLiteQuery
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The plain Application replaces the manifest's own application class, so only the database is
 * under test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppDatabaseTest {
    private lateinit var db: AppDatabase

    @Before
    fun open() {
        val app: Application = RuntimeEnvironment.getApplication()
        db = AppDatabase.getInstance(app)
    }

    /** Each test has its own files directory, so the singleton is closed and dropped after it. */
    @After
    fun close() {
        db.close()
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    /**
     * The id is passed again as the last field, so a round trip through the table can be checked
     * by equality of the whole entity.
     */
    private fun channel(id: Int, name: String, category: String = "News") =
        ChannelEntity(id, name, 1, category, "http://logo/$id", "http://live/$id", "epg$id", id)

    private fun vod(id: Int, name: String, categoryId: Int = 7) =
        VodEntity(id, name, categoryId, "Films", null, "http://vod/$id.mp4", "7.5", "2020", null, null, "mp4", null)

    private fun series(id: Int, name: String, categoryId: Int = 3) =
        SeriesEntity(id, name, categoryId, "Drama", null, "plot", null, null, null)

    @Test
    fun opensTheNamedDatabaseAndChannelsRoundTrip() = runBlocking {
        val dao = db.channelDao()
        dao.insertAll(listOf(channel(2, "Globo News"), channel(1, "Band"), channel(3, "News 24")))
        val app: Application = RuntimeEnvironment.getApplication()
        assertTrue(app.getDatabasePath("obnolor_web.db").exists())
        assertEquals(3, dao.count())
        // searchByName takes a LIKE pattern as given. "%news%" matches both names containing
        // "News", whatever the case, but not the third.
        assertEquals(listOf("Globo News", "News 24"), dao.searchByName("%news%").map { it.name })
        // Without wildcards the pattern matches the exact name only.
        assertEquals(channel(1, "Band"), dao.searchByName("Band").single())

        db.favoriteDao().insert(FavoriteEntity(3, "live"))
        db.favoriteDao().insert(FavoriteEntity(1, "vod"))
        // getFavorites returns only channels with a "live" favourite; the "vod" favourite on id 1
        // does not make channel 1 one.
        assertEquals(listOf(3), dao.getFavorites().map { it.streamId })

        dao.deleteAll()
        assertEquals(0, dao.count())
    }

    /**
     * searchFts runs any raw query, and columns it does not select come back as 0 or null. The
     * stored category id of 7 reads as 0 and the URLs read as null.
     */
    @Test
    fun ftsSearchMapsOnlyTheSelectedColumnsLeniently() = runBlocking {
        db.channelDao().insertAll(listOf(channel(5, "Canal Um")))
        db.vodDao().insertAll(listOf(vod(8, "Filme")))
        db.seriesDao().insertAll(listOf(series(9, "Serie")))
        val channel = db.channelDao().searchFts(
            SimpleSQLiteQuery("SELECT streamId, name, categoryName FROM channels WHERE name LIKE ?", arrayOf("%um%"))
        ).single()
        assertEquals(ChannelEntity(5, "Canal Um", 0, "News", null, null, null, 0), channel)
        val film = db.vodDao().searchFts(SimpleSQLiteQuery("SELECT streamId, name, categoryName FROM vod")).single()
        assertEquals(VodEntity(8, "Filme", 0, "Films", null, null, null, null, null, null, null, null), film)
        val show = db.seriesDao().searchFts(SimpleSQLiteQuery("SELECT seriesId, name, categoryName FROM series")).single()
        assertEquals(SeriesEntity(9, "Serie", 0, "Drama", null, null, null, null, null), show)
    }

    @Test
    fun vodAndSeriesLookupsFavoritesAndSimilarExcludeTheCurrentItem() = runBlocking {
        val vods = db.vodDao()
        vods.insertAll(listOf(vod(1, "Alpha"), vod(2, "Beta"), vod(3, "Gamma"), vod(4, "Other", categoryId = 9)))
        assertEquals(vod(2, "Beta"), vods.getById(2))
        assertNull(vods.getById(99))
        // Unknown ids are skipped rather than failing the lookup.
        assertEquals(setOf(1, 3), vods.getByIds(listOf(1, 3, 99)).map { it.streamId }.toSet())
        assertEquals(listOf("Alpha"), vods.searchByName("%lph%").map { it.name })
        // A random pick from category 7 leaves out the given id 1. The result is compared as a set
        // because its order is not fixed.
        assertEquals(setOf(2, 3), vods.getRandomByCategory(7, 1).map { it.streamId }.toSet())

        val shows = db.seriesDao()
        shows.insertAll(listOf(series(10, "Dark"), series(11, "Lost"), series(12, "Ozark", categoryId = 4)))
        assertEquals(series(11, "Lost"), shows.getById(11))
        assertEquals(listOf(10), shows.getByIds(listOf(10)).map { it.seriesId })
        assertEquals(listOf("Ozark"), shows.searchByName("Oz%").map { it.name })
        // Series 12 is in category 4, so category 3 minus 10 leaves only 11.
        assertEquals(listOf(11), shows.getRandomByCategory(3, 10).map { it.seriesId })

        db.favoriteDao().insert(FavoriteEntity(3, "vod"))
        db.favoriteDao().insert(FavoriteEntity(12, "series"))
        assertEquals(listOf(3), vods.getFavorites().map { it.streamId })
        assertEquals(listOf(12), shows.getFavorites().map { it.seriesId })

        vods.deleteAll()
        shows.deleteAll()
        assertNull(vods.getById(2))
        assertNull(shows.getById(11))
    }

    /**
     * Covers programme-guide ordering by start time and pruning by end time, both stored as text.
     */
    @Test
    fun epgIsOrderedByStartAndPrunedByEndTimeAsText() = runBlocking {
        val epg = db.epgDao()
        epg.insertAll(
            listOf(
                EpgEntity(channelId = "a", title = "Late", description = null, startTime = "20240101120000 +0000", endTime = "20240101130000 +0000"),
                EpgEntity(channelId = "a", title = "Early", description = "d", startTime = "20240101080000 +0000", endTime = "20240101090000 +0000"),
                EpgEntity(channelId = "b", title = "Other", description = null, startTime = "20240101100000 +0000", endTime = "20240101110000 +0000"),
            )
        )
        val channelA = epg.getByChannel("a")
        assertEquals(listOf("Early", "Late"), channelA.map { it.title })
        // Ids are generated on insert, since none were given.
        assertTrue(channelA.all { it.id > 0 })
        assertEquals(listOf("a", "a", "b"), epg.getByChannels(listOf("a", "b")).map { it.channelId })

        // End times are compared as text against the cut-off. The fixed-width digit form sorts in
        // time order, so only the row whose end sorts below the cut-off is removed.
        epg.deleteOlderThan("20240101100000")
        assertEquals(listOf("Late", "Other"), epg.getByChannels(listOf("a", "b")).map { it.title }.sorted())
        epg.deleteAll()
        assertTrue(epg.getByChannel("a").isEmpty())
    }

    /**
     * Favourites are keyed by the pair of id and type.
     */
    @Test
    fun favoritesAreKeyedByStreamIdAndType() = runBlocking {
        val favorites = db.favoriteDao()
        favorites.insert(FavoriteEntity(7, "series"))
        favorites.insert(FavoriteEntity(7, "live"))
        assertTrue(favorites.isFavorite(7, "series"))
        assertTrue(favorites.isFavorite(7, "live"))
        assertFalse(favorites.isFavorite(7, "vod"))
        assertEquals(listOf(7), favorites.getIds("series"))
        favorites.delete(7, "series")
        assertFalse(favorites.isFavorite(7, "series"))
        assertTrue(favorites.getIds("series").isEmpty())
    }

    /**
     * Checks that the upgrade from a version-9 file keeps existing favourites and allows one id
     * under several types.
     */
    @Test
    fun aVersion9FileKeepsItsFavoritesThroughTheUpgrade() = runBlocking {
        // The file is put back into version 9's form: favorites keyed by streamId alone.
        db.openHelper.writableDatabase.apply {
            execSQL("DROP TABLE favorites")
            execSQL("CREATE TABLE `favorites` (`streamId` INTEGER NOT NULL, `type` TEXT NOT NULL, PRIMARY KEY(`streamId`))")
            execSQL("CREATE INDEX `index_favorites_streamId_type` ON `favorites` (`streamId`, `type`)")
            execSQL("INSERT INTO favorites VALUES (7, 'series')")
            // The stored identity hash and the version are overwritten together, so on reopening
            // Room treats the file as the old schema and runs its upgrade.
            execSQL("UPDATE room_master_table SET identity_hash = 'e9eaade68f48f0202457f1f0ad3488fa'")
            version = 9
        }
        // close() also nulls the singleton, so open() builds a new instance that reopens the
        // rewritten file.
        close()
        open()
        val favorites = db.favoriteDao()
        // Under the old key on streamId alone, this second type for id 7 would collide. Succeeding
        // shows the upgraded key covers the type too.
        favorites.insert(FavoriteEntity(7, "live"))
        assertEquals(listOf(7), favorites.getIds("series"))
        assertEquals(listOf(7), favorites.getIds("live"))
    }

    @Test
    fun jsonCacheAppConfigAndCategoriesRoundTrip() = runBlocking {
        val cache = db.jsonCacheDao()
        cache.save(JsonCacheEntity("categories:live", "[\"Favoritos\"]", 1, 10L))
        // save replaces the row with the same key, so the second JSON and count of 2 are what is
        // read back.
        cache.save(JsonCacheEntity("categories:live", "[\"Favoritos\",\"News\"]", 2, 20L))
        assertEquals("[\"Favoritos\",\"News\"]", cache.getJson("categories:live"))
        assertEquals(2, cache.getCount("categories:live"))
        assertNull(cache.getJson("missing"))
        cache.deleteAll()
        // Once the row is gone the count is null, not 0.
        assertNull(cache.getCount("categories:live"))

        db.appConfigDao().set(AppConfigEntity("last_sync", "123"))
        assertEquals("123", db.appConfigDao().getValue("last_sync"))
        assertNull(db.appConfigDao().getValue("series_base_url"))

        val categories = db.categoryDao()
        categories.insertAll(listOf(CategoryEntity(categoryId = 1, categoryName = "News", type = "live", position = 0),
            CategoryEntity(categoryId = 2, categoryName = "Films", type = "vod", position = 0)))
        // Only the "live" category is removed. The query below shows one row left, with a
        // generated id above 0.
        categories.deleteByType("live")
        db.openHelper.readableDatabase.query("SELECT categoryName, id FROM categories").use {
            assertTrue(it.moveToFirst())
            assertEquals("Films", it.getString(0))
            assertTrue(it.getInt(1) > 0)
            assertFalse(it.moveToNext())
        }
    }

    /**
     * Covers the in-progress window, its newest-first order, its limit and replacement by content
     * id.
     */
    @Test
    fun inProgressKeepsOnlyTheOpenWindowNewestFirst() = runBlocking {
        val progress = db.watchProgressDao()
        fun item(id: String, fraction: Float, at: Long) = WatchProgressEntity(id, "vod", id, null, 10, 100, fraction, at)
        progress.save(item("vod:1", 0.5f, 1))
        progress.save(item("vod:2", 0.004f, 2))
        progress.save(item("vod:3", 0.96f, 3))
        progress.save(item("vod:4", 0.2f, 4))
        // A second save for vod:1 replaces the first, so its fraction becomes 0.6 and its time
        // becomes 5.
        progress.save(item("vod:1", 0.6f, 5))
        // 0.004 and 0.96 lie outside the window and drop out. vod:1 (time 5) comes before vod:4
        // (time 4).
        assertEquals(listOf("vod:1", "vod:4"), progress.getInProgress(50).map { it.contentId })
        assertEquals(listOf("vod:1"), progress.getInProgress(1).map { it.contentId })
        assertEquals(0.6f, progress.get("vod:1")!!.progress)
        assertNull(progress.get("vod:9"))
    }
}
