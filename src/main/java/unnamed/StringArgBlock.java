/*
 * Runs a one-string DAO call with arg on the connection: kind 6 JsonCacheDao_Impl.runGetCount, 7
 * JsonCacheDao_Impl.runGetJson, any other SeriesDao_Impl.runSearchByName, returning the call's
 * result.
 */
package unnamed;

import androidx.sqlite.SQLiteConnection;

import com.obnolor.web.db.JsonCacheDao_Impl;
import com.obnolor.web.db.SeriesDao_Impl;

import kotlin.jvm.functions.Function1;

/** Merged lambda: runs one DAO query on a connection; kind picks which. */
public final class StringArgBlock implements Function1<SQLiteConnection, Object> {
    private final String arg;
    private final int kind;

    public StringArgBlock(String arg, int kind) {
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public Object invoke(SQLiteConnection connection) {
        switch (kind) {
            case 6:
                return JsonCacheDao_Impl.runGetCount(arg, connection);
            case 7:
                return JsonCacheDao_Impl.runGetJson(arg, connection);
            // Every kind besides 6 and 7 runs the series search, not only 8.
            default: // 8
                return SeriesDao_Impl.runSearchByName(arg, connection);
        }
    }
}
