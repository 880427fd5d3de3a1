/*
 * Runs SeriesDao_Impl.runGetByIds with the captured SQL text and id list on the connection invoke
 * receives, returning its result.
 */
package unnamed;

import androidx.sqlite.SQLiteConnection;

import com.obnolor.web.db.SeriesDao_Impl;

import java.util.List;

import kotlin.jvm.functions.Function1;

/** Merged lambda: runs one DAO query on a connection; kind picks which. */
public final class StringListBlock implements Function1<SQLiteConnection, Object> {
    private final String sql;
    private final List ids;
    private final int kind;

    public StringListBlock(String sql, List ids, int kind) {
        this.sql = sql;
        this.ids = ids;
        this.kind = kind;
    }

    @Override
    public Object invoke(SQLiteConnection connection) {
        // How the ids bind to the SQL is left to runGetByIds.
        return SeriesDao_Impl.runGetByIds(sql, ids, connection);
    }
}
