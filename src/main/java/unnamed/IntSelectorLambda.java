/*
 * Holds one int and returns VodDao_Impl.queryById for it on the connection given to invoke; the
 * block can be invoked repeatedly, each time querying the same id.
 */
package unnamed;

import androidx.sqlite.SQLiteConnection;

import com.obnolor.web.db.VodDao_Impl;

import kotlin.jvm.functions.Function1;

/** Merged lambda: runs one DAO query on a connection; kind picks which. */
public final class IntSelectorLambda implements Function1<SQLiteConnection, Object> {
    private final int arg;
    private final int kind;

    public IntSelectorLambda(int arg, int kind) {
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public Object invoke(SQLiteConnection connection) {
        return VodDao_Impl.queryById(arg, connection);
    }
}
