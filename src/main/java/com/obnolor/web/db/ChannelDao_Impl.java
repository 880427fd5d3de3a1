/*
 * Reads and writes the channels table through Room's RoomDatabase. Each public DAO method wraps
 * its work in a callable and hands it, with the caller's Continuation, to
 * DBUtil.performSuspending. The static Block methods receive an SQLiteConnection and run one SQL
 * statement on it through a private run method. Each run method that prepares a statement binds
 * arguments, steps through the rows and closes the statement in a finally block. Fixed queries map
 * rows by exact column name and fail when one is missing, while the caller-supplied FTS query goes
 * through a lenient mapper. Writes use one EntityInsertAdapter built in the constructor and kept
 * for the life of the instance.
 */
package com.obnolor.web.db;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomRawQuery;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.reflect.KClass;

import unnamed.FtsCallable;
import unnamed.IndexedCallable;
import unnamed.IndexedFunction;
import unnamed.RepoCallable;
import unnamed.StringCallable;

/**
 * Channel DAO over RoomDatabase. Public methods hand a callable to DBUtil.performSuspending, and the
 * static Block methods run the SQL on a given connection. Every read passes (true, false) to
 * performSuspending and every write passes (false, true).
 */
public final class ChannelDao_Impl implements ChannelDao {
    /**
     * Singleton made through the marker constructor with null; it only carries
     * getRequiredConverters.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Set once in the constructor and passed to performSuspending by every public method.
     */
    private final RoomDatabase __db;

    /**
     * Built once per DAO and reused by every insertAll call. It owns both the INSERT OR REPLACE
     * text and the binding of one ChannelEntity to it.
     */
    private final EntityInsertAdapter __insertAdapterOfChannelEntity;

    public ChannelDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertAdapterOfChannelEntity = new EntityInsertAdapter<ChannelEntity>() {
            @Override
            public void bind(SQLiteStatement statement, ChannelEntity entity) {
                // Bind positions 1 to 8 follow the column order in createQuery, and changing
                // either side alone would put values into the wrong columns. The int fields widen
                // to long because SQLite binds integers as 64-bit.
                statement.bindLong(1, (long) (entity.getStreamId()));
                // name and categoryName are bound without a null check, unlike logoUrl, streamUrl
                // and epgChannelId, which switch to bindNull when absent.
                statement.bindText(2, (entity.getName()));
                statement.bindLong(3, (long) (entity.getCategoryId()));
                statement.bindText(4, (entity.getCategoryName()));
                {
                    // A null logoUrl is stored as SQL NULL, not as an empty string, which is what
                    // the isNull checks on the read side expect.
                    java.lang.String value = entity.getLogoUrl();
                    if (value == null) {
                        statement.bindNull(5);
                    } else {
                        statement.bindText(5, value);
                    }
                }
                {
                    java.lang.String value = entity.getStreamUrl();
                    if (value == null) {
                        statement.bindNull(6);
                    } else {
                        statement.bindText(6, value);
                    }
                }
                {
                    java.lang.String value = entity.getEpgChannelId();
                    if (value == null) {
                        statement.bindNull(7);
                    } else {
                        statement.bindText(7, value);
                    }
                }
                statement.bindLong(8, (long) (entity.getNum()));
            }

            @Override
            public String createQuery() {
                // OR REPLACE deletes a row that clashes on a primary or unique key and inserts the
                // new values instead of failing the statement, so importing a channel again
                // overwrites the stored one.
                return "INSERT OR REPLACE INTO `channels` (`streamId`,`name`,`categoryId`,`categoryName`,`logoUrl`,`streamUrl`,`epgChannelId`,`num`) VALUES (?,?,?,?,?,?,?,?)";
            }
        };
    }

    /**
     * Lenient row mapper for FTS results, whose select list comes from the caller. Columns are
     * looked up by name and may be absent. Missing int columns become 0, a missing or NULL
     * nullable text becomes null, and a missing name or categoryName is reported through
     * IllegalStateException.
     */
    private ChannelEntity __entityStatementConverter_comObnolorWebDbChannelEntity(final SQLiteStatement _stmt) {
        // getColumnIndex returns -1 for a column the result lacks instead of throwing, and each
        // field below tests for that -1 to pick its fallback.
        final int _columnIndexOfStreamId = SQLiteStatementUtil.getColumnIndex(_stmt, "streamId");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndex(_stmt, "name");
        final int _columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndex(_stmt, "categoryId");
        final int _columnIndexOfCategoryName = SQLiteStatementUtil.getColumnIndex(_stmt, "categoryName");
        final int _columnIndexOfLogoUrl = SQLiteStatementUtil.getColumnIndex(_stmt, "logoUrl");
        final int _columnIndexOfStreamUrl = SQLiteStatementUtil.getColumnIndex(_stmt, "streamUrl");
        final int _columnIndexOfEpgChannelId = SQLiteStatementUtil.getColumnIndex(_stmt, "epgChannelId");
        final int _columnIndexOfNum = SQLiteStatementUtil.getColumnIndex(_stmt, "num");
        final ChannelEntity _result;
        final int _tmpStreamId;
        if (_columnIndexOfStreamId == -1) {
            _tmpStreamId = 0;
        } else {
            // The narrowing cast keeps only the low 32 bits of the stored 64-bit integer, so a
            // stored 4294967297 would come out as 1.
            _tmpStreamId = (int) (_stmt.getLong(_columnIndexOfStreamId));
        }
        final java.lang.String _tmpName;
        if (_columnIndexOfName == -1) {
            // The check comes before getText, so no read is ever attempted at index -1.
            throw new IllegalStateException("Missing column 'name' for a NON-NULL value, column not found in result.");
        }
        _tmpName = _stmt.getText(_columnIndexOfName);
        final int _tmpCategoryId;
        if (_columnIndexOfCategoryId == -1) {
            _tmpCategoryId = 0;
        } else {
            _tmpCategoryId = (int) (_stmt.getLong(_columnIndexOfCategoryId));
        }
        final java.lang.String _tmpCategoryName;
        if (_columnIndexOfCategoryName == -1) {
            throw new IllegalStateException("Missing column 'categoryName' for a NON-NULL value, column not found in result.");
        }
        _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName);
        final java.lang.String _tmpLogoUrl;
        // The -1 test comes first so isNull is never asked about a column that is not there; both
        // cases give null.
        if (_columnIndexOfLogoUrl == -1 || _stmt.isNull(_columnIndexOfLogoUrl)) {
            _tmpLogoUrl = null;
        } else {
            _tmpLogoUrl = _stmt.getText(_columnIndexOfLogoUrl);
        }
        final java.lang.String _tmpStreamUrl;
        if (_columnIndexOfStreamUrl == -1 || _stmt.isNull(_columnIndexOfStreamUrl)) {
            _tmpStreamUrl = null;
        } else {
            _tmpStreamUrl = _stmt.getText(_columnIndexOfStreamUrl);
        }
        final java.lang.String _tmpEpgChannelId;
        if (_columnIndexOfEpgChannelId == -1 || _stmt.isNull(_columnIndexOfEpgChannelId)) {
            _tmpEpgChannelId = null;
        } else {
            _tmpEpgChannelId = _stmt.getText(_columnIndexOfEpgChannelId);
        }
        final int _tmpNum;
        if (_columnIndexOfNum == -1) {
            _tmpNum = 0;
        } else {
            _tmpNum = (int) (_stmt.getLong(_columnIndexOfNum));
        }
        // Arguments follow ChannelEntity's constructor order, which matches the column order used
        // by the insert adapter.
        _result = new ChannelEntity(_tmpStreamId,_tmpName,_tmpCategoryId,_tmpCategoryName,_tmpLogoUrl,_tmpStreamUrl,_tmpEpgChannelId,_tmpNum);
        return _result;
    }

    @Override
    public java.lang.Object searchByName(final java.lang.String query,
            final Continuation $completion) {
        // The query string goes on unchanged, so any LIKE wildcards have to be part of it already.
        return DBUtil.performSuspending(__db, true, false, new StringCallable(query, 2), $completion);
    }

    @Override
    public java.lang.Object searchFts(final SupportSQLiteQuery query,
            final Continuation $completion) {
        // Static read kept for class initialisation.
        final TreeMap _pool = RoomSQLiteQuery.queryPool;
        // copyFrom takes the SQL text and the argument bindings out of the SupportSQLiteQuery, so
        // they can be replayed later on a statement prepared on the connection.
        final RoomSQLiteQuery _builder = RoomSQLiteQuery.copyFrom(query);
        final java.lang.String _sql = _builder.getSql();
        // The same SQL text goes into both the RoomRawQuery and the callable. runSearchFts
        // prepares that text and then invokes this query's binding function on the new statement.
        final RoomRawQuery _boundQuery = new RoomRawQuery(_sql, new IndexedFunction(8, _builder));
        // The instance itself is passed along because the FTS row mapping needs its lenient
        // converter, which is not static.
        return DBUtil.performSuspending(__db, true, false, new FtsCallable(_sql, _boundQuery, this, 0), $completion);
    }

    @Override
    public java.lang.Object getFavorites(final Continuation $completion) {
        return DBUtil.performSuspending(__db, true, false, new IndexedCallable(0), $completion);
    }

    @Override
    public java.lang.Object insertAll(final List<ChannelEntity> channels,
            final Continuation<? super kotlin.Unit> $completion) {
        // The generic Continuation is cast to raw to fit performSuspending. If the work suspends,
        // the COROUTINE_SUSPENDED marker goes straight back to the caller; otherwise the finished
        // call yields Unit.
        final java.lang.Object _result = DBUtil.performSuspending(__db, false, true, new RepoCallable(this, 3, channels), (Continuation) $completion);
        if (_result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return _result;
        }
        return Unit.INSTANCE;
    }

    @Override
    public java.lang.Object deleteAll(final Continuation $completion) {
        // Suspension is handled as in insertAll: the marker is returned as-is so the coroutine can
        // resume later, and a delete that finishes at once returns Unit.
        final java.lang.Object _result = DBUtil.performSuspending(__db, false, true, new IndexedCallable(2), $completion);
        if (_result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return _result;
        }
        return Unit.INSTANCE;
    }

    @Override
    public java.lang.Object count(final Continuation $completion) {
        return DBUtil.performSuspending(__db, true, false, new IndexedCallable(1), $completion);
    }

    public static List searchByNameBlock(final java.lang.String query,
            final SQLiteConnection _connection) {
        // The argument is bound to LIKE as it stands. "news" matches only names equal to it
        // (SQLite's LIKE ignores ASCII case by default), while "%news%" matches any name
        // containing it. At most 50 rows come back, sorted by name.
        return runSearchByName("SELECT * FROM channels WHERE name LIKE ? ORDER BY name LIMIT 50", query, _connection);
    }

    private static final List runSearchByName(final java.lang.String _sql, final java.lang.String query,
            final SQLiteConnection _connection) {
        try {
            // prepare sits inside the outer try, so a failure to compile the SQL is rethrown the
            // same way as a failure while stepping.
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                _stmt.bindText(_argIndex, query);
                // Indexes are resolved once, before the loop. getColumnIndexOrThrow fails at once
                // if SELECT * no longer yields one of these columns, for example after a schema
                // change.
                final int _columnIndexOfStreamId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "streamId");
                final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                final int _columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryId");
                final int _columnIndexOfCategoryName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryName");
                final int _columnIndexOfLogoUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "logoUrl");
                final int _columnIndexOfStreamUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "streamUrl");
                final int _columnIndexOfEpgChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "epgChannelId");
                final int _columnIndexOfNum = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "num");
                final List<ChannelEntity> _result = new ArrayList<ChannelEntity>();
                // Each step advances one row and the loop ends when step returns false. A search
                // with no match therefore returns an empty list, never null.
                while (_stmt.step()) {
                    final ChannelEntity _item;
                    final int _tmpStreamId;
                    _tmpStreamId = (int) (_stmt.getLong(_columnIndexOfStreamId));
                    final java.lang.String _tmpName;
                    _tmpName = _stmt.getText(_columnIndexOfName);
                    final int _tmpCategoryId;
                    _tmpCategoryId = (int) (_stmt.getLong(_columnIndexOfCategoryId));
                    final java.lang.String _tmpCategoryName;
                    _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName);
                    final java.lang.String _tmpLogoUr;
                    // Nullable columns check isNull first, so a stored NULL always becomes null in
                    // the entity.
                    if (_stmt.isNull(_columnIndexOfLogoUrl)) {
                        _tmpLogoUr = null;
                    } else {
                        _tmpLogoUr = _stmt.getText(_columnIndexOfLogoUrl);
                    }
                    final java.lang.String _tmpStreamUrl;
                    if (_stmt.isNull(_columnIndexOfStreamUrl)) {
                        _tmpStreamUrl = null;
                    } else {
                        _tmpStreamUrl = _stmt.getText(_columnIndexOfStreamUrl);
                    }
                    final java.lang.String _tmpEpgChannelId;
                    if (_stmt.isNull(_columnIndexOfEpgChannelId)) {
                        _tmpEpgChannelId = null;
                    } else {
                        _tmpEpgChannelId = _stmt.getText(_columnIndexOfEpgChannelId);
                    }
                    final int _tmpNum;
                    _tmpNum = (int) (_stmt.getLong(_columnIndexOfNum));
                    _item = new ChannelEntity(_tmpStreamId,_tmpName,_tmpCategoryId,_tmpCategoryName,_tmpLogoUr,_tmpStreamUrl,_tmpEpgChannelId,_tmpNum);
                    _result.add(_item);
                }
                return _result;
            } finally {
                _stmt.close();
            }
        } catch(Throwable e) {
            // sneakyThrow rethrows the original Throwable unchanged, checked or not, without
            // wrapping it and without a throws clause. The leading throw only tells the compiler
            // that the method ends here.
            throw sneakyThrow(e);
        }
    }

    public static List getFavoritesBlock(final SQLiteConnection _connection) {
        // The inner join keeps only channels that have a favorites row of type 'live' with the
        // same streamId, so a channel favourited under another type is left out. Selecting c.*
        // keeps the channel column names that the exact-name lookups below depend on.
        return runGetFavorites("SELECT c.* FROM channels c INNER JOIN favorites f ON c.streamId = f.streamId WHERE f.type = 'live' ORDER BY c.name",
                _connection);
    }

    private static final List runGetFavorites(final java.lang.String _sql,
            final SQLiteConnection _connection) {
        try {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                final int _columnIndexOfStreamId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "streamId");
                final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                final int _columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryId");
                final int _columnIndexOfCategoryName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryName");
                final int _columnIndexOfLogoUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "logoUrl");
                final int _columnIndexOfStreamUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "streamUrl");
                final int _columnIndexOfEpgChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "epgChannelId");
                final int _columnIndexOfNum = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "num");
                final List<ChannelEntity> _result = new ArrayList<ChannelEntity>();
                while (_stmt.step()) {
                    final ChannelEntity _item;
                    final int _tmpStreamId;
                    _tmpStreamId = (int) (_stmt.getLong(_columnIndexOfStreamId));
                    final java.lang.String _tmpName;
                    _tmpName = _stmt.getText(_columnIndexOfName);
                    final int _tmpCategoryId;
                    _tmpCategoryId = (int) (_stmt.getLong(_columnIndexOfCategoryId));
                    final java.lang.String _tmpCategoryName;
                    _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName);
                    final java.lang.String _tmpLogoUrl;
                    if (_stmt.isNull(_columnIndexOfLogoUrl)) {
                        _tmpLogoUrl = null;
                    } else {
                        _tmpLogoUrl = _stmt.getText(_columnIndexOfLogoUrl);
                    }
                    final java.lang.String _tmpStreamUrl;
                    if (_stmt.isNull(_columnIndexOfStreamUrl)) {
                        _tmpStreamUrl = null;
                    } else {
                        _tmpStreamUrl = _stmt.getText(_columnIndexOfStreamUrl);
                    }
                    final java.lang.String _tmpEpgChannelId;
                    if (_stmt.isNull(_columnIndexOfEpgChannelId)) {
                        _tmpEpgChannelId = null;
                    } else {
                        _tmpEpgChannelId = _stmt.getText(_columnIndexOfEpgChannelId);
                    }
                    final int _tmpNum;
                    _tmpNum = (int) (_stmt.getLong(_columnIndexOfNum));
                    _item = new ChannelEntity(_tmpStreamId,_tmpName,_tmpCategoryId,_tmpCategoryName,_tmpLogoUrl,_tmpStreamUrl,_tmpEpgChannelId,_tmpNum);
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

    public static List searchFtsBlock(final java.lang.String _sql, final RoomRawQuery _boundQuery,
            final ChannelDao_Impl this$0, final SQLiteConnection _connection) {
        return runSearchFts(_sql, _boundQuery, this$0, _connection);
    }

    private static final List runSearchFts(final java.lang.String _sql,
            final RoomRawQuery _boundQuery, final ChannelDao_Impl this$0,
            final SQLiteConnection _connection) {
        try {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                // Applies the bindings copied from the caller's query to this freshly prepared
                // statement. This has to happen before the first step, or the statement would run
                // with unbound parameters.
                _boundQuery.getBindingFunction().invoke(_stmt);
                final List<ChannelEntity> _result = new ArrayList<ChannelEntity>();
                while (_stmt.step()) {
                    // Delegates to the instance converter because the column set depends on the
                    // caller's SQL. The converter looks up the column indexes again on every call,
                    // so once per row.
                    final ChannelEntity _item_1 = this$0.__entityStatementConverter_comObnolorWebDbChannelEntity(_stmt);
                    _result.add(_item_1);
                }
                return _result;
            } finally {
                _stmt.close();
            }
        } catch(Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static Unit insertAllBlock(final ChannelDao_Impl this$0,
            final List channels, final SQLiteConnection _connection) {
        return runInsertAll(this$0, channels, _connection);
    }

    private static final Unit runInsertAll(final ChannelDao_Impl this$0,
            final List channels, final SQLiteConnection _connection) {
        // The method is static, so it reads the adapter from the passed instance. The adapter then
        // binds and steps each entity through its INSERT OR REPLACE statement on this connection.
        final java.lang.Object _tmp = this$0.__insertAdapterOfChannelEntity;
        ((EntityInsertAdapter) _tmp).insert(_connection, channels);
        return Unit.INSTANCE;
    }

    public static Unit deleteAllBlock(final SQLiteConnection _connection) {
        // The statement has no WHERE clause, so every row of channels is removed.
        return runDeleteAll("DELETE FROM channels", _connection);
    }

    private static final Unit runDeleteAll(final java.lang.String _sql,
            final SQLiteConnection _connection) {
        try {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                // One step runs the DELETE; there are no rows to read.
                _stmt.step();
                return Unit.INSTANCE;
            } finally {
                _stmt.close();
            }
        } catch(Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static int countBlock(final SQLiteConnection _connection) {
        // COUNT(*) yields exactly one row even for an empty table, giving 0 there. The else branch
        // covers a step that finds no row at all.
        return runCount("SELECT COUNT(*) FROM channels", _connection);
    }

    private static final int runCount(final java.lang.String _sql,
            final SQLiteConnection _connection) {
        try {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                final int _result;
                if (_stmt.step()) {
                    final int _tmp;
                    // Column 0 is the only column; its 64-bit value is narrowed to int.
                    _tmp = (int) (_stmt.getLong(0));
                    _result = _tmp;
                } else {
                    _result = 0;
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

        /**
         * This constructor only forwards to the private one; the static Companion field passes
         * null for the marker.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Every DAO here returns Collections.emptyList().
         */
        public final List<KClass<?>> getRequiredConverters() {
            return Collections.emptyList();
        }
    }

    /**
     * T is inferred as an unchecked type at each call site, so the cast has no effect at run time
     * and x is thrown exactly as it was caught.
     */
    private static <T extends java.lang.Throwable> T sneakyThrow(java.lang.Throwable x) throws T {
        throw (T)x;
    }
}
