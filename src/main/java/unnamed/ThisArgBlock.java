/*
 * Runs a DAO write that takes the dao plus one argument: kind 6 saves a JsonCacheEntity through
 * JsonCacheDao_Impl.runSave, any other kind inserts a list through SeriesDao_Impl.runInsertAll.
 * dao and arg are stored as Object and cast at invoke, so their types must match the kind.
 */
package unnamed;

import androidx.sqlite.SQLiteConnection;

import com.obnolor.web.db.JsonCacheDao_Impl;
import com.obnolor.web.db.JsonCacheEntity;
import com.obnolor.web.db.SeriesDao_Impl;

import java.util.List;

import kotlin.jvm.functions.Function1;

/** Merged lambda: runs one DAO query on a connection; kind picks which. */
public final class ThisArgBlock implements Function1<SQLiteConnection, Object> {
    private final Object dao;
    private final int kind;
    private final Object arg;

    public ThisArgBlock(Object dao, int kind, Object arg) {
        this.dao = dao;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public Object invoke(SQLiteConnection connection) {
        switch (kind) {
            case 6:
                return JsonCacheDao_Impl.runSave((JsonCacheDao_Impl) dao, (JsonCacheEntity) arg, connection);
            default: // 7
                return SeriesDao_Impl.runInsertAll((SeriesDao_Impl) dao, (List) arg, connection);
        }
    }
}
