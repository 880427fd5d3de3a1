/*
 * Stores and queries programme-guide rows in the epg table through Room. Public DAO methods hand a
 * callable and the Continuation to DBUtil.performSuspending, with (true, false) for reads and
 * (false, true) for writes. The static Block methods run one statement on the connection they are
 * given. getByChannels builds its SQL at call time with one placeholder per channel id, and
 * getByChannelsBlock takes such a prebuilt string together with the id list and binds the ids in
 * list order. Inserts go through a single EntityInsertAdapter built in the constructor. Each run
 * method that prepares a statement closes it in finally and rethrows failures unchanged through
 * sneakyThrow.
 */
package com.obnolor.web.db;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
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

import unnamed.IndexedCallable;
import unnamed.ListCallable;
import unnamed.RepoCallable;
import unnamed.StringCallable;

public final class EpgDao_Impl implements EpgDao {
    public static final Companion Companion = new Companion(null);

    /**
     * Set once in the constructor and used by every public method.
     */
    private final RoomDatabase __db;

    /**
     * Created once per DAO and reused by every insertAll call.
     */
    private final EntityInsertAdapter __insertAdapterOfEpgEntity;

    public EpgDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertAdapterOfEpgEntity = new EntityInsertAdapter<EpgEntity>() {
            @Override
            public void bind(SQLiteStatement statement, EpgEntity entity) {
                // id is already a long and is bound without a cast; a 0 here is turned into NULL
                // by the nullif in createQuery.
                statement.bindLong(1, entity.getId());
                statement.bindText(2, (entity.getChannelId()));
                statement.bindText(3, (entity.getTitle()));
                {
                    // description is the only nullable column here and is bound as NULL when
                    // absent; the other text fields are bound directly.
                    java.lang.String value = entity.getDescription();
                    if (value == null) {
                        statement.bindNull(4);
                    } else {
                        statement.bindText(4, value);
                    }
                }
                // Start and end times are bound as text, so ORDER BY startTime and the endTime
                // comparison in deleteOlderThan work on strings.
                statement.bindText(5, (entity.getStartTime()));
                statement.bindText(6, (entity.getEndTime()));
            }

            @Override
            public String createQuery() {
                // nullif(?, 0) turns a bound id of 0 into NULL. An entity with id 42 writes 42,
                // but one with id 0 writes NULL into id. OR REPLACE then swaps out any existing
                // row that clashes on a key instead of failing.
                return "INSERT OR REPLACE INTO `epg` (`id`,`channelId`,`title`,`description`,`startTime`,`endTime`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }
        };
    }

    @Override
    public java.lang.Object insertAll(final List<EpgEntity> entries,
            final Continuation<? super kotlin.Unit> $completion) {
        // The list is handed over unchanged. The suspension marker is returned as-is; otherwise
        // the call yields Unit.
        final java.lang.Object _result = DBUtil.performSuspending(__db, false, true, new RepoCallable(this, 4, entries), (Continuation) $completion);
        if (_result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return _result;
        }
        return Unit.INSTANCE;
    }

    @Override
    public java.lang.Object getByChannel(final java.lang.String channelId,
            final Continuation $completion) {
        return DBUtil.performSuspending(__db, true, false, new StringCallable(channelId, 3), $completion);
    }

    @Override
    public java.lang.Object getByChannels(final List<java.lang.String> channelIds,
            final Continuation<? super List<EpgEntity>> $completion) {
        // For three ids the text becomes SELECT * FROM epg WHERE channelId IN (?,?,?) ORDER BY
        // channelId, startTime. The number of placeholders must equal the list size, because every
        // element is bound later in order.
        final java.lang.StringBuilder _stringBuilder = new java.lang.StringBuilder();
        _stringBuilder.append("SELECT * FROM epg WHERE channelId IN (");
        final int _inputSize = channelIds.size();
        // For an empty list no placeholders are appended. The result is IN (), which SQLite
        // accepts and which matches no row.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") ORDER BY channelId, startTime");
        final java.lang.String _sql = _stringBuilder.toString();
        // The finished SQL and the very same list go into the callable together, so the bound ids
        // line up with the placeholders built here.
        return DBUtil.performSuspending(__db, true, false, new ListCallable(_sql, channelIds, 0), (Continuation) $completion);
    }

    @Override
    public java.lang.Object deleteOlderThan(final java.lang.String timestamp,
            final Continuation $completion) {
        // The timestamp is passed on unchanged; suspension handling matches insertAll.
        final java.lang.Object _result = DBUtil.performSuspending(__db, false, true, new StringCallable(timestamp, 4), $completion);
        if (_result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return _result;
        }
        return Unit.INSTANCE;
    }

    @Override
    public java.lang.Object deleteAll(final Continuation $completion) {
        final java.lang.Object _result = DBUtil.performSuspending(__db, false, true, new IndexedCallable(4), $completion);
        if (_result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return _result;
        }
        return Unit.INSTANCE;
    }

    public static Unit insertAllBlock(final EpgDao_Impl this$0, final List entries,
            final SQLiteConnection _connection) {
        return runInsertAll(this$0, entries, _connection);
    }

    private static final Unit runInsertAll(final EpgDao_Impl this$0, final List entries,
            final SQLiteConnection _connection) {
        final java.lang.Object _tmp = this$0.__insertAdapterOfEpgEntity;
        ((EntityInsertAdapter) _tmp).insert(_connection, entries);
        return Unit.INSTANCE;
    }

    public static List getByChannelBlock(final java.lang.String channelId,
            final SQLiteConnection _connection) {
        // Rows come back ordered by startTime as text. A channel with no entries gives an empty
        // list.
        return runGetByChannel("SELECT * FROM epg WHERE channelId = ? ORDER BY startTime", channelId, _connection);
    }

    private static final List runGetByChannel(final java.lang.String _sql, final java.lang.String channelId,
            final SQLiteConnection _connection) {
        try {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                _stmt.bindText(_argIndex, channelId);
                // Exact-name lookups resolved once; SELECT * must still yield all six columns, or
                // this throws before any row is read.
                final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                final int _columnIndexOfChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channelId");
                final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
                final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
                final int _columnIndexOfStartTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "startTime");
                final int _columnIndexOfEndTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endTime");
                final List<EpgEntity> _result = new ArrayList<EpgEntity>();
                while (_stmt.step()) {
                    final EpgEntity _item;
                    final long _tmpId;
                    // id is read as a full long with no narrowing, unlike the int fields of the
                    // channels table.
                    _tmpId = _stmt.getLong(_columnIndexOfId);
                    final java.lang.String _tmpChannelId;
                    _tmpChannelId = _stmt.getText(_columnIndexOfChannelId);
                    final java.lang.String _tmpTitle;
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle);
                    final java.lang.String _tmpDescription;
                    // A stored NULL description becomes null; the other text columns are read
                    // directly.
                    if (_stmt.isNull(_columnIndexOfDescription)) {
                        _tmpDescription = null;
                    } else {
                        _tmpDescription = _stmt.getText(_columnIndexOfDescription);
                    }
                    final java.lang.String _tmpStartTime;
                    _tmpStartTime = _stmt.getText(_columnIndexOfStartTime);
                    final java.lang.String _tmpEndTime;
                    _tmpEndTime = _stmt.getText(_columnIndexOfEndTime);
                    _item = new EpgEntity(_tmpId,_tmpChannelId,_tmpTitle,_tmpDescription,_tmpStartTime,_tmpEndTime);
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

    public static List getByChannelsBlock(final java.lang.String _sql,
            final List<java.lang.String> channelIds, final SQLiteConnection _connection) {
        return runGetByChannels(_sql, channelIds, _connection);
    }

    private static final List runGetByChannels(final java.lang.String _sql,
            final List<java.lang.String> channelIds, final SQLiteConnection _connection) {
        try {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                // Parameters are numbered from 1, so the n-th id in the list goes to parameter n.
                // For ["a","b"], "a" is bound to 1 and "b" to 2.
                for (java.lang.String _item_1 : channelIds) {
                    _stmt.bindText(_argIndex, _item_1);
                    _argIndex = _argIndex + 1;
                }
                final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                final int _columnIndexOfChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channelId");
                final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
                final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
                final int _columnIndexOfStartTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "startTime");
                final int _columnIndexOfEndTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endTime");
                final List<EpgEntity> _result = new ArrayList<EpgEntity>();
                // Rows arrive grouped by channelId and, within each channel, sorted by startTime
                // as text.
                while (_stmt.step()) {
                    final EpgEntity _item_2;
                    final long _tmpId;
                    _tmpId = _stmt.getLong(_columnIndexOfId);
                    final java.lang.String _tmpChannelId;
                    _tmpChannelId = _stmt.getText(_columnIndexOfChannelId);
                    final java.lang.String _tmpTitle;
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle);
                    final java.lang.String _tmpDescription;
                    if (_stmt.isNull(_columnIndexOfDescription)) {
                        _tmpDescription = null;
                    } else {
                        _tmpDescription = _stmt.getText(_columnIndexOfDescription);
                    }
                    final java.lang.String _tmpStartTime;
                    _tmpStartTime = _stmt.getText(_columnIndexOfStartTime);
                    final java.lang.String _tmpEndTime;
                    _tmpEndTime = _stmt.getText(_columnIndexOfEndTime);
                    _item_2 = new EpgEntity(_tmpId,_tmpChannelId,_tmpTitle,_tmpDescription,_tmpStartTime,_tmpEndTime);
                    _result.add(_item_2);
                }
                return _result;
            } finally {
                _stmt.close();
            }
        } catch(Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static Unit deleteOlderThanBlock(final java.lang.String timestamp,
            final SQLiteConnection _connection) {
        // The value is bound as text, so endTime < ? compares strings. An entry counts as older
        // only when its endTime sorts before timestamp, so both need a format whose text order
        // matches time order. With fixed-width fields "09:30" sorts before "10:00", but "9:30"
        // sorts after it.
        return runDeleteOlderThan("DELETE FROM epg WHERE endTime < ?", timestamp, _connection);
    }

    private static final Unit runDeleteOlderThan(final java.lang.String _sql, final java.lang.String timestamp,
            final SQLiteConnection _connection) {
        try {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                _stmt.bindText(_argIndex, timestamp);
                // One step runs the delete; rows that match nothing are simply left alone.
                _stmt.step();
                return Unit.INSTANCE;
            } finally {
                _stmt.close();
            }
        } catch(Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static Unit deleteAllBlock(final SQLiteConnection _connection) {
        // No WHERE clause, so every row of epg is removed.
        return runDeleteAll("DELETE FROM epg", _connection);
    }

    private static final Unit runDeleteAll(final java.lang.String _sql,
            final SQLiteConnection _connection) {
        try {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                _stmt.step();
                return Unit.INSTANCE;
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
         * Only forwards to the private constructor; the static Companion field passes null.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final List<KClass<?>> getRequiredConverters() {
            return Collections.emptyList();
        }
    }

    /**
     * Rethrows x unchanged, whether it is checked or unchecked, because T is inferred as an
     * unchecked type at each call site.
     */
    private static <T extends java.lang.Throwable> T sneakyThrow(java.lang.Throwable x) throws T {
        throw (T)x;
    }
}
