/*
 * Runs VodDao_Impl.runInsertAll with the dao and item list captured at construction, on whichever
 * SQLite connection invoke receives.
 */
package unnamed;

import androidx.sqlite.SQLiteConnection;

import com.obnolor.web.db.VodDao_Impl;

import java.util.List;

import kotlin.jvm.functions.Function1;

/** Merged lambda: runs one DAO query on a connection; kind picks which. */
public final class PairSelectorLambda implements Function1<SQLiteConnection, Object> {
    private final VodDao_Impl dao;
    private final int kind;
    private final List items;

    public PairSelectorLambda(VodDao_Impl dao, int kind, List items) {
        this.dao = dao;
        this.kind = kind;
        this.items = items;
    }

    @Override
    public Object invoke(SQLiteConnection connection) {
        // Nothing here closes or commits the connection; its lifetime stays with whoever calls
        // invoke.
        return VodDao_Impl.runInsertAll(dao, items, connection);
    }
}
