/*
 * Runs an argument-free VodDao_Impl call: kind 10 runs runDeleteAll, any other kind
 * queryFavorites, each on the connection invoke receives.
 */
package unnamed;

import androidx.sqlite.SQLiteConnection;

import com.obnolor.web.db.VodDao_Impl;

import kotlin.jvm.functions.Function1;

/** Merged lambda: runs one DAO query on a connection; kind picks which. */
public final class SelectorLambda implements Function1<SQLiteConnection, Object> {
    private final int kind;

    public SelectorLambda(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(SQLiteConnection connection) {
        switch (kind) {
            case 10:
                return VodDao_Impl.runDeleteAll(connection);
            // Every kind but 10 lands here, not just 11.
            default: // 11
                return VodDao_Impl.queryFavorites(connection);
        }
    }
}
