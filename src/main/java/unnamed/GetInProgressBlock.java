/*
 * Holds a row limit and, when invoked, returns WatchProgressDao_Impl.runGetInProgress for that
 * limit on the given connection; the limit is fixed at construction, so a different limit needs a
 * new block.
 */
package unnamed;

import androidx.sqlite.SQLiteConnection;

import com.obnolor.web.db.WatchProgressDao_Impl;

import kotlin.jvm.functions.Function1;

/** Merged lambda: runs one DAO query on a connection; kind picks which. */
public final class GetInProgressBlock implements Function1<SQLiteConnection, Object> {
    private final int limit;
    private final int kind;

    public GetInProgressBlock(int limit, int kind) {
        this.limit = limit;
        this.kind = kind;
    }

    @Override
    public Object invoke(SQLiteConnection connection) {
        return WatchProgressDao_Impl.runGetInProgress(limit, connection);
    }
}
