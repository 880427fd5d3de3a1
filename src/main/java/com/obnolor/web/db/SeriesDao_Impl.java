/*
 * Reads and writes series rows through Room's SQLiteConnection API. It covers bulk upsert, bulk
 * delete, lookup by one id or a list of ids, name search, favorites, random picks within a
 * category and caller-supplied raw queries. Each public DAO method builds any SQL it needs, then
 * hands a block to DBUtil.performSuspending with flags that mark it as a read or as a
 * transactional write. The static lambda methods prepare the statement on the connection they
 * receive, bind arguments, step through rows and build SeriesEntity objects, closing the statement
 * in a finally block. Fixed queries look up columns strictly, while raw queries go through
 * convertEntity, which tolerates missing columns.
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
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.reflect.KClass;

import unnamed.BinderBlock;
import unnamed.IntArgBlock;
import unnamed.SearchBlock;
import unnamed.SimpleBlock;
import unnamed.StringArgBlock;
import unnamed.StringListBlock;
import unnamed.ThisArgBlock;
import unnamed.TwoIntBlock;

public final class SeriesDao_Impl implements SeriesDao {

    public static final Companion Companion = new Companion(null);
    private final RoomDatabase database;
    /**
     * Holds the series upsert SQL and binding rules, and insertAll runs it for each entity of the
     * list it is given.
     */
    private final EntityInsertAdapter<SeriesEntity> insertAdapter;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        /**
         * Empty because no column of this DAO needs a type converter.
         */
        public final List<KClass<?>> getRequiredConverters() {
            return Collections.emptyList();
        }
    }

    public SeriesDao_Impl(RoomDatabase database) {
        // getClass throws NullPointerException at construction when no database is passed.
        database.getClass();
        this.database = database;
        this.insertAdapter = new EntityInsertAdapter<SeriesEntity>() {
            @Override
            public String createQuery() {
                // OR REPLACE turns a conflict on a unique constraint into replacement of the
                // stored row, so a conflicting entity refreshes it instead of aborting the batch.
                return "INSERT OR REPLACE INTO `series` (`seriesId`,`name`,`categoryId`,`categoryName`,`coverUrl`,`plot`,`rating`,`year`,`backdropUrl`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SQLiteStatement statement, SeriesEntity entity) {
                statement.getClass();
                entity.getClass();
                // Nine placeholders, 1-based, in the order of the column list: seriesId, name,
                // categoryId, categoryName, then the five optional text fields.
                statement.bindLong(1, (long) entity.getSeriesId());
                statement.bindText(2, entity.getName());
                statement.bindLong(3, (long) entity.getCategoryId());
                statement.bindText(4, entity.getCategoryName());
                // Absent optional fields are bound as SQL NULL, and the read paths check isNull
                // and map NULL back to null.
                String coverUrl = entity.getCoverUrl();
                if (coverUrl == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindText(5, coverUrl);
                }
                String plot = entity.getPlot();
                if (plot == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindText(6, plot);
                }
                String rating = entity.getRating();
                if (rating == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindText(7, rating);
                }
                String year = entity.getYear();
                if (year == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindText(8, year);
                }
                String backdropUrl = entity.getBackdropUrl();
                if (backdropUrl == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindText(9, backdropUrl);
                }
            }
        };
    }

    // Maps the current row by column name; columns absent from the result fall back to defaults.
    private final SeriesEntity convertEntity(SQLiteStatement _stmt) {
        _stmt.getClass();
        // getColumnIndex returns -1 for a column missing from the result, unlike the OrThrow
        // lookups in the fixed queries, because a raw query may select any subset of columns.
        int _columnIndexOfSeriesId = SQLiteStatementUtil.getColumnIndex(_stmt, "seriesId");
        int _columnIndexOfName = SQLiteStatementUtil.getColumnIndex(_stmt, "name");
        int _columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndex(_stmt, "categoryId");
        int _columnIndexOfCategoryName = SQLiteStatementUtil.getColumnIndex(_stmt, "categoryName");
        int _columnIndexOfCoverUrl = SQLiteStatementUtil.getColumnIndex(_stmt, "coverUrl");
        int _columnIndexOfPlot = SQLiteStatementUtil.getColumnIndex(_stmt, "plot");
        int _columnIndexOfRating = SQLiteStatementUtil.getColumnIndex(_stmt, "rating");
        int _columnIndexOfYear = SQLiteStatementUtil.getColumnIndex(_stmt, "year");
        int _columnIndexOfBackdropUrl = SQLiteStatementUtil.getColumnIndex(_stmt, "backdropUrl");
        // A missing seriesId becomes 0; a raw query selecting only name and categoryName yields
        // entities with id 0, categoryId 0 and every optional field null.
        int _tmpSeriesId = _columnIndexOfSeriesId == -1 ? 0 : (int) _stmt.getLong(_columnIndexOfSeriesId);
        // name and categoryName are non-null fields. If either column is absent, no entity is
        // built and IllegalStateException is thrown.
        if (_columnIndexOfName != -1) {
            String _tmpName = _stmt.getText(_columnIndexOfName);
            // categoryId is optional here and defaults to 0, unlike name and categoryName, which
            // must be present.
            int _tmpCategoryId = _columnIndexOfCategoryId != -1 ? (int) _stmt.getLong(_columnIndexOfCategoryId) : 0;
            if (_columnIndexOfCategoryName != -1) {
                String _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName);
                // Each optional field is null either when its column is absent or when the row
                // holds NULL there.
                return new SeriesEntity(_tmpSeriesId, _tmpName, _tmpCategoryId, _tmpCategoryName, (_columnIndexOfCoverUrl == -1 || _stmt.isNull(_columnIndexOfCoverUrl)) ? null : _stmt.getText(_columnIndexOfCoverUrl), (_columnIndexOfPlot == -1 || _stmt.isNull(_columnIndexOfPlot)) ? null : _stmt.getText(_columnIndexOfPlot), (_columnIndexOfRating == -1 || _stmt.isNull(_columnIndexOfRating)) ? null : _stmt.getText(_columnIndexOfRating), (_columnIndexOfYear == -1 || _stmt.isNull(_columnIndexOfYear)) ? null : _stmt.getText(_columnIndexOfYear), (_columnIndexOfBackdropUrl == -1 || _stmt.isNull(_columnIndexOfBackdropUrl)) ? null : _stmt.getText(_columnIndexOfBackdropUrl));
            }
            throw new IllegalStateException("Missing column 'categoryName' for a NON-NULL value, column not found in result.");
        }
        throw new IllegalStateException("Missing column 'name' for a NON-NULL value, column not found in result.");
    }

    /**
     * These static entry points pair each lambda with its fixed SQL text, which is held here
     * rather than in the lambda bodies.
     */
    public static Unit runInsertAll(SeriesDao_Impl this$0, List entities, SQLiteConnection _connection) {
        return insertAll$lambda$0(this$0, entities, _connection);
    }

    public static Unit runDeleteAll(SQLiteConnection _connection) {
        // Removes every row of the series table; no other table is touched by this statement.
        return deleteAll$lambda$6("DELETE FROM series", _connection);
    }

    public static List runSearchFts(String sql, RoomRawQuery binder, SeriesDao_Impl this$0, SQLiteConnection _connection) {
        return searchFts$lambda$7(sql, binder, this$0, _connection);
    }

    public static List runGetByIds(String sql, List ids, SQLiteConnection _connection) {
        return getByIds$lambda$3(sql, ids, _connection);
    }

    public static List runGetRandomByCategory(int categoryId, int excludeSeriesId, SQLiteConnection _connection) {
        // Returns up to 20 rows of the category in random order, never the excluded id: categoryId
        // 3 with excludeSeriesId 42 picks up to 20 other series of category 3, shuffled afresh on
        // each call.
        return getRandomByCategory$lambda$4("SELECT * FROM series WHERE categoryId = ? AND seriesId != ? ORDER BY RANDOM() LIMIT 20",
                categoryId, excludeSeriesId, _connection);
    }

    public static SeriesEntity runGetById(int seriesId, SQLiteConnection _connection) {
        // LIMIT 1 stops after the first match, and the lambda reads at most one row anyway.
        return getById$lambda$2("SELECT * FROM series WHERE seriesId = ? LIMIT 1", seriesId, _connection);
    }

    public static List runSearchByName(String query, SQLiteConnection _connection) {
        // The query is bound as the LIKE pattern unchanged, so callers add any wildcards
        // themselves: "%star%" matches names containing star, while "star" matches only that whole
        // name, ASCII case ignored under SQLite's default LIKE. At most 50 rows come back, sorted
        // by name.
        return searchByName$lambda$5("SELECT * FROM series WHERE name LIKE ? ORDER BY name LIMIT 50", query, _connection);
    }

    public static List runGetFavorites(SQLiteConnection _connection) {
        // The inner join keeps only series that have a favorites row of type 'series' whose
        // streamId equals the seriesId, and a series with two such rows appears twice.
        return getFavorites$lambda$1("SELECT s.* FROM series s INNER JOIN favorites f ON s.seriesId = f.streamId WHERE f.type = 'series' ORDER BY s.name",
                _connection);
    }

    @Override
    public Object insertAll(List<SeriesEntity> entities, Continuation<? super kotlin.Unit> $completion) {
        // Write path: not read-only and wrapped in a transaction, so the whole list is inserted
        // under one transaction.
        Object result = DBUtil.performSuspending(this.database, false, true, new ThisArgBlock(this, 7, entities), (Continuation) $completion);
        // A suspended call returns the marker so the caller resumes later; a completed one reports
        // Unit.
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }
        return Unit.INSTANCE;
    }

    private static final Unit insertAll$lambda$0(SeriesDao_Impl this$0, List $entities, SQLiteConnection _connection) {
        _connection.getClass();
        // Inserts each entity of the list in turn with the shared upsert statement, and an empty
        // list inserts nothing.
        this$0.insertAdapter.insert(_connection, $entities);
        return Unit.INSTANCE;
    }

    @Override
    public Object deleteAll(Continuation $completion) {
        // Same flags as insertAll, so the delete runs as a write inside a transaction.
        Object result = DBUtil.performSuspending(this.database, false, true, new SimpleBlock(6), $completion);
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }
        return Unit.INSTANCE;
    }

    private static final Unit deleteAll$lambda$6(String $sql, SQLiteConnection _connection) {
        try {
            _connection.getClass();
            SQLiteStatement _stmt = _connection.prepare($sql);
            try {
                // One step runs the DELETE over every series row, and nothing is read back.
                _stmt.step();
            } finally {
                _stmt.close();
            }
            return Unit.INSTANCE;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public Object searchFts(SupportSQLiteQuery query, Continuation $completion) {
        TreeMap queryPool = RoomSQLiteQuery.queryPool;
        // copyFrom takes the SQL text and argument bindings of the caller's query into a
        // RoomSQLiteQuery so they can be applied to a SQLiteConnection statement.
        RoomSQLiteQuery roomQuery = RoomSQLiteQuery.copyFrom(query);
        String _sql;
        // The SQL comes from the copy, and the RoomRawQuery pairs it with the binding function
        // that searchFts$lambda$7 applies to the prepared statement.
        RoomRawQuery binder = new RoomRawQuery(_sql = roomQuery.getSql(), new BinderBlock(8, roomQuery));
        // Runs as a read, and the block receives the SQL, the binder and this DAO, whose
        // convertEntity maps the rows.
        return DBUtil.performSuspending(this.database, true, false, new SearchBlock(_sql, binder, this, 1), $completion);
    }

    private static final List searchFts$lambda$7(String $sql, RoomRawQuery binder, SeriesDao_Impl this$0, SQLiteConnection _connection) {
        try {
            _connection.getClass();
            SQLiteStatement _stmt = _connection.prepare($sql);
            List _result;
            try {
                // Arguments must be bound before the first step; this applies the ones taken from
                // the caller's query.
                binder.getBindingFunction().invoke(_stmt);
                _result = new ArrayList();
                while (_stmt.step()) {
                    // The columns of raw SQL are not known ahead, so each row goes through the
                    // name-based, lenient mapping in convertEntity instead of fixed indexes.
                    _result.add(this$0.convertEntity(_stmt));
                }
            } finally {
                _stmt.close();
            }
            return _result;
        } catch (Throwable e) {
            // Exceptions from binding, stepping or mapping, such as the IllegalStateException for
            // a missing name column, propagate unchanged.
            throw sneakyThrow(e);
        }
    }

    @Override
    public Object searchByName(String query, Continuation $completion) {
        // Runs as a read, and the pattern is passed into the block built here.
        return DBUtil.performSuspending(this.database, true, false, new StringArgBlock(query, 8), $completion);
    }

    private static final List searchByName$lambda$5(String $sql, String $query, SQLiteConnection _connection) {
        try {
            _connection.getClass();
            SQLiteStatement _stmt = _connection.prepare($sql);
            List _result;
            try {
                // The pattern is the only argument; runSearchByName shows how wildcards behave.
                _stmt.bindText(1, $query);
                // Column indexes are resolved once before the loop, and getColumnIndexOrThrow
                // fails at once if the result lacks one of these columns.
                int _columnIndexOfSeriesId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "seriesId");
                int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                int _columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryId");
                int _columnIndexOfCategoryName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryName");
                int _columnIndexOfCoverUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "coverUrl");
                int _columnIndexOfPlot = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "plot");
                int _columnIndexOfRating = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rating");
                int _columnIndexOfYear = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "year");
                int _columnIndexOfBackdropUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "backdropUrl");
                _result = new ArrayList();
                // Each step advances one row, and the list stays empty when nothing matches.
                while (_stmt.step()) {
                    // seriesId and categoryId are read as longs and narrowed to int; name and
                    // categoryName are read without a NULL check, the optional text fields with
                    // one.
                    int _tmpSeriesId = (int) _stmt.getLong(_columnIndexOfSeriesId);
                    String _tmpName = _stmt.getText(_columnIndexOfName);
                    int _tmpCategoryId = (int) _stmt.getLong(_columnIndexOfCategoryId);
                    String _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName);
                    String _tmpCoverUrl = _stmt.isNull(_columnIndexOfCoverUrl) ? null : _stmt.getText(_columnIndexOfCoverUrl);
                    String _tmpPlot = _stmt.isNull(_columnIndexOfPlot) ? null : _stmt.getText(_columnIndexOfPlot);
                    String _tmpRating = _stmt.isNull(_columnIndexOfRating) ? null : _stmt.getText(_columnIndexOfRating);
                    String _tmpYear = _stmt.isNull(_columnIndexOfYear) ? null : _stmt.getText(_columnIndexOfYear);
                    String _tmpBackdropUrl = _stmt.isNull(_columnIndexOfBackdropUrl) ? null : _stmt.getText(_columnIndexOfBackdropUrl);
                    SeriesEntity item = new SeriesEntity(_tmpSeriesId, _tmpName, _tmpCategoryId, _tmpCategoryName, _tmpCoverUrl, _tmpPlot, _tmpRating, _tmpYear, _tmpBackdropUrl);
                    _result.add(item);
                }
            } finally {
                // Closing in finally releases the statement even when a column lookup or row read
                // throws.
                _stmt.close();
            }
            return _result;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public Object getById(int seriesId, Continuation $completion) {
        // Runs as a read, and the id is passed into the block built here.
        return DBUtil.performSuspending(this.database, true, false, new IntArgBlock(seriesId, 1), $completion);
    }

    private static final SeriesEntity getById$lambda$2(String $sql, int $seriesId, SQLiteConnection _connection) {
        try {
            _connection.getClass();
            SQLiteStatement _stmt = _connection.prepare($sql);
            SeriesEntity _tmp;
            try {
                // The id widens to long for binding to the single placeholder.
                _stmt.bindLong(1, (long) $seriesId);
                int _columnIndexOfSeriesId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "seriesId");
                int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                int _columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryId");
                int _columnIndexOfCategoryName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryName");
                int _columnIndexOfCoverUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "coverUrl");
                int _columnIndexOfPlot = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "plot");
                int _columnIndexOfRating = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rating");
                int _columnIndexOfYear = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "year");
                int _columnIndexOfBackdropUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "backdropUrl");
                // _tmp stays null when no row matches, which is how a missing id reaches the
                // caller.
                _tmp = null;
                // if rather than while: at most one row is read, in line with the LIMIT 1 in the
                // query.
                if (_stmt.step()) {
                    int _tmpSeriesId = (int) _stmt.getLong(_columnIndexOfSeriesId);
                    String _tmpName = _stmt.getText(_columnIndexOfName);
                    int _tmpCategoryId = (int) _stmt.getLong(_columnIndexOfCategoryId);
                    String _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName);
                    String _tmpCoverUrl = _stmt.isNull(_columnIndexOfCoverUrl) ? null : _stmt.getText(_columnIndexOfCoverUrl);
                    String _tmpPlot = _stmt.isNull(_columnIndexOfPlot) ? null : _stmt.getText(_columnIndexOfPlot);
                    String _tmpRating = _stmt.isNull(_columnIndexOfRating) ? null : _stmt.getText(_columnIndexOfRating);
                    String _tmpYear = _stmt.isNull(_columnIndexOfYear) ? null : _stmt.getText(_columnIndexOfYear);
                    String _tmpBackdropUrl = _stmt.isNull(_columnIndexOfBackdropUrl) ? null : _stmt.getText(_columnIndexOfBackdropUrl);
                    _tmp = new SeriesEntity(_tmpSeriesId, _tmpName, _tmpCategoryId, _tmpCategoryName, _tmpCoverUrl, _tmpPlot, _tmpRating, _tmpYear, _tmpBackdropUrl);
                }
            } finally {
                _stmt.close();
            }
            return _tmp;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public Object getByIds(List<Integer> ids, Continuation<? super List<SeriesEntity>> $completion) {
        // One placeholder is emitted per id, so ids [5, 9, 12] give SELECT * FROM series WHERE
        // seriesId IN (?,?,?); the SQL text depends on the list size and is rebuilt on each call.
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT * FROM series WHERE seriesId IN (");
        StringUtil.appendPlaceholders(builder, ids.size());
        String _sql = builder.append(")").toString();
        // The finished SQL and the id list are handed to the block, and the binding must supply
        // exactly ids.size() values in list order.
        return DBUtil.performSuspending(this.database, true, false, new StringListBlock(_sql, ids, 1), (Continuation) $completion);
    }

    private static final List getByIds$lambda$3(String $sql, List $ids, SQLiteConnection _connection) {
        try {
            _connection.getClass();
            SQLiteStatement _stmt = _connection.prepare($sql);
            List _result;
            try {
                // Binds ids in iteration order from index 1, so the k-th id fills the k-th
                // placeholder; a null element throws NullPointerException at intValue.
                Iterator iterator = $ids.iterator();
                int _argIndex = 1;
                while (iterator.hasNext()) {
                    _stmt.bindLong(_argIndex, ((Number) iterator.next()).intValue());
                    _argIndex++;
                }
                int _columnIndexOfSeriesId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "seriesId");
                int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                int _columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryId");
                int _columnIndexOfCategoryName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryName");
                int _columnIndexOfCoverUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "coverUrl");
                int _columnIndexOfPlot = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "plot");
                int _columnIndexOfRating = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rating");
                int _columnIndexOfYear = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "year");
                int _columnIndexOfBackdropUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "backdropUrl");
                // Rows come back in SQLite's order, not the order of ids, since the query has no
                // ORDER BY; ids without a row are absent, and repeated ids do not repeat rows.
                _result = new ArrayList();
                while (_stmt.step()) {
                    int _tmpSeriesId = (int) _stmt.getLong(_columnIndexOfSeriesId);
                    String _tmpName = _stmt.getText(_columnIndexOfName);
                    int _tmpCategoryId = (int) _stmt.getLong(_columnIndexOfCategoryId);
                    String _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName);
                    String _tmpCoverUrl = _stmt.isNull(_columnIndexOfCoverUrl) ? null : _stmt.getText(_columnIndexOfCoverUrl);
                    String _tmpPlot = _stmt.isNull(_columnIndexOfPlot) ? null : _stmt.getText(_columnIndexOfPlot);
                    String _tmpRating = _stmt.isNull(_columnIndexOfRating) ? null : _stmt.getText(_columnIndexOfRating);
                    String _tmpYear = _stmt.isNull(_columnIndexOfYear) ? null : _stmt.getText(_columnIndexOfYear);
                    String _tmpBackdropUrl = _stmt.isNull(_columnIndexOfBackdropUrl) ? null : _stmt.getText(_columnIndexOfBackdropUrl);
                    SeriesEntity item = new SeriesEntity(_tmpSeriesId, _tmpName, _tmpCategoryId, _tmpCategoryName, _tmpCoverUrl, _tmpPlot, _tmpRating, _tmpYear, _tmpBackdropUrl);
                    _result.add(item);
                }
            } finally {
                _stmt.close();
            }
            return _result;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public Object getFavorites(Continuation $completion) {
        // Runs as a read with fixed SQL and no arguments.
        return DBUtil.performSuspending(this.database, true, false, new SimpleBlock(7), $completion);
    }

    private static final List getFavorites$lambda$1(String $sql, SQLiteConnection _connection) {
        try {
            _connection.getClass();
            SQLiteStatement _stmt = _connection.prepare($sql);
            List _result;
            try {
                // The join selects s.*, so the result columns carry the plain series names and the
                // strict lookups succeed.
                int _columnIndexOfSeriesId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "seriesId");
                int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                int _columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryId");
                int _columnIndexOfCategoryName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryName");
                int _columnIndexOfCoverUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "coverUrl");
                int _columnIndexOfPlot = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "plot");
                int _columnIndexOfRating = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rating");
                int _columnIndexOfYear = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "year");
                int _columnIndexOfBackdropUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "backdropUrl");
                _result = new ArrayList();
                // Rows arrive in the name order the query sorts by.
                while (_stmt.step()) {
                    int _tmpSeriesId = (int) _stmt.getLong(_columnIndexOfSeriesId);
                    String _tmpName = _stmt.getText(_columnIndexOfName);
                    int _tmpCategoryId = (int) _stmt.getLong(_columnIndexOfCategoryId);
                    String _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName);
                    String _tmpCoverUrl = _stmt.isNull(_columnIndexOfCoverUrl) ? null : _stmt.getText(_columnIndexOfCoverUrl);
                    String _tmpPlot = _stmt.isNull(_columnIndexOfPlot) ? null : _stmt.getText(_columnIndexOfPlot);
                    String _tmpRating = _stmt.isNull(_columnIndexOfRating) ? null : _stmt.getText(_columnIndexOfRating);
                    String _tmpYear = _stmt.isNull(_columnIndexOfYear) ? null : _stmt.getText(_columnIndexOfYear);
                    String _tmpBackdropUrl = _stmt.isNull(_columnIndexOfBackdropUrl) ? null : _stmt.getText(_columnIndexOfBackdropUrl);
                    SeriesEntity item = new SeriesEntity(_tmpSeriesId, _tmpName, _tmpCategoryId, _tmpCategoryName, _tmpCoverUrl, _tmpPlot, _tmpRating, _tmpYear, _tmpBackdropUrl);
                    _result.add(item);
                }
            } finally {
                _stmt.close();
            }
            return _result;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public Object getRandomByCategory(int categoryId, int excludeSeriesId, Continuation $completion) {
        // Runs as a read, and both ints are passed into the block constructed here.
        return DBUtil.performSuspending(this.database, true, false, new TwoIntBlock(categoryId, excludeSeriesId, 0), $completion);
    }

    private static final List getRandomByCategory$lambda$4(String $sql, int $categoryId, int $excludeSeriesId, SQLiteConnection _connection) {
        try {
            _connection.getClass();
            SQLiteStatement _stmt = _connection.prepare($sql);
            List _result;
            try {
                // categoryId fills the first placeholder and excludeSeriesId the second, in the
                // order of the WHERE clause; swapping them would filter on the wrong values.
                _stmt.bindLong(1, (long) $categoryId);
                _stmt.bindLong(2, (long) $excludeSeriesId);
                int _columnIndexOfSeriesId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "seriesId");
                int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                int _columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryId");
                int _columnIndexOfCategoryName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryName");
                int _columnIndexOfCoverUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "coverUrl");
                int _columnIndexOfPlot = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "plot");
                int _columnIndexOfRating = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rating");
                int _columnIndexOfYear = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "year");
                int _columnIndexOfBackdropUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "backdropUrl");
                _result = new ArrayList();
                // Yields at most 20 rows; a category with fewer other series returns all of them,
                // and an empty or unknown category returns an empty list.
                while (_stmt.step()) {
                    int _tmpSeriesId = (int) _stmt.getLong(_columnIndexOfSeriesId);
                    String _tmpName = _stmt.getText(_columnIndexOfName);
                    int _tmpCategoryId = (int) _stmt.getLong(_columnIndexOfCategoryId);
                    String _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName);
                    String _tmpCoverUrl = _stmt.isNull(_columnIndexOfCoverUrl) ? null : _stmt.getText(_columnIndexOfCoverUrl);
                    String _tmpPlot = _stmt.isNull(_columnIndexOfPlot) ? null : _stmt.getText(_columnIndexOfPlot);
                    String _tmpRating = _stmt.isNull(_columnIndexOfRating) ? null : _stmt.getText(_columnIndexOfRating);
                    String _tmpYear = _stmt.isNull(_columnIndexOfYear) ? null : _stmt.getText(_columnIndexOfYear);
                    String _tmpBackdropUrl = _stmt.isNull(_columnIndexOfBackdropUrl) ? null : _stmt.getText(_columnIndexOfBackdropUrl);
                    SeriesEntity item = new SeriesEntity(_tmpSeriesId, _tmpName, _tmpCategoryId, _tmpCategoryName, _tmpCoverUrl, _tmpPlot, _tmpRating, _tmpYear, _tmpBackdropUrl);
                    _result.add(item);
                }
            } finally {
                _stmt.close();
            }
            return _result;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased and cannot fail, so the original throwable propagates; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
