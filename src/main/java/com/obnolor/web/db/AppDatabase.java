/*
 * Defines the app's Room database, built once per process as obnolor_web.db over the requery
 * SQLite helper. Companion.getInstance builds it under a lock with TRUNCATE journaling,
 * cross-process invalidation, a ten-second idle auto-close, the 9-to-10 favorites migration and an
 * open callback. On each open, that callback makes sure that diacritic-insensitive FTS5 name
 * indexes exist for channels, vod and series, and fills any that are empty from their source
 * table.
 */
package com.obnolor.web.db;

import android.content.Context;
import android.database.Cursor;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import io.requery.android.database.sqlite.RequerySQLiteOpenHelperFactory;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

public abstract class AppDatabase extends RoomDatabase {
    public static final AppDatabase.Companion Companion = new AppDatabase.Companion((DefaultConstructorMarker) null);
    /**
     * With remove_diacritics, accented and plain spellings of a name match. ensureFtsTable looks
     * for this option in an existing table's SQL to decide whether to rebuild it.
     */
    private static final String FTS_TOKENIZE = "unicode61 remove_diacritics 2";
    /**
     * Version 10 keys favorites by streamId and type instead of streamId alone; the rows are kept.
     */
    private static final Migration MIGRATION_9_10 = new Migration(9, 10) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            db.execSQL("CREATE TABLE `favorites_new` (`streamId` INTEGER NOT NULL, `type` TEXT NOT NULL, PRIMARY KEY(`streamId`, `type`))");
            // Only streamId and type carry over, so any other column of the old table is lost with
            // it.
            db.execSQL("INSERT INTO `favorites_new` SELECT `streamId`, `type` FROM `favorites`");
            db.execSQL("DROP TABLE `favorites`");
            db.execSQL("ALTER TABLE `favorites_new` RENAME TO `favorites`");
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_favorites_streamId_type` ON `favorites` (`streamId`, `type`)");
        }
    };
    /**
     * Creates the FTS5 search tables on open and fills them from their source tables when needed.
     */
    private static final RoomDatabase.Callback FTS_CALLBACK = new RoomDatabase.Callback() {
        @Override
        public void onOpen(SupportSQLiteDatabase db) {
            // This runs on every open and not only on creation, so a missing table, or one built
            // with another tokenizer, is repaired on the next open.
            this.ensureFtsTable(db, "channels_fts", "channels", "streamId");
            this.ensureFtsTable(db, "vod_fts", "vod", "streamId");
            this.ensureFtsTable(db, "series_fts", "series", "seriesId");
        }

        private final void ensureFtsTable(SupportSQLiteDatabase db, String ftsName, String sourceTable, String idColumn) {
            Cursor it;
            try {
                it = db.query("SELECT sql FROM sqlite_master WHERE name='" + ftsName + "'");
            } catch (Exception e) {
                return;
            }

            String createSql;
            try {
                // This stays empty when no table of that name exists or its stored SQL is null,
                // and the code below treats that as a new table.
                createSql = "";
                if (it.moveToFirst()) {
                    String sql = it.getString(0);
                    if (sql != null) {
                        createSql = sql;
                    }
                }
            } catch (Throwable e) {
                try {
                    CloseableKt.closeFinally(it, e);
                    // The cursor is closed and the read failure rethrown. The catch below turns an
                    // Exception into a silent return, while an Error still propagates.
                    throw e;
                } catch (Exception failure) {
                    return;
                }
            }

            // Any failure from here on is caught and ignored, which keeps whatever the earlier
            // statements produced and lets the open continue.
            try {
                it.close();
                boolean isNew = createSql.length() == 0;
                // Example: a stored statement of CREATE VIRTUAL TABLE vod_fts USING fts5(name)
                // lacks remove_diacritics, so vod_fts is dropped and rebuilt. A stored statement
                // that contains it in any letter case leaves the table in place.
                boolean wrongTokenizer = createSql.length() > 0 && !StringsKt.contains(createSql, "remove_diacritics", true);
                if (wrongTokenizer) {
                    db.execSQL("DROP TABLE " + ftsName);
                }

                db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS " + ftsName + " USING fts5(name, tokenize='" + "unicode61 remove_diacritics 2" + "')");
                boolean recreated = isNew || wrongTokenizer;
                int copied = 0;
                if (!recreated) {
                    copied = this.countIfExists(db, ftsName);
                }

                int srcCount = this.countIfExists(db, sourceTable);
                // Only a fresh or empty index is filled, and only from a non-empty source. For
                // example, if vod_fts is kept with 0 rows and vod has 500, all 500 are copied; if
                // vod_fts is kept with 300 rows, nothing is copied even though vod has 500.
                if ((recreated || copied == 0) && srcCount > 0) {
                    if (copied > 0) {
                        db.execSQL("DELETE FROM " + ftsName);
                    }

                    // The source id becomes the FTS rowid, so a search hit maps straight back to
                    // its source row. The source table must have a name column.
                    db.execSQL("INSERT INTO " + ftsName + "(rowid, name) SELECT " + idColumn + ", name FROM " + sourceTable);
                }
            } catch (Exception e) {
            }
        }

        private final int countIfExists(SupportSQLiteDatabase db, String table) throws IOException {
            // The name is looked up among tables and views through a bound parameter. An absent
            // table counts as 0 instead of failing the COUNT query.
            Cursor it = db.query("SELECT 1 FROM sqlite_master WHERE type IN ('table','view') AND name=?", new Object[]{table});
            boolean exists;
            try {
                exists = it.moveToFirst();
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    CloseableKt.closeFinally(it, e);
                }
            }
            it.close();
            if (!exists) {
                return 0;
            }

            Cursor countCursor = db.query("SELECT COUNT(*) FROM " + table);
            int count;
            try {
                count = countCursor.moveToFirst() ? countCursor.getInt(0) : 0;
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    CloseableKt.closeFinally(countCursor, e);
                }
            }
            countCursor.close();
            return count;
        }
    };
    /**
     * It is volatile so that a thread reading it outside the lock sees a fully published instance.
     */
    private static volatile AppDatabase INSTANCE;

    public AppDatabase() {
    }

    /** Static form of Companion.getInstance, for Kotlin callers. */
    public static AppDatabase getInstance(Context context) {
        return Companion.getInstance(context);
    }

    public abstract CategoryDao categoryDao();

    public abstract ChannelDao channelDao();

    public abstract VodDao vodDao();

    public abstract SeriesDao seriesDao();

    public abstract EpgDao epgDao();

    public abstract FavoriteDao favoriteDao();

    public abstract JsonCacheDao jsonCacheDao();

    public abstract AppConfigDao appConfigDao();

    public abstract WatchProgressDao watchProgressDao();

    public static final class Companion {
        public final AppDatabase getInstance(Context context) {
            AppDatabase existing = AppDatabase.INSTANCE;
            if (existing == null) {
                AppDatabase instance;
                synchronized (this) {
                    instance = AppDatabase.INSTANCE;
                    if (instance == null) {
                        // Only the application context is kept, so the singleton holds no
                        // reference to a shorter-lived caller context.
                        Context applicationContext = context.getApplicationContext();
                        if (StringsKt.isBlank("obnolor_web.db")) {
                            throw new IllegalArgumentException("Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder");
                        }
                        RoomDatabase.Builder<AppDatabase> builder = Room.databaseBuilder(applicationContext, AppDatabase.class, "obnolor_web.db");
                        builder.openHelperFactory(new RequerySQLiteOpenHelperFactory());
                        builder.setJournalMode(RoomDatabase.JournalMode.TRUNCATE);
                        builder.enableMultiInstanceInvalidation();
                        builder.setAutoCloseTimeout(10L, TimeUnit.SECONDS);
                        RoomDatabase.Callback callback = AppDatabase.FTS_CALLBACK;
                        builder.addCallback(callback);
                        // Only the 9-to-10 step is registered, so Room has no upgrade path from
                        // any other older version.
                        builder.addMigrations(AppDatabase.MIGRATION_9_10);
                        instance = builder.build();
                        AppDatabase.INSTANCE = instance;
                    }
                }
                return instance;
            }

            return existing;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
