/*
 * Implements the app's Room database over nine tables: channels, vod, series, epg, categories,
 * favorites, app_config, watch_progress and json_cache. The delegate from createOpenDelegate
 * creates the schema on a new file, drops it when asked, removes FTS sync triggers before a
 * migration, and on open compares each live table with the expected layout, stopping at the first
 * mismatch. Each DAO sits behind a Kotlin Lazy field built with a DaoFactory bound to this
 * database, so the abstract accessors hand out one shared instance per DAO. The invalidation
 * tracker and clearAllTables name the same nine tables, so adding a table means updating create,
 * drop, validate and both of those lists.
 */
package com.obnolor.web.db;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jdk7.AutoCloseableKt;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;
import kotlin.text.StringsKt;

import unnamed.DaoFactory;

/**
 * Concrete AppDatabase whose DAO accessors are served from the Lazy fields below and whose schema
 * handling lives in the anonymous RoomOpenDelegate from createOpenDelegate.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Kotlin's lazy(initializer) runs in synchronized mode by default, so the initializer runs at
   * most once and every caller on any thread gets the same DAO object; each of the nine fields
   * passes this database and its own index, 0 through 8, to DaoFactory.
   */
  private final Lazy _channelDao = LazyKt.lazy(new DaoFactory(this, 0));

  private final Lazy _vodDao = LazyKt.lazy(new DaoFactory(this, 1));

  private final Lazy _seriesDao = LazyKt.lazy(new DaoFactory(this, 2));

  private final Lazy _epgDao = LazyKt.lazy(new DaoFactory(this, 3));

  private final Lazy _categoryDao = LazyKt.lazy(new DaoFactory(this, 4));

  private final Lazy _favoriteDao = LazyKt.lazy(new DaoFactory(this, 5));

  private final Lazy _appConfigDao = LazyKt.lazy(new DaoFactory(this, 6));

  private final Lazy _watchProgressDao = LazyKt.lazy(new DaoFactory(this, 7));

  /**
   * Index 8 is the last one used; a new DAO needs its own field with a new index, an accessor
   * override, and a create/new method pair.
   */
  private final Lazy _jsonCacheDao = LazyKt.lazy(new DaoFactory(this, 8));

  /**
   * Public and static so code that holds only the database reference can reach the private
   * newChannelDao; each call builds a new ChannelDao_Impl, whereas channelDao() returns the one
   * cached in the Lazy field.
   */
  public static ChannelDao_Impl createChannelDao(AppDatabase_Impl db) {
    return db.newChannelDao();
  }

  /**
   * Same pattern as createChannelDao: a new VodDao_Impl on every call, separate from the instance
   * cached for vodDao().
   */
  public static VodDao_Impl createVodDao(AppDatabase_Impl db) {
    return db.newVodDao();
  }

  public static SeriesDao_Impl createSeriesDao(AppDatabase_Impl db) {
    return db.newSeriesDao();
  }

  public static EpgDao_Impl createEpgDao(AppDatabase_Impl db) {
    return db.newEpgDao();
  }

  public static CategoryDao_Impl createCategoryDao(AppDatabase_Impl db) {
    return db.newCategoryDao();
  }

  public static FavoriteDao_Impl createFavoriteDao(AppDatabase_Impl db) {
    return db.newFavoriteDao();
  }

  public static AppConfigDao_Impl createAppConfigDao(AppDatabase_Impl db) {
    return db.newAppConfigDao();
  }

  /**
   * Like the other create methods, this skips the Lazy cache and constructs a fresh implementation
   * each time.
   */
  public static WatchProgressDao_Impl createWatchProgressDao(AppDatabase_Impl db) {
    return db.newWatchProgressDao();
  }

  public static JsonCacheDao_Impl createJsonCacheDao(AppDatabase_Impl db) {
    return db.newJsonCacheDao();
  }

  @Override
  public RoomOpenDelegate createOpenDelegate() {
    // The first argument is the schema version, 10; the two strings are identity hashes that Room
    // compares with the identity recorded in the database file when deciding whether the stored
    // schema belongs to this version.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(10, "06b1c9c57940decc719163f051a4aff4", "57b6d000bee53ae1d5262d20a23ab1ad") {
      @Override
      public void createAllTables(SQLiteConnection connection) {
        // Calling getClass() on a null connection throws NullPointerException, so each callback
        // fails at its entry instead of partway through its SQL statements.
        connection.getClass();
        // streamId alone is the primary key, so two rows cannot share a streamId; logoUrl,
        // streamUrl and epgChannelId are the only columns here that accept NULL, which the
        // validation step later checks column by column.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `channels` (`streamId` INTEGER NOT NULL, `name` TEXT NOT NULL, `categoryId` INTEGER NOT NULL, `categoryName` TEXT NOT NULL, `logoUrl` TEXT, `streamUrl` TEXT, `epgChannelId` TEXT, `num` INTEGER NOT NULL, PRIMARY KEY(`streamId`))");
        // IF NOT EXISTS on every table and index lets this method run against a file that already
        // holds some of these objects without raising an error.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_channels_categoryName` ON `channels` (`categoryName`)");
        // vod keys on streamId like channels, but it is a separate table, so the same streamId may
        // exist in both.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `vod` (`streamId` INTEGER NOT NULL, `name` TEXT NOT NULL, `categoryId` INTEGER NOT NULL, `categoryName` TEXT NOT NULL, `coverUrl` TEXT, `streamUrl` TEXT, `rating` TEXT, `year` TEXT, `plot` TEXT, `duration` TEXT, `extension` TEXT, `backdropUrl` TEXT, PRIMARY KEY(`streamId`))");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_vod_categoryName` ON `vod` (`categoryName`)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `series` (`seriesId` INTEGER NOT NULL, `name` TEXT NOT NULL, `categoryId` INTEGER NOT NULL, `categoryName` TEXT NOT NULL, `coverUrl` TEXT, `plot` TEXT, `rating` TEXT, `year` TEXT, `backdropUrl` TEXT, PRIMARY KEY(`seriesId`))");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_series_categoryName` ON `series` (`categoryName`)");
        // AUTOINCREMENT makes SQLite hand out strictly increasing ids and never reuse the id of a
        // deleted row, so EPG rows get new ids even after old ones are removed.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `epg` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `channelId` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT, `startTime` TEXT NOT NULL, `endTime` TEXT NOT NULL)");
        // Column order matters: this index can serve a lookup that fixes channelId and then
        // compares or sorts on endTime, but not one that filters on endTime alone.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_epg_channelId_endTime` ON `epg` (`channelId`, `endTime`)");
        // The row key is the generated id, not categoryId, so nothing in this schema stops the
        // same categoryId from appearing in several rows, for example once under each type value.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `categories` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `categoryId` INTEGER NOT NULL, `categoryName` TEXT NOT NULL, `type` TEXT NOT NULL, `position` INTEGER NOT NULL)");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_categories_type` ON `categories` (`type`)");
        // streamId and type together are the primary key, so one streamId can be a favorite under
        // each type.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `favorites` (`streamId` INTEGER NOT NULL, `type` TEXT NOT NULL, PRIMARY KEY(`streamId`, `type`))");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_favorites_streamId_type` ON `favorites` (`streamId`, `type`)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `app_config` (`key` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`key`))");
        // contentId alone is the key even though type is stored too, so two entries with the same
        // contentId and different types overwrite or conflict with each other rather than
        // coexisting.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `watch_progress` (`contentId` TEXT NOT NULL, `type` TEXT NOT NULL, `name` TEXT NOT NULL, `coverUrl` TEXT, `position` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `progress` REAL NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`contentId`))");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_watch_progress_updatedAt` ON `watch_progress` (`updatedAt`)");
        // Like app_config, json_cache has no secondary index; lookups go through the text primary
        // key.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `json_cache` (`key` TEXT NOT NULL, `json` TEXT NOT NULL, `count` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`key`))");
        // room_master_table is Room's own bookkeeping table and is kept out of the nine entity
        // tables listed everywhere else.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE with the fixed id 42 keeps exactly one row: running this again
        // overwrites the stored identity hash instead of adding a second row.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e9eaade68f48f0202457f1f0ad3488fa')");
      }

      @Override
      public void dropAllTables(SQLiteConnection connection) {
        connection.getClass();
        // room_master_table is not dropped here, and SQLite removes a table's indices along with
        // it, so no DROP INDEX statements are needed.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `channels`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `vod`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `series`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `epg`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `categories`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `favorites`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `app_config`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `watch_progress`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `json_cache`");
      }

      @Override
      public void onCreate(SQLiteConnection connection) {
        // Nothing runs after creation beyond the null check.
        connection.getClass();
      }

      @Override
      public void onOpen(SQLiteConnection connection) {
        connection.getClass();
        // Registers the invalidation tracker with this connection on every open, so table-change
        // notifications work for the whole life of the connection.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(SQLiteConnection connection) {
        connection.getClass();
        // drop the FTS content sync triggers before migrating
        List triggerNames = CollectionsKt.createListBuilder();
        // Trigger names are read into a list and the statement closed before any DROP runs, so the
        // query is never stepping through sqlite_master while that same catalog is being changed.
        SQLiteStatement statement = connection.prepare("SELECT name FROM sqlite_master WHERE type = 'trigger'");
        try {
          while (statement.step()) {
            triggerNames.add(statement.getText(0));
          }
        } catch (Throwable e) {
          try {
            throw e;
          } finally {
            AutoCloseableKt.closeFinally(statement, e);
          }
        }
        // Normal path: the loop ended because step() returned false, and the statement is closed
        // with no pending exception.
        AutoCloseableKt.closeFinally(statement, null);
        // The built list is read-only; only the names collected above are visited, once each.
        ListIterator iterator = CollectionsKt.build(triggerNames).listIterator(0);
        while (iterator.hasNext()) {
          String triggerName = (String) iterator.next();
          // The prefix test is case-sensitive (ignoreCase is false): a trigger named
          // room_fts_content_sync_x_BEFORE_UPDATE is dropped, while one named my_trigger or
          // ROOM_FTS_CONTENT_SYNC_x is left in place.
          if (StringsKt.startsWith(triggerName, "room_fts_content_sync_", false)) {
            SQLite.execSQL(connection, "DROP TRIGGER IF EXISTS ".concat(triggerName));
          }
        }
      }

      @Override
      public void onPostMigrate(SQLiteConnection connection) {
        // No post-migration work beyond the null check.
        connection.getClass();
      }

      @Override
      public RoomOpenDelegate.ValidationResult onValidateSchema(SQLiteConnection connection) {
        connection.getClass();
        // Column arguments are name, type affinity, not-null flag, primary-key position, default
        // value and origin; streamId is (INTEGER, not null, key position 1), while logoUrl further
        // down is (TEXT, nullable, 0 meaning not part of the key).
        final Map<String, TableInfo.Column> _columnsChannels = new LinkedHashMap<String, TableInfo.Column>();
        _columnsChannels.put("streamId", new TableInfo.Column("streamId", "INTEGER", true, 1, null, 1));
        _columnsChannels.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsChannels.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 0, null, 1));
        _columnsChannels.put("categoryName", new TableInfo.Column("categoryName", "TEXT", true, 0, null, 1));
        _columnsChannels.put("logoUrl", new TableInfo.Column("logoUrl", "TEXT", false, 0, null, 1));
        _columnsChannels.put("streamUrl", new TableInfo.Column("streamUrl", "TEXT", false, 0, null, 1));
        _columnsChannels.put("epgChannelId", new TableInfo.Column("epgChannelId", "TEXT", false, 0, null, 1));
        _columnsChannels.put("num", new TableInfo.Column("num", "INTEGER", true, 0, null, 1));
        // No table declares a foreign key, so every expected foreign-key set is empty and a live
        // table that has one would fail validation.
        final Set _foreignKeysChannels = new LinkedHashSet();
        final Set<TableInfo.Index> _indicesChannels = new LinkedHashSet<TableInfo.Index>();
        // A non-unique index over categoryName in ascending order, matching the CREATE INDEX
        // issued in createAllTables.
        _indicesChannels.add(new TableInfo.Index("index_channels_categoryName", false, CollectionsKt.listOf("categoryName"), CollectionsKt.listOf("ASC")));
        final TableInfo _infoChannels = new TableInfo("channels", _columnsChannels, _foreignKeysChannels, _indicesChannels);
        // TableInfo.read builds the same kind of description from the live table, and equals then
        // compares name, columns, foreign keys and indices against the expected one.
        final TableInfo _existingChannels = TableInfo.read(connection, "channels");
        // The checks run in a fixed order and return at the first mismatch, so if both channels
        // and epg are off, only channels is reported.
        if (!_infoChannels.equals(_existingChannels)) {
          // The failure message names the table and its entity class and prints the expected and
          // found descriptions one after the other, which is what shows which column or index
          // differs.
          return new RoomOpenDelegate.ValidationResult(false, "channels(com.obnolor.web.db.ChannelEntity).\n"
                  + " Expected:\n" + _infoChannels + "\n"
                  + " Found:\n" + _existingChannels);
        }
        final Map<String, TableInfo.Column> _columnsVod = new LinkedHashMap<String, TableInfo.Column>();
        _columnsVod.put("streamId", new TableInfo.Column("streamId", "INTEGER", true, 1, null, 1));
        _columnsVod.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsVod.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 0, null, 1));
        _columnsVod.put("categoryName", new TableInfo.Column("categoryName", "TEXT", true, 0, null, 1));
        _columnsVod.put("coverUrl", new TableInfo.Column("coverUrl", "TEXT", false, 0, null, 1));
        _columnsVod.put("streamUrl", new TableInfo.Column("streamUrl", "TEXT", false, 0, null, 1));
        _columnsVod.put("rating", new TableInfo.Column("rating", "TEXT", false, 0, null, 1));
        _columnsVod.put("year", new TableInfo.Column("year", "TEXT", false, 0, null, 1));
        _columnsVod.put("plot", new TableInfo.Column("plot", "TEXT", false, 0, null, 1));
        _columnsVod.put("duration", new TableInfo.Column("duration", "TEXT", false, 0, null, 1));
        _columnsVod.put("extension", new TableInfo.Column("extension", "TEXT", false, 0, null, 1));
        _columnsVod.put("backdropUrl", new TableInfo.Column("backdropUrl", "TEXT", false, 0, null, 1));
        final Set _foreignKeysVod = new LinkedHashSet();
        final Set<TableInfo.Index> _indicesVod = new LinkedHashSet<TableInfo.Index>();
        _indicesVod.add(new TableInfo.Index("index_vod_categoryName", false, CollectionsKt.listOf("categoryName"), CollectionsKt.listOf("ASC")));
        final TableInfo _infoVod = new TableInfo("vod", _columnsVod, _foreignKeysVod, _indicesVod);
        final TableInfo _existingVod = TableInfo.read(connection, "vod");
        // A vod table lacking, for example, the backdropUrl column reads back with eleven columns
        // instead of twelve, the equality check fails, and opening stops here.
        if (!_infoVod.equals(_existingVod)) {
          return new RoomOpenDelegate.ValidationResult(false, "vod(com.obnolor.web.db.VodEntity).\n"
                  + " Expected:\n" + _infoVod + "\n"
                  + " Found:\n" + _existingVod);
        }
        final Map<String, TableInfo.Column> _columnsSeries = new LinkedHashMap<String, TableInfo.Column>();
        _columnsSeries.put("seriesId", new TableInfo.Column("seriesId", "INTEGER", true, 1, null, 1));
        _columnsSeries.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsSeries.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 0, null, 1));
        _columnsSeries.put("categoryName", new TableInfo.Column("categoryName", "TEXT", true, 0, null, 1));
        _columnsSeries.put("coverUrl", new TableInfo.Column("coverUrl", "TEXT", false, 0, null, 1));
        _columnsSeries.put("plot", new TableInfo.Column("plot", "TEXT", false, 0, null, 1));
        _columnsSeries.put("rating", new TableInfo.Column("rating", "TEXT", false, 0, null, 1));
        _columnsSeries.put("year", new TableInfo.Column("year", "TEXT", false, 0, null, 1));
        _columnsSeries.put("backdropUrl", new TableInfo.Column("backdropUrl", "TEXT", false, 0, null, 1));
        final Set _foreignKeysSeries = new LinkedHashSet();
        final Set<TableInfo.Index> _indicesSeries = new LinkedHashSet<TableInfo.Index>();
        _indicesSeries.add(new TableInfo.Index("index_series_categoryName", false, CollectionsKt.listOf("categoryName"), CollectionsKt.listOf("ASC")));
        final TableInfo _infoSeries = new TableInfo("series", _columnsSeries, _foreignKeysSeries, _indicesSeries);
        final TableInfo _existingSeries = TableInfo.read(connection, "series");
        if (!_infoSeries.equals(_existingSeries)) {
          return new RoomOpenDelegate.ValidationResult(false, "series(com.obnolor.web.db.SeriesEntity).\n"
                  + " Expected:\n" + _infoSeries + "\n"
                  + " Found:\n" + _existingSeries);
        }
        final Map<String, TableInfo.Column> _columnsEpg = new LinkedHashMap<String, TableInfo.Column>();
        _columnsEpg.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsEpg.put("channelId", new TableInfo.Column("channelId", "TEXT", true, 0, null, 1));
        _columnsEpg.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsEpg.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsEpg.put("startTime", new TableInfo.Column("startTime", "TEXT", true, 0, null, 1));
        _columnsEpg.put("endTime", new TableInfo.Column("endTime", "TEXT", true, 0, null, 1));
        final Set _foreignKeysEpg = new LinkedHashSet();
        final Set<TableInfo.Index> _indicesEpg = new LinkedHashSet<TableInfo.Index>();
        // Two-column indices list their columns and sort orders in index order; swapping channelId
        // and endTime here would no longer match the index created on the file.
        _indicesEpg.add(new TableInfo.Index("index_epg_channelId_endTime", false, ArraysKt.asList(new String[]{"channelId", "endTime"}), ArraysKt.asList(new String[]{"ASC", "ASC"})));
        final TableInfo _infoEpg = new TableInfo("epg", _columnsEpg, _foreignKeysEpg, _indicesEpg);
        final TableInfo _existingEpg = TableInfo.read(connection, "epg");
        if (!_infoEpg.equals(_existingEpg)) {
          return new RoomOpenDelegate.ValidationResult(false, "epg(com.obnolor.web.db.EpgEntity).\n"
                  + " Expected:\n" + _infoEpg + "\n"
                  + " Found:\n" + _existingEpg);
        }
        final Map<String, TableInfo.Column> _columnsCategories = new LinkedHashMap<String, TableInfo.Column>();
        _columnsCategories.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsCategories.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 0, null, 1));
        _columnsCategories.put("categoryName", new TableInfo.Column("categoryName", "TEXT", true, 0, null, 1));
        _columnsCategories.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsCategories.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
        final Set _foreignKeysCategories = new LinkedHashSet();
        final Set<TableInfo.Index> _indicesCategories = new LinkedHashSet<TableInfo.Index>();
        // Expected index on type alone, matching the index created for categories.
        _indicesCategories.add(new TableInfo.Index("index_categories_type", false, CollectionsKt.listOf("type"), CollectionsKt.listOf("ASC")));
        final TableInfo _infoCategories = new TableInfo("categories", _columnsCategories, _foreignKeysCategories, _indicesCategories);
        final TableInfo _existingCategories = TableInfo.read(connection, "categories");
        if (!_infoCategories.equals(_existingCategories)) {
          return new RoomOpenDelegate.ValidationResult(false, "categories(com.obnolor.web.db.CategoryEntity).\n"
                  + " Expected:\n" + _infoCategories + "\n"
                  + " Found:\n" + _existingCategories);
        }
        final Map<String, TableInfo.Column> _columnsFavorites = new LinkedHashMap<String, TableInfo.Column>();
        _columnsFavorites.put("streamId", new TableInfo.Column("streamId", "INTEGER", true, 1, null, 1));
        // Key position 2 makes type the second part of the composite key after streamId, matching
        // PRIMARY KEY(streamId, type) in the CREATE statement.
        _columnsFavorites.put("type", new TableInfo.Column("type", "TEXT", true, 2, null, 1));
        final Set _foreignKeysFavorites = new LinkedHashSet();
        final Set<TableInfo.Index> _indicesFavorites = new LinkedHashSet<TableInfo.Index>();
        // The expected index repeats the key columns in the same order, streamId then type.
        _indicesFavorites.add(new TableInfo.Index("index_favorites_streamId_type", false, ArraysKt.asList(new String[]{"streamId", "type"}), ArraysKt.asList(new String[]{"ASC", "ASC"})));
        final TableInfo _infoFavorites = new TableInfo("favorites", _columnsFavorites, _foreignKeysFavorites, _indicesFavorites);
        final TableInfo _existingFavorites = TableInfo.read(connection, "favorites");
        if (!_infoFavorites.equals(_existingFavorites)) {
          return new RoomOpenDelegate.ValidationResult(false, "favorites(com.obnolor.web.db.FavoriteEntity).\n"
                  + " Expected:\n" + _infoFavorites + "\n"
                  + " Found:\n" + _existingFavorites);
        }
        final Map<String, TableInfo.Column> _columnsAppConfig = new LinkedHashMap<String, TableInfo.Column>();
        _columnsAppConfig.put("key", new TableInfo.Column("key", "TEXT", true, 1, null, 1));
        _columnsAppConfig.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, 1));
        final Set _foreignKeysAppConfig = new LinkedHashSet();
        // app_config is declared with no secondary indices, so its expected index set stays empty.
        final Set<TableInfo.Index> _indicesAppConfig = new LinkedHashSet<TableInfo.Index>();
        final TableInfo _infoAppConfig = new TableInfo("app_config", _columnsAppConfig, _foreignKeysAppConfig, _indicesAppConfig);
        final TableInfo _existingAppConfig = TableInfo.read(connection, "app_config");
        if (!_infoAppConfig.equals(_existingAppConfig)) {
          return new RoomOpenDelegate.ValidationResult(false, "app_config(com.obnolor.web.db.AppConfigEntity).\n"
                  + " Expected:\n" + _infoAppConfig + "\n"
                  + " Found:\n" + _existingAppConfig);
        }
        final Map<String, TableInfo.Column> _columnsWatchProgress = new LinkedHashMap<String, TableInfo.Column>();
        _columnsWatchProgress.put("contentId", new TableInfo.Column("contentId", "TEXT", true, 1, null, 1));
        _columnsWatchProgress.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsWatchProgress.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsWatchProgress.put("coverUrl", new TableInfo.Column("coverUrl", "TEXT", false, 0, null, 1));
        _columnsWatchProgress.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
        _columnsWatchProgress.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
        // progress is the only REAL column in the schema; position, duration and updatedAt are
        // INTEGER.
        _columnsWatchProgress.put("progress", new TableInfo.Column("progress", "REAL", true, 0, null, 1));
        _columnsWatchProgress.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1));
        final Set _foreignKeysWatchProgress = new LinkedHashSet();
        final Set<TableInfo.Index> _indicesWatchProgress = new LinkedHashSet<TableInfo.Index>();
        // The updatedAt index expected here matches the one created for watch_progress.
        _indicesWatchProgress.add(new TableInfo.Index("index_watch_progress_updatedAt", false, CollectionsKt.listOf("updatedAt"), CollectionsKt.listOf("ASC")));
        final TableInfo _infoWatchProgress = new TableInfo("watch_progress", _columnsWatchProgress, _foreignKeysWatchProgress, _indicesWatchProgress);
        final TableInfo _existingWatchProgress = TableInfo.read(connection, "watch_progress");
        if (!_infoWatchProgress.equals(_existingWatchProgress)) {
          return new RoomOpenDelegate.ValidationResult(false, "watch_progress(com.obnolor.web.db.WatchProgressEntity).\n"
                  + " Expected:\n" + _infoWatchProgress + "\n"
                  + " Found:\n" + _existingWatchProgress);
        }
        final Map<String, TableInfo.Column> _columnsJsonCache = new LinkedHashMap<String, TableInfo.Column>();
        _columnsJsonCache.put("key", new TableInfo.Column("key", "TEXT", true, 1, null, 1));
        _columnsJsonCache.put("json", new TableInfo.Column("json", "TEXT", true, 0, null, 1));
        _columnsJsonCache.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, 1));
        _columnsJsonCache.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1));
        final Set _foreignKeysJsonCache = new LinkedHashSet();
        // json_cache also expects no secondary indices.
        final Set<TableInfo.Index> _indicesJsonCache = new LinkedHashSet<TableInfo.Index>();
        final TableInfo _infoJsonCache = new TableInfo("json_cache", _columnsJsonCache, _foreignKeysJsonCache, _indicesJsonCache);
        final TableInfo _existingJsonCache = TableInfo.read(connection, "json_cache");
        if (!_infoJsonCache.equals(_existingJsonCache)) {
          return new RoomOpenDelegate.ValidationResult(false, "json_cache(com.obnolor.web.db.JsonCacheEntity).\n"
                  + " Expected:\n" + _infoJsonCache + "\n"
                  + " Found:\n" + _existingJsonCache);
        }
        // Reached only when all nine tables matched; a null message signals success.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views.
    final Map<String, String> shadowTablesMap = new LinkedHashMap<String, String>();
    final Map<String, Set<String>> viewTables = new LinkedHashMap<String, Set<String>>();
    // The tracker watches the nine entity tables by name; room_master_table is not observed.
    return new InvalidationTracker(this, shadowTablesMap, viewTables, "channels","vod","series","epg","categories","favorites","app_config","watch_progress","json_cache");
  }

  @Override
  public void clearAllTables() {
    // The false flag is the foreign-key setting, consistent with the empty foreign-key sets
    // checked during validation; the same nine table names are cleared, and room_master_table is
    // left alone.
    super.performClear(false, "channels","vod","series","epg","categories","favorites","app_config","watch_progress","json_cache");
  }

  @Override
  public Map<KClass<?>, List<KClass<?>>> getRequiredTypeConverterClasses() {
    // Keys are the DAO interfaces, not their implementations, and each value comes from the
    // matching implementation's companion, so the map has nine entries in the same order as the
    // DAO fields.
    final Map<KClass<?>, List<KClass<?>>> _typeConvertersMap = new LinkedHashMap<KClass<?>, List<KClass<?>>>();
    _typeConvertersMap.put(Reflection.getOrCreateKotlinClass(ChannelDao.class), ChannelDao_Impl.Companion.getRequiredConverters());
    _typeConvertersMap.put(Reflection.getOrCreateKotlinClass(VodDao.class), VodDao_Impl.Companion.getRequiredConverters());
    _typeConvertersMap.put(Reflection.getOrCreateKotlinClass(SeriesDao.class), SeriesDao_Impl.Companion.getRequiredConverters());
    _typeConvertersMap.put(Reflection.getOrCreateKotlinClass(EpgDao.class), EpgDao_Impl.Companion.getRequiredConverters());
    _typeConvertersMap.put(Reflection.getOrCreateKotlinClass(CategoryDao.class), CategoryDao_Impl.Companion.getRequiredConverters());
    _typeConvertersMap.put(Reflection.getOrCreateKotlinClass(FavoriteDao.class), FavoriteDao_Impl.Companion.getRequiredConverters());
    _typeConvertersMap.put(Reflection.getOrCreateKotlinClass(AppConfigDao.class), AppConfigDao_Impl.Companion.getRequiredConverters());
    _typeConvertersMap.put(Reflection.getOrCreateKotlinClass(WatchProgressDao.class), WatchProgressDao_Impl.Companion.getRequiredConverters());
    _typeConvertersMap.put(Reflection.getOrCreateKotlinClass(JsonCacheDao.class), JsonCacheDao_Impl.Companion.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<KClass<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecClasses() {
    // No auto-migration specs are declared, so the set is empty.
    final Set<KClass<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new LinkedHashSet<>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> createAutoMigrations(Map<KClass<? extends AutoMigrationSpec>, ? extends AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations are produced; the list is empty for any input map.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  /**
   * Each accessor casts the Lazy value to its DAO interface; the first call triggers construction
   * through DaoFactory and later calls return that same object.
   */
  @Override
  public AppConfigDao appConfigDao() {
    // The DAO comes from the field's Lazy rather than being constructed directly on each
    // call.
    return (AppConfigDao) _appConfigDao.getValue();
  }

  @Override
  public CategoryDao categoryDao() {
    // Shares one CategoryDao per database instance through the Lazy field.
    return (CategoryDao) _categoryDao.getValue();
  }

  @Override
  public ChannelDao channelDao() {
    // Shares one ChannelDao per database instance; createChannelDao, by contrast, always builds a
    // new one.
    return (ChannelDao) _channelDao.getValue();
  }

  @Override
  public EpgDao epgDao() {
    return (EpgDao) _epgDao.getValue();
  }

  @Override
  public FavoriteDao favoriteDao() {
    // Same caching as the other accessors, so favorite reads and writes go through a single
    // FavoriteDao object.
    return (FavoriteDao) _favoriteDao.getValue();
  }

  @Override
  public JsonCacheDao jsonCacheDao() {
    return (JsonCacheDao) _jsonCacheDao.getValue();
  }

  @Override
  public SeriesDao seriesDao() {
    return (SeriesDao) _seriesDao.getValue();
  }

  @Override
  public VodDao vodDao() {
    return (VodDao) _vodDao.getValue();
  }

  @Override
  public WatchProgressDao watchProgressDao() {
    // Returns the cached WatchProgressDao, created on first use.
    return (WatchProgressDao) _watchProgressDao.getValue();
  }

  /**
   * Private constructors-by-method; each passes this database to a new implementation and caches
   * nothing itself, so callers that want sharing go through the accessors.
   */
  private ChannelDao_Impl newChannelDao() {
    return new ChannelDao_Impl(this);
  }

  private VodDao_Impl newVodDao() {
    return new VodDao_Impl(this);
  }

  private SeriesDao_Impl newSeriesDao() {
    return new SeriesDao_Impl(this);
  }

  private EpgDao_Impl newEpgDao() {
    return new EpgDao_Impl(this);
  }

  private CategoryDao_Impl newCategoryDao() {
    return new CategoryDao_Impl(this);
  }

  private FavoriteDao_Impl newFavoriteDao() {
    return new FavoriteDao_Impl(this);
  }

  private AppConfigDao_Impl newAppConfigDao() {
    return new AppConfigDao_Impl(this);
  }

  private WatchProgressDao_Impl newWatchProgressDao() {
    return new WatchProgressDao_Impl(this);
  }

  private JsonCacheDao_Impl newJsonCacheDao() {
    // Last of the nine builders; each DAO type has exactly one new method, one create method and
    // one Lazy field.
    return new JsonCacheDao_Impl(this);
  }
}
