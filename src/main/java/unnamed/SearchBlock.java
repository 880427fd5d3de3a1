/*
 * Runs SeriesDao_Impl.runSearchFts with the captured SQL text, raw query and dao on the connection
 * invoke receives, returning its result.
 */
package unnamed;

import androidx.room.RoomRawQuery;
import androidx.sqlite.SQLiteConnection;

import com.obnolor.web.db.SeriesDao_Impl;

import kotlin.jvm.functions.Function1;

/** Merged lambda: runs one DAO query on a connection; kind picks which. */
public final class SearchBlock implements Function1<SQLiteConnection, Object> {
    private final String sql;
    private final RoomRawQuery query;
    private final SeriesDao_Impl dao;
    private final int kind;

    public SearchBlock(String sql, RoomRawQuery query, SeriesDao_Impl dao, int kind) {
        this.sql = sql;
        this.query = query;
        this.dao = dao;
        this.kind = kind;
    }

    @Override
    public Object invoke(SQLiteConnection connection) {
        // The connection is passed straight through; this block neither opens nor closes it.
        return SeriesDao_Impl.runSearchFts(sql, query, dao, connection);
    }
}
