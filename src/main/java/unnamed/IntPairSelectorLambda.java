/*
 * Holds two ints and, on invoke, returns VodDao_Impl.queryRandomByCategory(first, second,
 * connection); the order is positional, so swapping the constructor arguments swaps the query's
 * parameters. The values stay fixed for the block's life.
 */
package unnamed;

import androidx.sqlite.SQLiteConnection;

import com.obnolor.web.db.VodDao_Impl;

import kotlin.jvm.functions.Function1;

/** Merged lambda: runs one DAO query on a connection; kind picks which. */
public final class IntPairSelectorLambda implements Function1<SQLiteConnection, Object> {
    private final int first;
    private final int second;
    private final int kind;

    public IntPairSelectorLambda(int first, int second, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public Object invoke(SQLiteConnection connection) {
        return VodDao_Impl.queryRandomByCategory(first, second, connection);
    }
}
