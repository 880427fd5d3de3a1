/*
 * Writes, deletes and reads rows of the `vod` table through Room's SQLiteConnection API. Each
 * suspending interface method passes DBUtil.performSuspending the database, two flags and a block
 * built from its arguments. Reads ask for a read-only connection without a transaction. insertAll
 * and deleteAll ask for a writable connection inside a transaction. The static methods that take a
 * SQLiteConnection do the work: they prepare a statement, bind arguments by position, step through
 * the rows, map each row to a VodEntity and close the statement in a finally block.
 */
package com.obnolor.web.db;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomRawQuery;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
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

import unnamed.ConnectionBlock;
import unnamed.IntPairSelectorLambda;
import unnamed.IntSelectorLambda;
import unnamed.PairSelectorLambda;
import unnamed.SelectorLambda;
import unnamed.StringListSelectorLambda;
import unnamed.StringSelectorLambda;
import unnamed.TripleSelectorLambda;

@SuppressWarnings("unchecked")
public final class VodDao_Impl implements VodDao {
  /**
   * Singleton whose only shown use is reporting that no type converters are required.
   */
  public static final Companion Companion = new Companion(null);

  /**
   * Every query and write in this class goes through this database, passed to
   * DBUtil.performSuspending.
   */
  private final RoomDatabase __db;

  /**
   * Shared by every insertAll call. Its createQuery SQL and its bind method must list the same
   * twelve columns in the same order, because bind fills parameters 1 to 12 by position.
   */
  private final EntityInsertAdapter __insertAdapterOfVodEntity;

  /**
   * Builds the insert adapter once per DAO instance and keeps the database reference for every
   * later performSuspending call.
   */
  public VodDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfVodEntity = new EntityInsertAdapter<VodEntity>() {
      @Override
      public String createQuery() {
        // With INSERT OR REPLACE, a new row that clashes with an existing row on the primary key
        // or a unique constraint makes SQLite delete the old row and insert the new one.
        // Reinserting an item therefore refreshes its row instead of failing the statement.
        return "INSERT OR REPLACE INTO `vod` (`streamId`,`name`,`categoryId`,`categoryName`,`coverUrl`,`streamUrl`,`rating`,`year`,`plot`,`duration`,`extension`,`backdropUrl`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SQLiteStatement statement, final VodEntity entity) {
        // Parameter indexes follow the column list in createQuery: streamId is 1, name 2,
        // categoryId 3, categoryName 4, then coverUrl through backdropUrl take 5 to 12.
        statement.bindLong(1, entity.getStreamId());
        // name here and categoryName at index 4 are bound without a null check, unlike the eight
        // optional text columns below.
        statement.bindText(2, entity.getName());
        statement.bindLong(3, entity.getCategoryId());
        statement.bindText(4, entity.getCategoryName());
        final String _tmpCoverUrl = entity.getCoverUrl();
        // Each optional column binds SQL NULL when its getter returns null, so a missing value is
        // stored as NULL rather than as text.
        if (_tmpCoverUrl == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, _tmpCoverUrl);
        }
        final String _tmpStreamUrl = entity.getStreamUrl();
        if (_tmpStreamUrl == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, _tmpStreamUrl);
        }
        final String _tmpRating = entity.getRating();
        if (_tmpRating == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, _tmpRating);
        }
        final String _tmpYear = entity.getYear();
        if (_tmpYear == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, _tmpYear);
        }
        final String _tmpPlot = entity.getPlot();
        if (_tmpPlot == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, _tmpPlot);
        }
        final String _tmpDuration = entity.getDuration();
        if (_tmpDuration == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, _tmpDuration);
        }
        final String _tmpExtension = entity.getExtension();
        if (_tmpExtension == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, _tmpExtension);
        }
        final String _tmpBackdropUrl = entity.getBackdropUrl();
        if (_tmpBackdropUrl == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, _tmpBackdropUrl);
        }
      }
    };
  }

  /**
   * Writes every item inside one writable transaction. When the coroutine suspends,
   * performSuspending returns the COROUTINE_SUSPENDED marker. That marker must go back to the
   * caller unchanged so the coroutine can resume later. Any other result is discarded and Unit is
   * returned.
   */
  @Override
  public Object insertAll(final List<VodEntity> items, final Continuation<? super kotlin.Unit> p1) {
    // The false, true flags ask for a writable connection inside a transaction. A failure part-way
    // through the list rolls back the rows this call has already written.
    Object result = DBUtil.performSuspending(__db, false, true, new PairSelectorLambda(this, 8, items), (Continuation) p1);
    if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
      return result;
    }
    return Unit.INSTANCE;
  }

  /**
   * Runs insertAllRows on the connection it is given. It opens no transaction of its own, so
   * atomicity comes only from the caller's transaction.
   */
  public static Unit runInsertAll(VodDao_Impl vodDao_Impl, List list, SQLiteConnection _connection) {
    return insertAllRows(vodDao_Impl, list, _connection);
  }

  private static final Unit insertAllRows(VodDao_Impl vodDao_Impl, List list, SQLiteConnection _connection) {
    // The adapter prepares its INSERT OR REPLACE statement, then binds and steps it for each
    // entity in list. An empty list writes nothing.
    vodDao_Impl.__insertAdapterOfVodEntity.insert(_connection, list);
    return Unit.INSTANCE;
  }

  /**
   * Deletes every row of vod inside one writable transaction, with the same flags as insertAll.
   */
  @Override
  public Object deleteAll(final Continuation p1) {
    // Like insertAll, this returns the suspension marker unchanged and otherwise returns
    // Unit.
    Object result = DBUtil.performSuspending(__db, false, true, new SelectorLambda(10), p1);
    if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
      return result;
    }
    return Unit.INSTANCE;
  }

  public static Unit runDeleteAll(SQLiteConnection _connection) {
    // The DELETE has no WHERE clause, so every row of vod is removed. Rows of other tables, such
    // as favorites, are not touched by this statement.
    return deleteAllRows("DELETE FROM vod", _connection);
  }

  private static final Unit deleteAllRows(String sql, SQLiteConnection _connection) {
    try {
      // prepare sits outside the inner try: if compiling the SQL throws, there is no statement to
      // close.
      SQLiteStatement _stmt = _connection.prepare(sql);
      try {
        // One step runs the DELETE to completion, and it returns no rows.
        _stmt.step();
      } finally {
        // Closing in finally releases the prepared statement even when step throws.
        _stmt.close();
      }
      return Unit.INSTANCE;
    }
    catch (Throwable throwable) {
      // rethrow throws the original Throwable as it is, so callers see the same exception type,
      // checked or not, with no wrapper.
      throw rethrow(throwable);
    }
  }

  /**
   * Returns at most 20 rows of the given category in random order, and never the row whose
   * streamId equals excludeId. For example, with categoryId 5 and excludeId 42 it picks from the
   * category 5 rows other than 42. Two calls can return different rows and orders.
   */
  public static List queryRandomByCategory(int categoryId, int excludeId, SQLiteConnection _connection) {
    return getRandomByCategoryRows("SELECT * FROM vod WHERE categoryId = ? AND streamId != ? ORDER BY RANDOM() LIMIT 20", categoryId, excludeId, _connection);
  }

  private static final List getRandomByCategoryRows(String sql, int categoryId, int excludeId, SQLiteConnection _connection) {
    // The outer try covers prepare, binding, reading and the close in finally, so any failure
    // among them reaches rethrow.
    try {
      SQLiteStatement _stmt = _connection.prepare(sql);
      try {
        // Arguments are bound by position: categoryId fills the first ? and excludeId the second,
        // in the order they appear in the SQL.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, categoryId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, excludeId);
        // Column positions are looked up once, before the loop. getColumnIndexOrThrow fails at
        // once if the result lacks one of the twelve columns, instead of reading a wrong column.
        int _columnIndexOfStreamId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "streamId");
        int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        int _columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryId");
        int _columnIndexOfCategoryName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryName");
        int _columnIndexOfCoverUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "coverUrl");
        int _columnIndexOfStreamUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "streamUrl");
        int _columnIndexOfRating = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rating");
        int _columnIndexOfYear = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "year");
        int _columnIndexOfPlot = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "plot");
        int _columnIndexOfDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "duration");
        int _columnIndexOfExtension = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extension");
        int _columnIndexOfBackdropUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "backdropUrl");
        // When no row matches, the caller gets an empty list, not null.
        List<VodEntity> _result = new ArrayList();

        // step returns true while a row is available. The loop ends when the result is exhausted,
        // and the column indexes found above are reused for every row.
        while(_stmt.step()) {
          VodEntity _item;
          // streamId and categoryId are read as long and narrowed to int, which keeps only the low
          // 32 bits. For example, a stored 4294967297 becomes 1.
          final int _tmpStreamId = (int) (_stmt.getLong(_columnIndexOfStreamId));
          // name and categoryName are read without an isNull check, unlike the optional columns
          // that follow.
          final String _tmpName = _stmt.getText(_columnIndexOfName);
          final int _tmpCategoryId = (int) (_stmt.getLong(_columnIndexOfCategoryId));
          final String _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName);
          final String _tmpCoverUrl;
          // Each optional text column turns SQL NULL into a Java null.
          if (_stmt.isNull(_columnIndexOfCoverUrl)) {
            _tmpCoverUrl = null;
          } else {
            _tmpCoverUrl = _stmt.getText(_columnIndexOfCoverUrl);
          }
          final String _tmpStreamUrl;
          if (_stmt.isNull(_columnIndexOfStreamUrl)) {
            _tmpStreamUrl = null;
          } else {
            _tmpStreamUrl = _stmt.getText(_columnIndexOfStreamUrl);
          }
          final String _tmpRating;
          if (_stmt.isNull(_columnIndexOfRating)) {
            _tmpRating = null;
          } else {
            _tmpRating = _stmt.getText(_columnIndexOfRating);
          }
          final String _tmpYear;
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null;
          } else {
            _tmpYear = _stmt.getText(_columnIndexOfYear);
          }
          final String _tmpPlot;
          if (_stmt.isNull(_columnIndexOfPlot)) {
            _tmpPlot = null;
          } else {
            _tmpPlot = _stmt.getText(_columnIndexOfPlot);
          }
          final String _tmpDuration;
          if (_stmt.isNull(_columnIndexOfDuration)) {
            _tmpDuration = null;
          } else {
            _tmpDuration = _stmt.getText(_columnIndexOfDuration);
          }
          final String _tmpExtension;
          if (_stmt.isNull(_columnIndexOfExtension)) {
            _tmpExtension = null;
          } else {
            _tmpExtension = _stmt.getText(_columnIndexOfExtension);
          }
          final String _tmpBackdropUrl;
          if (_stmt.isNull(_columnIndexOfBackdropUrl)) {
            _tmpBackdropUrl = null;
          } else {
            _tmpBackdropUrl = _stmt.getText(_columnIndexOfBackdropUrl);
          }
          // Constructor arguments follow the same twelve-column order as the insert adapter.
          _item = new VodEntity(_tmpStreamId,_tmpName,_tmpCategoryId,_tmpCategoryName,_tmpCoverUrl,_tmpStreamUrl,_tmpRating,_tmpYear,_tmpPlot,_tmpDuration,_tmpExtension,_tmpBackdropUrl);
          _result.add(_item);
        }
        return _result;
      } finally {
        // The statement is closed whether the loop finishes or throws.
        _stmt.close();
      }
    }
    catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public Object getRandomByCategory(final int categoryId, final int excludeId, final Continuation p2) {
    // Reads on a read-only connection without a transaction. categoryId and excludeId are captured
    // in the block, and whatever performSuspending returns, the suspension marker included, goes
    // straight back to the caller.
    return DBUtil.performSuspending(__db, true, false, new IntPairSelectorLambda(categoryId, excludeId, 1), p2);
  }

  @Override
  public Object getByIds(final List<Integer> ids, final Continuation<? super List<VodEntity>> p1) {
    // The SQL is built at call time because the length of the IN list depends on ids. Only
    // placeholders go into the SQL text; the id values are bound later.
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("SELECT * FROM vod WHERE streamId IN (");
    int _inputSize = ids.size();
    // For three ids this appends "?,?,?", giving "SELECT * FROM vod WHERE streamId IN (?,?,?)".
    // With an empty list nothing is appended, and the SQL ends in "IN ()", which SQLite accepts
    // and which matches no rows.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // sql and ids are handed on together. The number of placeholders must equal the size of ids
    // when binding happens, so ids must not change in between.
    return DBUtil.performSuspending(__db, true, false, new StringListSelectorLambda(_sql, ids, 2), (Continuation) p1);
  }

  /**
   * Runs the IN query built by getByIds, binding ids in list order.
   */
  public static List queryByIds(String sql, List ids, SQLiteConnection _connection) {
    return getByIdsRows(sql, ids, _connection);
  }

  private static final List getByIdsRows(String sql, List ids, SQLiteConnection _connection) {
    try {
      SQLiteStatement _stmt = _connection.prepare(sql);
      try {
        int _argIndex = 1;

        // Each id fills the next placeholder, starting at 1. For ids [7, 3], 7 fills the first ?
        // and 3 the second. Elements are cast to Number, so a null element throws
        // NullPointerException.
        for(final Object _item_1 : ids) {
          _stmt.bindLong(_argIndex, ((Number) _item_1).intValue());
          ++_argIndex;
        }

        int _columnIndexOfStreamId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "streamId");
        int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        int _columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryId");
        int _columnIndexOfCategoryName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryName");
        int _columnIndexOfCoverUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "coverUrl");
        int _columnIndexOfStreamUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "streamUrl");
        int _columnIndexOfRating = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rating");
        int _columnIndexOfYear = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "year");
        int _columnIndexOfPlot = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "plot");
        int _columnIndexOfDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "duration");
        int _columnIndexOfExtension = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extension");
        int _columnIndexOfBackdropUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "backdropUrl");
        // There is no ORDER BY, so rows need not follow the order of ids. A duplicate id does not
        // duplicate its row, and ids with no stored row are simply absent.
        List<VodEntity> _result = new ArrayList();

        while(_stmt.step()) {
          VodEntity _item;
          // Narrowed to int like the other readers, so the ids given and the ids read back agree
          // only for values within int range.
          final int _tmpStreamId = (int) (_stmt.getLong(_columnIndexOfStreamId));
          final String _tmpName = _stmt.getText(_columnIndexOfName);
          final int _tmpCategoryId = (int) (_stmt.getLong(_columnIndexOfCategoryId));
          final String _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName);
          final String _tmpCoverUrl;
          if (_stmt.isNull(_columnIndexOfCoverUrl)) {
            _tmpCoverUrl = null;
          } else {
            _tmpCoverUrl = _stmt.getText(_columnIndexOfCoverUrl);
          }
          final String _tmpStreamUrl;
          if (_stmt.isNull(_columnIndexOfStreamUrl)) {
            _tmpStreamUrl = null;
          } else {
            _tmpStreamUrl = _stmt.getText(_columnIndexOfStreamUrl);
          }
          final String _tmpRating;
          if (_stmt.isNull(_columnIndexOfRating)) {
            _tmpRating = null;
          } else {
            _tmpRating = _stmt.getText(_columnIndexOfRating);
          }
          final String _tmpYear;
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null;
          } else {
            _tmpYear = _stmt.getText(_columnIndexOfYear);
          }
          final String _tmpPlot;
          if (_stmt.isNull(_columnIndexOfPlot)) {
            _tmpPlot = null;
          } else {
            _tmpPlot = _stmt.getText(_columnIndexOfPlot);
          }
          final String _tmpDuration;
          if (_stmt.isNull(_columnIndexOfDuration)) {
            _tmpDuration = null;
          } else {
            _tmpDuration = _stmt.getText(_columnIndexOfDuration);
          }
          final String _tmpExtension;
          if (_stmt.isNull(_columnIndexOfExtension)) {
            _tmpExtension = null;
          } else {
            _tmpExtension = _stmt.getText(_columnIndexOfExtension);
          }
          final String _tmpBackdropUrl;
          if (_stmt.isNull(_columnIndexOfBackdropUrl)) {
            _tmpBackdropUrl = null;
          } else {
            _tmpBackdropUrl = _stmt.getText(_columnIndexOfBackdropUrl);
          }
          _item = new VodEntity(_tmpStreamId,_tmpName,_tmpCategoryId,_tmpCategoryName,_tmpCoverUrl,_tmpStreamUrl,_tmpRating,_tmpYear,_tmpPlot,_tmpDuration,_tmpExtension,_tmpBackdropUrl);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }
    catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public Object searchByName(final String q, final Continuation p1) {
    // Reads on a read-only connection without a transaction. q is captured in the block as given.
    return DBUtil.performSuspending(__db, true, false, new StringSelectorLambda(q, 10), p1);
  }

  public static List querySearchByName(String q, SQLiteConnection _connection) {
    // q is bound as the LIKE pattern unchanged, so the caller must supply any % or _ wildcards.
    // "star" matches only names equal to it, ignoring ASCII case; "%star%" matches names that
    // contain it. At most 50 rows come back, sorted by name.
    return searchByNameRows("SELECT * FROM vod WHERE name LIKE ? ORDER BY name LIMIT 50", q, _connection);
  }

  private static final List searchByNameRows(String sql, String q, SQLiteConnection _connection) {
    try {
      SQLiteStatement _stmt = _connection.prepare(sql);
      try {
        int _argIndex = 1;
        _stmt.bindText(_argIndex, q);
        int _columnIndexOfStreamId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "streamId");
        int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        int _columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryId");
        int _columnIndexOfCategoryName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryName");
        int _columnIndexOfCoverUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "coverUrl");
        int _columnIndexOfStreamUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "streamUrl");
        int _columnIndexOfRating = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rating");
        int _columnIndexOfYear = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "year");
        int _columnIndexOfPlot = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "plot");
        int _columnIndexOfDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "duration");
        int _columnIndexOfExtension = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extension");
        int _columnIndexOfBackdropUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "backdropUrl");
        List<VodEntity> _result = new ArrayList();

        // Rows arrive already sorted by name from the SQL; the loop keeps that order in the list.
        while(_stmt.step()) {
          VodEntity _item;
          final int _tmpStreamId = (int) (_stmt.getLong(_columnIndexOfStreamId));
          final String _tmpName = _stmt.getText(_columnIndexOfName);
          final int _tmpCategoryId = (int) (_stmt.getLong(_columnIndexOfCategoryId));
          final String _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName);
          final String _tmpCoverUrl;
          if (_stmt.isNull(_columnIndexOfCoverUrl)) {
            _tmpCoverUrl = null;
          } else {
            _tmpCoverUrl = _stmt.getText(_columnIndexOfCoverUrl);
          }
          final String _tmpStreamUrl;
          if (_stmt.isNull(_columnIndexOfStreamUrl)) {
            _tmpStreamUrl = null;
          } else {
            _tmpStreamUrl = _stmt.getText(_columnIndexOfStreamUrl);
          }
          final String _tmpRating;
          if (_stmt.isNull(_columnIndexOfRating)) {
            _tmpRating = null;
          } else {
            _tmpRating = _stmt.getText(_columnIndexOfRating);
          }
          final String _tmpYear;
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null;
          } else {
            _tmpYear = _stmt.getText(_columnIndexOfYear);
          }
          final String _tmpPlot;
          if (_stmt.isNull(_columnIndexOfPlot)) {
            _tmpPlot = null;
          } else {
            _tmpPlot = _stmt.getText(_columnIndexOfPlot);
          }
          final String _tmpDuration;
          if (_stmt.isNull(_columnIndexOfDuration)) {
            _tmpDuration = null;
          } else {
            _tmpDuration = _stmt.getText(_columnIndexOfDuration);
          }
          final String _tmpExtension;
          if (_stmt.isNull(_columnIndexOfExtension)) {
            _tmpExtension = null;
          } else {
            _tmpExtension = _stmt.getText(_columnIndexOfExtension);
          }
          final String _tmpBackdropUrl;
          if (_stmt.isNull(_columnIndexOfBackdropUrl)) {
            _tmpBackdropUrl = null;
          } else {
            _tmpBackdropUrl = _stmt.getText(_columnIndexOfBackdropUrl);
          }
          _item = new VodEntity(_tmpStreamId,_tmpName,_tmpCategoryId,_tmpCategoryName,_tmpCoverUrl,_tmpStreamUrl,_tmpRating,_tmpYear,_tmpPlot,_tmpDuration,_tmpExtension,_tmpBackdropUrl);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }
    catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public Object getById(final int streamId, final Continuation p2) {
    // Reads on a read-only connection without a transaction. The result is a VodEntity or null
    // once the block has run.
    return DBUtil.performSuspending(__db, true, false, new IntSelectorLambda(streamId, 2), p2);
  }

  public static VodEntity queryById(int streamId, SQLiteConnection _connection) {
    // LIMIT 1 stops the query after the first match. When no row has that streamId, the result is
    // null.
    return queryByIdRow("SELECT * FROM vod WHERE streamId = ? LIMIT 1", streamId, _connection);
  }

  private static final VodEntity queryByIdRow(String sql, int streamId, SQLiteConnection _connection) {
    try {
      SQLiteStatement _stmt = _connection.prepare(sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, streamId);
        int _columnIndexOfStreamId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "streamId");
        int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        int _columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryId");
        int _columnIndexOfCategoryName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryName");
        int _columnIndexOfCoverUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "coverUrl");
        int _columnIndexOfStreamUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "streamUrl");
        int _columnIndexOfRating = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rating");
        int _columnIndexOfYear = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "year");
        int _columnIndexOfPlot = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "plot");
        int _columnIndexOfDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "duration");
        int _columnIndexOfExtension = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extension");
        int _columnIndexOfBackdropUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "backdropUrl");
        VodEntity _result;
        // One step reads at most one row. If step returns false, the result is null rather than an
        // exception.
        if (_stmt.step()) {
          final int _tmpStreamId = (int) (_stmt.getLong(_columnIndexOfStreamId));
          final String _tmpName = _stmt.getText(_columnIndexOfName);
          final int _tmpCategoryId = (int) (_stmt.getLong(_columnIndexOfCategoryId));
          final String _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName);
          final String _tmpCoverUrl;
          if (_stmt.isNull(_columnIndexOfCoverUrl)) {
            _tmpCoverUrl = null;
          } else {
            _tmpCoverUrl = _stmt.getText(_columnIndexOfCoverUrl);
          }
          final String _tmpStreamUrl;
          if (_stmt.isNull(_columnIndexOfStreamUrl)) {
            _tmpStreamUrl = null;
          } else {
            _tmpStreamUrl = _stmt.getText(_columnIndexOfStreamUrl);
          }
          final String _tmpRating;
          if (_stmt.isNull(_columnIndexOfRating)) {
            _tmpRating = null;
          } else {
            _tmpRating = _stmt.getText(_columnIndexOfRating);
          }
          final String _tmpYear;
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null;
          } else {
            _tmpYear = _stmt.getText(_columnIndexOfYear);
          }
          final String _tmpPlot;
          if (_stmt.isNull(_columnIndexOfPlot)) {
            _tmpPlot = null;
          } else {
            _tmpPlot = _stmt.getText(_columnIndexOfPlot);
          }
          final String _tmpDuration;
          if (_stmt.isNull(_columnIndexOfDuration)) {
            _tmpDuration = null;
          } else {
            _tmpDuration = _stmt.getText(_columnIndexOfDuration);
          }
          final String _tmpExtension;
          if (_stmt.isNull(_columnIndexOfExtension)) {
            _tmpExtension = null;
          } else {
            _tmpExtension = _stmt.getText(_columnIndexOfExtension);
          }
          final String _tmpBackdropUrl;
          if (_stmt.isNull(_columnIndexOfBackdropUrl)) {
            _tmpBackdropUrl = null;
          } else {
            _tmpBackdropUrl = _stmt.getText(_columnIndexOfBackdropUrl);
          }
          _result = new VodEntity(_tmpStreamId,_tmpName,_tmpCategoryId,_tmpCategoryName,_tmpCoverUrl,_tmpStreamUrl,_tmpRating,_tmpYear,_tmpPlot,_tmpDuration,_tmpExtension,_tmpBackdropUrl);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }
    catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public Object getFavorites(final Continuation p1) {
    // Reads on a read-only connection without a transaction. No arguments are needed, since the
    // filter is fixed in the SQL.
    return DBUtil.performSuspending(__db, true, false, new SelectorLambda(11), p1);
  }

  public static List queryFavorites(SQLiteConnection _connection) {
    // Only vod rows that have a favorites row of type 'vod' come back, sorted by name. A favorites
    // row of another type for the same streamId is ignored. Two matching favorites rows for one
    // streamId would return that vod row twice.
    return getFavoritesRows("SELECT v.* FROM vod v INNER JOIN favorites f ON v.streamId = f.streamId WHERE f.type = 'vod' ORDER BY v.name", _connection);
  }

  private static final List getFavoritesRows(String sql, SQLiteConnection _connection) {
    try {
      SQLiteStatement _stmt = _connection.prepare(sql);
      try {
        // v.* limits the result to the vod columns, so the same twelve names resolve here as in
        // the plain queries.
        int _columnIndexOfStreamId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "streamId");
        int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        int _columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryId");
        int _columnIndexOfCategoryName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryName");
        int _columnIndexOfCoverUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "coverUrl");
        int _columnIndexOfStreamUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "streamUrl");
        int _columnIndexOfRating = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rating");
        int _columnIndexOfYear = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "year");
        int _columnIndexOfPlot = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "plot");
        int _columnIndexOfDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "duration");
        int _columnIndexOfExtension = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extension");
        int _columnIndexOfBackdropUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "backdropUrl");
        List<VodEntity> _result = new ArrayList();

        // Each joined row becomes one VodEntity, in the name order set by the SQL.
        while(_stmt.step()) {
          VodEntity _item;
          final int _tmpStreamId = (int) (_stmt.getLong(_columnIndexOfStreamId));
          final String _tmpName = _stmt.getText(_columnIndexOfName);
          final int _tmpCategoryId = (int) (_stmt.getLong(_columnIndexOfCategoryId));
          final String _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName);
          final String _tmpCoverUrl;
          if (_stmt.isNull(_columnIndexOfCoverUrl)) {
            _tmpCoverUrl = null;
          } else {
            _tmpCoverUrl = _stmt.getText(_columnIndexOfCoverUrl);
          }
          final String _tmpStreamUrl;
          if (_stmt.isNull(_columnIndexOfStreamUrl)) {
            _tmpStreamUrl = null;
          } else {
            _tmpStreamUrl = _stmt.getText(_columnIndexOfStreamUrl);
          }
          final String _tmpRating;
          if (_stmt.isNull(_columnIndexOfRating)) {
            _tmpRating = null;
          } else {
            _tmpRating = _stmt.getText(_columnIndexOfRating);
          }
          final String _tmpYear;
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null;
          } else {
            _tmpYear = _stmt.getText(_columnIndexOfYear);
          }
          final String _tmpPlot;
          if (_stmt.isNull(_columnIndexOfPlot)) {
            _tmpPlot = null;
          } else {
            _tmpPlot = _stmt.getText(_columnIndexOfPlot);
          }
          final String _tmpDuration;
          if (_stmt.isNull(_columnIndexOfDuration)) {
            _tmpDuration = null;
          } else {
            _tmpDuration = _stmt.getText(_columnIndexOfDuration);
          }
          final String _tmpExtension;
          if (_stmt.isNull(_columnIndexOfExtension)) {
            _tmpExtension = null;
          } else {
            _tmpExtension = _stmt.getText(_columnIndexOfExtension);
          }
          final String _tmpBackdropUrl;
          if (_stmt.isNull(_columnIndexOfBackdropUrl)) {
            _tmpBackdropUrl = null;
          } else {
            _tmpBackdropUrl = _stmt.getText(_columnIndexOfBackdropUrl);
          }
          _item = new VodEntity(_tmpStreamId,_tmpName,_tmpCategoryId,_tmpCategoryName,_tmpCoverUrl,_tmpStreamUrl,_tmpRating,_tmpYear,_tmpPlot,_tmpDuration,_tmpExtension,_tmpBackdropUrl);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }
    catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public Object searchFts(final SupportSQLiteQuery query,
      final Continuation p1) {
    TreeMap queryPool = RoomSQLiteQuery.queryPool;
    // copyFrom takes the SQL and arguments of the caller's query into a RoomSQLiteQuery obtained
    // from Room's query pool.
    RoomSQLiteQuery roomQuery = RoomSQLiteQuery.copyFrom(query);
    // The SQL text is taken from the pooled query. Its arguments are bound later through the
    // ConnectionBlock wrapped in the RoomRawQuery.
    String sql = roomQuery.getSql();
    RoomRawQuery args = new RoomRawQuery(sql, new ConnectionBlock(8, roomQuery));
    // Read-only, no transaction. The block captures the SQL, the raw query holding the binding
    // step, and this DAO, whose instance converter maps the rows.
    return DBUtil.performSuspending(__db, true, false, new TripleSelectorLambda(sql, args, this, 2), p1);
  }

  /**
   * Runs SQL supplied by the caller, so which columns come back is known only at run time.
   */
  public static List querySearchFts(String sql, RoomRawQuery query, VodDao_Impl dao, SQLiteConnection _connection) {
    return searchFtsRows(sql, query, dao, _connection);
  }

  private static final List searchFtsRows(String sql, RoomRawQuery query, VodDao_Impl dao, SQLiteConnection _connection) {
    try {
      SQLiteStatement _stmt = _connection.prepare(sql);
      try {
        // The binding function must run before the first step, because SQLite uses the bound
        // parameter values when the statement executes.
        query.getBindingFunction().invoke(_stmt);
        List<VodEntity> _result = new ArrayList();

        while(_stmt.step()) {
          // Each row goes through the lenient converter instead of fixed column indexes, because
          // the raw SQL may return any subset or order of columns. Column positions are therefore
          // looked up again for every row.
          VodEntity _item = dao.__entityStatementConverter_comObnolorWebDbVodEntity(_stmt);
          _result.add(_item);
        }

        return _result;
      } finally {
        _stmt.close();
      }
    } catch (Throwable $e) {
      throw rethrow($e);
    }
  }

  /**
   * Maps the current row to a VodEntity by looking up each column by name; getColumnIndex returns
   * -1 for a column not in the result. A missing numeric column becomes 0 and a missing optional
   * text column becomes null. For example, a query that returns only name and categoryName still
   * yields an entity with streamId 0 and categoryId 0.
   */
  private final VodEntity __entityStatementConverter_comObnolorWebDbVodEntity(
      SQLiteStatement _stmt) {
    int _columnIndexOfStreamId = SQLiteStatementUtil.getColumnIndex(_stmt, "streamId");
    int _columnIndexOfName = SQLiteStatementUtil.getColumnIndex(_stmt, "name");
    int _columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndex(_stmt, "categoryId");
    int _columnIndexOfCategoryName = SQLiteStatementUtil.getColumnIndex(_stmt, "categoryName");
    int _columnIndexOfCoverUrl = SQLiteStatementUtil.getColumnIndex(_stmt, "coverUrl");
    int _columnIndexOfStreamUrl = SQLiteStatementUtil.getColumnIndex(_stmt, "streamUrl");
    int _columnIndexOfRating = SQLiteStatementUtil.getColumnIndex(_stmt, "rating");
    int _columnIndexOfYear = SQLiteStatementUtil.getColumnIndex(_stmt, "year");
    int _columnIndexOfPlot = SQLiteStatementUtil.getColumnIndex(_stmt, "plot");
    int _columnIndexOfDuration = SQLiteStatementUtil.getColumnIndex(_stmt, "duration");
    int _columnIndexOfExtension = SQLiteStatementUtil.getColumnIndex(_stmt, "extension");
    int _columnIndexOfBackdropUrl = SQLiteStatementUtil.getColumnIndex(_stmt, "backdropUrl");
    int _tmpStreamId;
    if (_columnIndexOfStreamId == -1) {
      _tmpStreamId = 0;
    } else {
      _tmpStreamId = (int) (_stmt.getLong(_columnIndexOfStreamId));
    }
    String _tmpName;
    // name and categoryName have no fallback. A result without them throws IllegalStateException.
    if (_columnIndexOfName == -1) {
      throw new IllegalStateException("Missing column 'name' for a NON-NULL value, column not found in result.");
    }
    _tmpName = _stmt.getText(_columnIndexOfName);
    int _tmpCategoryId;
    if (_columnIndexOfCategoryId == -1) {
      _tmpCategoryId = 0;
    } else {
      _tmpCategoryId = (int) (_stmt.getLong(_columnIndexOfCategoryId));
    }
    String _tmpCategoryName;
    if (_columnIndexOfCategoryName == -1) {
      throw new IllegalStateException("Missing column 'categoryName' for a NON-NULL value, column not found in result.");
    }
    _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName);
    String _tmpCoverUrl;
    // The -1 test comes first, so isNull is never called with the index of a missing column.
    if (_columnIndexOfCoverUrl == -1 || _stmt.isNull(_columnIndexOfCoverUrl)) {
      _tmpCoverUrl = null;
    } else {
      _tmpCoverUrl = _stmt.getText(_columnIndexOfCoverUrl);
    }
    String _tmpStreamUrl;
    if (_columnIndexOfStreamUrl == -1 || _stmt.isNull(_columnIndexOfStreamUrl)) {
      _tmpStreamUrl = null;
    } else {
      _tmpStreamUrl = _stmt.getText(_columnIndexOfStreamUrl);
    }
    String _tmpRating;
    if (_columnIndexOfRating == -1 || _stmt.isNull(_columnIndexOfRating)) {
      _tmpRating = null;
    } else {
      _tmpRating = _stmt.getText(_columnIndexOfRating);
    }
    String _tmpYear;
    if (_columnIndexOfYear == -1 || _stmt.isNull(_columnIndexOfYear)) {
      _tmpYear = null;
    } else {
      _tmpYear = _stmt.getText(_columnIndexOfYear);
    }
    String _tmpPlot;
    if (_columnIndexOfPlot == -1 || _stmt.isNull(_columnIndexOfPlot)) {
      _tmpPlot = null;
    } else {
      _tmpPlot = _stmt.getText(_columnIndexOfPlot);
    }
    String _tmpDuration;
    if (_columnIndexOfDuration == -1 || _stmt.isNull(_columnIndexOfDuration)) {
      _tmpDuration = null;
    } else {
      _tmpDuration = _stmt.getText(_columnIndexOfDuration);
    }
    String _tmpExtension;
    if (_columnIndexOfExtension == -1 || _stmt.isNull(_columnIndexOfExtension)) {
      _tmpExtension = null;
    } else {
      _tmpExtension = _stmt.getText(_columnIndexOfExtension);
    }
    String _tmpBackdropUrl;
    if (_columnIndexOfBackdropUrl == -1 || _stmt.isNull(_columnIndexOfBackdropUrl)) {
      _tmpBackdropUrl = null;
    } else {
      _tmpBackdropUrl = _stmt.getText(_columnIndexOfBackdropUrl);
    }
    // Arguments follow the same column order as the fixed-query readers, so an entity built here
    // matches one read by getById for the same full row.
    return new VodEntity(_tmpStreamId, _tmpName, _tmpCategoryId, _tmpCategoryName, _tmpCoverUrl, _tmpStreamUrl, _tmpRating, _tmpYear, _tmpPlot, _tmpDuration, _tmpExtension, _tmpBackdropUrl);
  }

  /**
   * The type parameter is erased, so the cast to T does nothing at run time and the original
   * Throwable is thrown unchanged, checked exceptions included, with no wrapper. The
   * RuntimeException return type lets callers write throw rethrow(e) so the compiler sees the
   * branch end. No value is ever returned.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

    @Override
    public Object getRandomIds(int limit, Continuation<? super List<Integer>> $completion) {
        // Reads on a read-only connection without a transaction. The lambda passes the connection,
        // the SQL and limit to DaoRows.ints. limit fills the single ?, so a limit of 10 asks for
        // up to 10 random streamIds. In SQLite a negative LIMIT means no upper bound.
        return androidx.room.util.DBUtil.performSuspending(__db, true, false, connection -> DaoRows.ints(connection,
                "SELECT streamId FROM vod ORDER BY RANDOM() LIMIT ?", limit), $completion);
    }

  public static final class Companion {
    private Companion() {
    }

    /**
     * Returns an empty list because this DAO needs no type converters: every column maps directly
     * to int or String.
     */
    public final List<KClass<?>> getRequiredConverters() {
      return Collections.emptyList();
    }

    /**
     * Accepts the Kotlin default-constructor marker, which the static Companion field passes as
     * null. It only delegates to the private constructor.
     */
    public Companion(DefaultConstructorMarker $constructor_marker) {
      this();
    }
  }
}
