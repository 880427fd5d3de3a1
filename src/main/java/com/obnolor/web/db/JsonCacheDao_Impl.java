/*
 * Stores and reads cached JSON text, keyed by a string, in the json_cache table through Room's
 * SQLiteConnection API. Each public DAO method hands a block to DBUtil.performSuspending with
 * flags that mark it as a read or as a transactional write. The static lambda methods receive the
 * connection, then prepare, bind, step and close the statement. Writes other than the bulk delete
 * go through the insert adapter built in the constructor. The database and that adapter are the
 * only instance state.
 */
package com.obnolor.web.db;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.reflect.KClass;

import unnamed.SimpleBlock;
import unnamed.StringArgBlock;
import unnamed.ThisArgBlock;

public final class JsonCacheDao_Impl implements JsonCacheDao {
    public static final Companion Companion = new Companion(null);
    private final RoomDatabase database;
    /**
     * Holds the upsert SQL and the binding rules below, and every save on this instance reuses it.
     */
    private final EntityInsertAdapter<JsonCacheEntity> insertAdapter;

    public JsonCacheDao_Impl(RoomDatabase database) {
        // Calling getClass throws NullPointerException here when no database is passed, instead of
        // at the first query.
        database.getClass();
        this.database = database;
        this.insertAdapter = new EntityInsertAdapter<JsonCacheEntity>() {
            @Override
            public String createQuery() {
                // OR REPLACE makes a row that collides with a stored one on a unique constraint
                // replace it rather than fail the insert.
                return "INSERT OR REPLACE INTO `json_cache` (`key`,`json`,`count`,`updatedAt`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SQLiteStatement statement, JsonCacheEntity entity) {
                statement.getClass();
                entity.getClass();
                // Placeholders are 1-based and must follow the column order of the query above:
                // key, json, count, updatedAt.
                statement.bindText(1, entity.getKey());
                statement.bindText(2, entity.getJson());
                statement.bindLong(3, (long) entity.getCount());
                statement.bindLong(4, entity.getUpdatedAt());
            }
        };
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        public final List<KClass<?>> getRequiredConverters() {
            return Collections.emptyList();
        }
    }

    public static Integer runGetCount(String key, SQLiteConnection _connection) {
        return getCount$lambda$2("SELECT count FROM json_cache WHERE `key` = ?", key, _connection);
    }

    public static String runGetJson(String key, SQLiteConnection _connection) {
        return getJson$lambda$1("SELECT json FROM json_cache WHERE `key` = ?", key, _connection);
    }

    public static Unit runDeleteAll(SQLiteConnection _connection) {
        return deleteAll$lambda$3("DELETE FROM json_cache", _connection);
    }

    public static Unit runSave(JsonCacheDao_Impl this$0, JsonCacheEntity entity, SQLiteConnection _connection) {
        return save$lambda$0(this$0, entity, _connection);
    }

    @Override
    public Object getJson(String key, Continuation $completion) {
        // Runs as a read (isReadOnly true, inTransaction false), and the key is passed into the
        // block constructed here.
        return DBUtil.performSuspending(this.database, true, false, new StringArgBlock(key, 7), $completion);
    }

    private static final String getJson$lambda$1(String $sql, String $key, SQLiteConnection _connection) {
        try {
            _connection.getClass();
            SQLiteStatement _stmt = _connection.prepare($sql);
            try {
                _stmt.bindText(1, $key);
                // step returns false when no row matches, so a missing key and a stored NULL both
                // yield null.
                return _stmt.step() && !_stmt.isNull(0) ? _stmt.getText(0) : null;
            } finally {
                _stmt.close();
            }
        } catch (Throwable e) {
            // Any failure, checked or not, is rethrown unchanged.
            throw sneakyThrow(e);
        }
    }

    @Override
    public Object getCount(String key, Continuation $completion) {
        return DBUtil.performSuspending(this.database, true, false, new StringArgBlock(key, 6), $completion);
    }

    private static final Integer getCount$lambda$2(String $sql, String $key, SQLiteConnection _connection) {
        try {
            _connection.getClass();
            SQLiteStatement _stmt = _connection.prepare($sql);
            try {
                _stmt.bindText(1, $key);
                // The stored long is narrowed with an int cast, so a value outside int range
                // wraps: 4294967301 (2^32 + 5) comes back as 5.
                return _stmt.step() && !_stmt.isNull(0) ? Integer.valueOf((int) _stmt.getLong(0)) : null;
            } finally {
                _stmt.close();
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public Object save(JsonCacheEntity json, Continuation $completion) {
        // Write path: isReadOnly false and inTransaction true, so the upsert runs inside a
        // transaction.
        Object result = DBUtil.performSuspending(this.database, false, true, new ThisArgBlock(this, 6, json), $completion);
        // A suspended call must hand the marker straight back so the caller resumes later;
        // otherwise the block's result is dropped and Unit is returned.
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }
        return Unit.INSTANCE;
    }

    private static final Unit save$lambda$0(JsonCacheDao_Impl this$0, JsonCacheEntity $json, SQLiteConnection _connection) {
        _connection.getClass();
        this$0.insertAdapter.insert(_connection, $json);
        return Unit.INSTANCE;
    }

    @Override
    public Object deleteAll(Continuation $completion) {
        Object result = DBUtil.performSuspending(this.database, false, true, new SimpleBlock(5), $completion);
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }
        return Unit.INSTANCE;
    }

    private static final Unit deleteAll$lambda$3(String $sql, SQLiteConnection _connection) {
        try {
            _connection.getClass();
            SQLiteStatement _stmt = _connection.prepare($sql);
            try {
                // One step executes the DELETE, which returns no rows, so the result of step is
                // ignored.
                _stmt.step();
            } finally {
                _stmt.close();
            }
            return Unit.INSTANCE;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so it never fails and the original throwable
        // propagates; the RuntimeException return type only lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }
}
