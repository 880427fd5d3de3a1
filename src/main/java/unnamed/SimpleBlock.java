/*
 * Runs one argument-free DAO call on the connection: kind 5 JsonCacheDao_Impl.runDeleteAll, kind 6
 * SeriesDao_Impl.runDeleteAll, any other kind SeriesDao_Impl.runGetFavorites.
 */
package unnamed;

import androidx.sqlite.SQLiteConnection;

import com.obnolor.web.db.JsonCacheDao_Impl;
import com.obnolor.web.db.SeriesDao_Impl;

import kotlin.jvm.functions.Function1;

/** Merged lambda: runs one DAO query on a connection; kind picks which. */
public final class SimpleBlock implements Function1<SQLiteConnection, Object> {
    private final int kind;

    public SimpleBlock(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(SQLiteConnection connection) {
        switch (kind) {
            case 5:
                return JsonCacheDao_Impl.runDeleteAll(connection);
            case 6:
                return SeriesDao_Impl.runDeleteAll(connection);
            // Every kind other than 5 and 6 ends here, so an unknown kind reads favorites rather
            // than throwing.
            default: // 7
                return SeriesDao_Impl.runGetFavorites(connection);
        }
    }
}
