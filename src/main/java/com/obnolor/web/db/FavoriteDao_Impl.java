/*
 * Keeps the favorites table of (streamId, type) pairs through Room. Public DAO methods pass a
 * callable to DBUtil.performSuspending, with (true, false) for reads and (false, true) for writes.
 * Static Block methods run one statement on a given connection. Single inserts go through an
 * EntityInsertAdapter built in the constructor. Delete and lookup filter on both streamId and
 * type, binding streamId at parameter 1 and type at parameter 2, while getIds filters on type
 * alone.
 */
package com.obnolor.web.db;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.reflect.KClass;

import unnamed.ArgsCallable;
import unnamed.RepoCallable;
import unnamed.StringCallable;

public final class FavoriteDao_Impl implements FavoriteDao {
    public static final Companion Companion = new Companion(null);

    private final RoomDatabase __db;

    private final EntityInsertAdapter __insertAdapterOfFavoriteEntity;

    public FavoriteDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertAdapterOfFavoriteEntity = new EntityInsertAdapter<FavoriteEntity>() {
            @Override
            public void bind(SQLiteStatement statement, FavoriteEntity entity) {
                // streamId widens to long for binding; type is bound as text with no null check.
                statement.bindLong(1, (long) (entity.getStreamId()));
                statement.bindText(2, (entity.getType()));
            }

            @Override
            public String createQuery() {
                // Adding the same favourite again replaces the row when it clashes on a key,
                // instead of failing.
                return "INSERT OR REPLACE INTO `favorites` (`streamId`,`type`) VALUES (?,?)";
            }
        };
    }

    @Override
    public java.lang.Object insert(final FavoriteEntity favorite,
            final Continuation $completion) {
        // The single entity is handed over unchanged; the suspension marker is returned as-is,
        // otherwise the call yields Unit.
        final java.lang.Object _result = DBUtil.performSuspending(__db, false, true, new RepoCallable(this, 5, favorite), $completion);
        if (_result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return _result;
        }
        return Unit.INSTANCE;
    }

    @Override
    public java.lang.Object delete(final int streamId, final java.lang.String type,
            final Continuation $completion) {
        // streamId and type are handed over as given; a completed delete returns Unit.
        final java.lang.Object _result = DBUtil.performSuspending(__db, false, true, new ArgsCallable(streamId, type, 0), $completion);
        if (_result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return _result;
        }
        return Unit.INSTANCE;
    }

    @Override
    public java.lang.Object isFavorite(final int streamId, final java.lang.String type,
            final Continuation $completion) {
        return DBUtil.performSuspending(__db, true, false, new ArgsCallable(streamId, type, 1), $completion);
    }

    @Override
    public java.lang.Object getIds(final java.lang.String type,
            final Continuation $completion) {
        return DBUtil.performSuspending(__db, true, false, new StringCallable(type, 5), $completion);
    }

    public static Unit insertBlock(final FavoriteDao_Impl this$0,
            final FavoriteEntity favorite, final SQLiteConnection _connection) {
        return runInsert(this$0, favorite, _connection);
    }

    private static final Unit runInsert(final FavoriteDao_Impl this$0,
            final FavoriteEntity favorite, final SQLiteConnection _connection) {
        final java.lang.Object _tmp = this$0.__insertAdapterOfFavoriteEntity;
        ((EntityInsertAdapter<FavoriteEntity>) _tmp).insert(_connection, favorite);
        return Unit.INSTANCE;
    }

    public static Unit deleteBlock(final java.lang.String type, final int streamId,
            final SQLiteConnection _connection) {
        // deleteBlock takes type first but runDelete takes streamId first; the binding order
        // follows the SQL. Deleting a pair that is not stored changes nothing and does not fail.
        return runDelete("DELETE FROM favorites WHERE streamId = ? AND type = ?", streamId, type, _connection);
    }

    private static final Unit runDelete(final java.lang.String _sql, final int streamId, final java.lang.String type,
            final SQLiteConnection _connection) {
        try {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                // Parameter 1 is streamId and parameter 2 is type, matching the placeholder order
                // in the SQL.
                _stmt.bindLong(_argIndex, (long) streamId);
                _argIndex = 2;
                _stmt.bindText(_argIndex, type);
                _stmt.step();
                return Unit.INSTANCE;
            } finally {
                _stmt.close();
            }
        } catch(Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static boolean isFavoriteBlock(final java.lang.String type, final int streamId,
            final SQLiteConnection _connection) {
        // EXISTS always yields exactly one row holding 1 or 0, so the result is true only when a
        // matching pair is stored.
        return runIsFavorite("SELECT EXISTS(SELECT 1 FROM favorites WHERE streamId = ? AND type = ?)", streamId, type, _connection);
    }

    private static final boolean runIsFavorite(final java.lang.String _sql, final int streamId, final java.lang.String type,
            final SQLiteConnection _connection) {
        try {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                _stmt.bindLong(_argIndex, (long) streamId);
                _argIndex = 2;
                _stmt.bindText(_argIndex, type);
                final boolean _result;
                if (_stmt.step()) {
                    final int _tmp;
                    _tmp = (int) (_stmt.getLong(0));
                    // Any nonzero value counts as true; the else branch covers a step that returns
                    // no row.
                    _result = _tmp != 0;
                } else {
                    _result = false;
                }
                return _result;
            } finally {
                _stmt.close();
            }
        } catch(Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static List getIdsBlock(final java.lang.String type,
            final SQLiteConnection _connection) {
        // Only streamId is selected and read from column 0. There is no ORDER BY, so the order of
        // the ids is not fixed.
        return runGetIds("SELECT streamId FROM favorites WHERE type = ?", type, _connection);
    }

    private static final List runGetIds(final java.lang.String _sql, final java.lang.String type,
            final SQLiteConnection _connection) {
        try {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                _stmt.bindText(_argIndex, type);
                final List<Integer> _result = new ArrayList<Integer>();
                while (_stmt.step()) {
                    final int _item;
                    _item = (int) (_stmt.getLong(0));
                    // Each int is boxed into an Integer as it is added, giving a List<Integer>.
                    _result.add(_item);
                }
                return _result;
            } finally {
                _stmt.close();
            }
        } catch(Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static final class Companion {
        private Companion() {
            super();
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final List<KClass<?>> getRequiredConverters() {
            return Collections.emptyList();
        }
    }

    /**
     * Rethrows x unchanged and unwrapped, checked or not, without a throws clause.
     */
    private static <T extends java.lang.Throwable> T sneakyThrow(java.lang.Throwable x) throws T {
        throw (T)x;
    }
}
