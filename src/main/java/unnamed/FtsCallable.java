/*
 * Gives a SQLite connection to ChannelDao_Impl.searchFtsBlock together with the captured SQL text,
 * RoomRawQuery and DAO instance, and returns that call's result unchanged; nothing runs until
 * invoke is called, and the captured values stay fixed across calls.
 */
package unnamed;

import androidx.room.RoomRawQuery;
import androidx.sqlite.SQLiteConnection;

import com.obnolor.web.db.ChannelDao_Impl;

import kotlin.jvm.functions.Function1;

/** Merged lambda: runs one DAO query on a connection; kind picks which. */
public final class FtsCallable implements Function1<SQLiteConnection, Object> {
    private final String sql;
    private final RoomRawQuery query;
    private final ChannelDao_Impl dao;
    private final int kind;

    public FtsCallable(String sql, RoomRawQuery query, ChannelDao_Impl dao, int kind) {
        this.sql = sql;
        this.query = query;
        this.dao = dao;
        this.kind = kind;
    }

    @Override
    public Object invoke(SQLiteConnection connection) {
        return ChannelDao_Impl.searchFtsBlock(sql, query, dao, connection);
    }
}
