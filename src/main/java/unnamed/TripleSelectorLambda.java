/*
 * Runs VodDao_Impl.querySearchFts with the captured SQL text, raw query and dao on the connection
 * invoke receives, returning its result.
 */
package unnamed;

import androidx.room.RoomRawQuery;
import androidx.sqlite.SQLiteConnection;

import com.obnolor.web.db.VodDao_Impl;

import kotlin.jvm.functions.Function1;

/** Merged lambda: runs one DAO query on a connection; kind picks which. */
public final class TripleSelectorLambda implements Function1<SQLiteConnection, Object> {
    private final String sql;
    private final RoomRawQuery query;
    private final VodDao_Impl dao;
    private final int kind;

    public TripleSelectorLambda(String sql, RoomRawQuery query, VodDao_Impl dao, int kind) {
        this.sql = sql;
        this.query = query;
        this.dao = dao;
        this.kind = kind;
    }

    @Override
    public Object invoke(SQLiteConnection connection) {
        // Exceptions from the query pass straight to the caller; nothing is caught or retried
        // here.
        return VodDao_Impl.querySearchFts(sql, query, dao, connection);
    }
}
