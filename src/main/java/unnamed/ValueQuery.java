/*
 * Wraps one config lookup as a function of a connection: invoke passes key and that connection to
 * AppConfigDao_Impl.queryValue and returns its result unchanged, so the caller chooses which
 * connection runs it.
 */
package unnamed;

import androidx.sqlite.SQLiteConnection;

import com.obnolor.web.db.AppConfigDao_Impl;

import kotlin.jvm.functions.Function1;

/** Merged lambda: runs one DAO query on a connection; kind picks which. */
public final class ValueQuery implements Function1<SQLiteConnection, Object> {
    private final String key;
    private final int kind;

    public ValueQuery(String key, int kind) {
        this.key = key;
        this.kind = kind;
    }

    @Override
    public Object invoke(SQLiteConnection connection) {
        return AppConfigDao_Impl.queryValue(key, connection);
    }
}
