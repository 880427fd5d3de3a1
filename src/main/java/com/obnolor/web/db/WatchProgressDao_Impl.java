/*
 * Room-style data access for the watch_progress table. save upserts one entity through an insert
 * adapter, while the read methods run SQL on a connection and map the rows to WatchProgressEntity.
 * Each public method passes a block and the continuation to DBUtil.performSuspending, so results
 * arrive through the coroutine machinery. The static run methods and the private lambda methods
 * hold the work done on each connection. The two query helpers close their statement in a finally
 * block.
 */
package com.obnolor.web.db;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.reflect.KClass;

import unnamed.GetBlock;
import unnamed.GetInProgressBlock;
import unnamed.SaveBlock;

@SuppressWarnings("unchecked")
public final class WatchProgressDao_Impl implements WatchProgressDao {
  public static final Companion Companion = new Companion();

  /**
   * The database passed to every performSuspending call.
   */
  private final RoomDatabase __db;

  /**
   * Built once per DAO and reused for every save. It holds the insert SQL and the binding from
   * entity to parameters.
   */
  private final EntityInsertAdapter<WatchProgressEntity> __insertAdapterOfWatchProgressEntity;

  public WatchProgressDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfWatchProgressEntity = new EntityInsertAdapter<WatchProgressEntity>() {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE makes a save whose key already exists overwrite that row instead of
        // failing, so repeated saves act as updates.
        return "INSERT OR REPLACE INTO `watch_progress` (`contentId`,`type`,`name`,`coverUrl`,`position`,`duration`,`progress`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SQLiteStatement statement, final WatchProgressEntity entity) {
        // Parameters 1 to 8 follow the column list order above. Only coverUrl may be null, and it
        // is bound as SQL NULL; progress is stored as a double.
        statement.bindText(1, entity.getContentId());
        statement.bindText(2, entity.getType());
        statement.bindText(3, entity.getName());
        if (entity.getCoverUrl() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getCoverUrl());
        }
        statement.bindLong(5, entity.getPosition());
        statement.bindLong(6, entity.getDuration());
        statement.bindDouble(7, entity.getProgress());
        statement.bindLong(8, entity.getUpdatedAt());
      }
    };
  }

  // Entry points for the blocks that DBUtil.performSuspending runs on the connection.
  public static Unit runSave(final WatchProgressDao_Impl dao, final WatchProgressEntity entity, final SQLiteConnection _connection) {
    return save$lambda$0(dao, entity, _connection);
  }

  public static List runGetInProgress(final int limit, final SQLiteConnection _connection) {
    // This selects rows with progress strictly between 0.005 and 0.95, newest updatedAt first,
    // capped at limit, so a row at 0.003 or 0.96 is left out.
    return getInProgress$lambda$2("SELECT * FROM watch_progress WHERE progress > 0.005 AND progress < 0.95 ORDER BY updatedAt DESC LIMIT ?", limit, _connection);
  }

  public static WatchProgressEntity runGet(final String contentId, final SQLiteConnection _connection) {
    // Looks up by contentId; the helper maps only the first matching row.
    return get$lambda$1("SELECT * FROM watch_progress WHERE contentId = ?", contentId, _connection);
  }

  private static final WatchProgressEntity get$lambda$1(final String _sql, final String contentId, final SQLiteConnection _connection) {
    try {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.bindText(1, contentId);
        // Columns are looked up by name, so the column order of SELECT * does not matter, and a
        // missing column throws before any row is read.
        final int _columnIndexOfContentId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "contentId");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfCoverUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "coverUrl");
        final int _columnIndexOfPosition = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "position");
        final int _columnIndexOfDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "duration");
        final int _columnIndexOfProgress = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "progress");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final WatchProgressEntity _result;
        // Only the first row is read. When the first step() call is false, the result is null.
        if (_stmt.step()) {
          final String _tmpContentId = _stmt.getText(_columnIndexOfContentId);
          final String _tmpType = _stmt.getText(_columnIndexOfType);
          final String _tmpName = _stmt.getText(_columnIndexOfName);
          final String _tmpCoverUrl;
          if (_stmt.isNull(_columnIndexOfCoverUrl)) {
            _tmpCoverUrl = null;
          } else {
            _tmpCoverUrl = _stmt.getText(_columnIndexOfCoverUrl);
          }
          final long _tmpPosition = _stmt.getLong(_columnIndexOfPosition);
          final long _tmpDuration = _stmt.getLong(_columnIndexOfDuration);
          // progress is read as a double and narrowed to float, so the value can lose precision.
          final float _tmpProgress = (float) _stmt.getDouble(_columnIndexOfProgress);
          final long _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          _result = new WatchProgressEntity(_tmpContentId, _tmpType, _tmpName, _tmpCoverUrl, _tmpPosition, _tmpDuration, _tmpProgress, _tmpUpdatedAt);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        // The statement is closed whether the mapping succeeds or throws.
        _stmt.close();
      }
    } catch (Throwable undeclared$) {
      // rethrow$ throws the caught Throwable unchanged, so checked exceptions escape without being
      // wrapped.
      throw rethrow$(undeclared$);
    }
  }

  private static final List<WatchProgressEntity> getInProgress$lambda$2(final String _sql, final int limit, final SQLiteConnection _connection) {
    try {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // limit is bound as a long; in SQLite a negative LIMIT means no upper bound.
        _stmt.bindLong(1, limit);
        final int _columnIndexOfContentId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "contentId");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfCoverUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "coverUrl");
        final int _columnIndexOfPosition = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "position");
        final int _columnIndexOfDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "duration");
        final int _columnIndexOfProgress = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "progress");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        // When no rows match, the result is an empty list, not null.
        final List<WatchProgressEntity> _result = new ArrayList<WatchProgressEntity>();
        while (_stmt.step()) {
          final String _tmpContentId = _stmt.getText(_columnIndexOfContentId);
          final String _tmpType = _stmt.getText(_columnIndexOfType);
          final String _tmpName = _stmt.getText(_columnIndexOfName);
          final String _tmpCoverUrl;
          if (_stmt.isNull(_columnIndexOfCoverUrl)) {
            _tmpCoverUrl = null;
          } else {
            _tmpCoverUrl = _stmt.getText(_columnIndexOfCoverUrl);
          }
          final long _tmpPosition = _stmt.getLong(_columnIndexOfPosition);
          final long _tmpDuration = _stmt.getLong(_columnIndexOfDuration);
          final float _tmpProgress = (float) _stmt.getDouble(_columnIndexOfProgress);
          final long _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          _result.add(new WatchProgressEntity(_tmpContentId, _tmpType, _tmpName, _tmpCoverUrl, _tmpPosition, _tmpDuration, _tmpProgress, _tmpUpdatedAt));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    } catch (Throwable undeclared$) {
      throw rethrow$(undeclared$);
    }
  }

  private static final Unit save$lambda$0(final WatchProgressDao_Impl dao, final WatchProgressEntity entity, final SQLiteConnection _connection) {
    // The adapter prepares its INSERT OR REPLACE statement on this connection and binds the entity
    // through bind above.
    dao.__insertAdapterOfWatchProgressEntity.insert(_connection, entity);
    return Unit.INSTANCE;
  }

  /**
   * This is the write path: performSuspending gets false for read-only and true for
   * in-transaction, and SaveBlock carries this DAO and the entity.
   */
  @Override
  public Object save(final WatchProgressEntity entity, final Continuation $completion) {
    // A suspended result is handed back as is so the coroutine can resume later. Otherwise the
    // call has already finished and returns Unit.INSTANCE.
    final Object _result = DBUtil.performSuspending(__db, false, true, new SaveBlock(this, 9, entity), $completion);
    if (_result == CoroutineSingletons.COROUTINE_SUSPENDED) {
      return _result;
    }
    return Unit.INSTANCE;
  }

  @Override
  public Object get(final String contentId, final Continuation $completion) {
    // This runs read-only and outside a transaction; runGet yields null when no row has that
    // contentId.
    return DBUtil.performSuspending(__db, true, false, new GetBlock(contentId, 11), $completion);
  }

  @Override
  public Object getInProgress(final int limit, final Continuation $completion) {
    return DBUtil.performSuspending(__db, true, false, new GetInProgressBlock(limit, 3), $completion);
  }

  @Override
  public Object getAll(final String type, final int limit, final Continuation $completion) {
    // Same ordering as getInProgress, but filtered by type and with no progress bounds. The row
    // mapping is left to DaoRows.progress.
    return androidx.room.util.DBUtil.performSuspending(__db, true, false, connection -> DaoRows.progress(connection,
        "SELECT * FROM watch_progress WHERE type = ? ORDER BY updatedAt DESC LIMIT ?", type, limit), $completion);
  }

  @Override
  public Object getAllSeriesProgress(final Continuation $completion) {
    // The type is fixed to 'series' in the SQL and no LIMIT applies, so the query selects every
    // series row.
    return androidx.room.util.DBUtil.performSuspending(__db, true, false, connection -> DaoRows.progress(connection,
        "SELECT * FROM watch_progress WHERE type = 'series' ORDER BY updatedAt DESC"), $completion);
  }

  @Override
  public Object getAll(final int limit, final Continuation $completion) {
    // This overload has no type filter: all types, newest first, capped at limit.
    return androidx.room.util.DBUtil.performSuspending(__db, true, false, connection -> DaoRows.progress(connection,
        "SELECT * FROM watch_progress ORDER BY updatedAt DESC LIMIT ?", limit), $completion);
  }

  /**
   * The cast to T is unchecked and erased at runtime, so any Throwable can be thrown from a method
   * that declares none. The RuntimeException return type only lets callers write throw.
   */
  private static <T extends Throwable> RuntimeException rethrow$(final Throwable thrown) throws T {
    throw (T) thrown;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public static final class Companion {
    private Companion() {
    }

    // The DAO needs no type converters, so the list is empty.
    public final List<KClass<?>> getRequiredConverters() {
      return Collections.emptyList();
    }
  }
}
