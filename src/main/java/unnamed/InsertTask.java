/*
 * Holds a DAO instance and one AppConfigEntity; invoke passes both, with the connection it is
 * given, to the static AppConfigDao_Impl.insertEntity and returns that result, so every invocation
 * inserts the same entity.
 */
package unnamed;

import androidx.sqlite.SQLiteConnection;

import com.obnolor.web.db.AppConfigDao_Impl;
import com.obnolor.web.db.AppConfigEntity;

import kotlin.jvm.functions.Function1;

/** Merged lambda: runs one DAO query on a connection; kind picks which. */
public final class InsertTask implements Function1<SQLiteConnection, Object> {
    private final AppConfigDao_Impl dao;
    private final int kind;
    private final AppConfigEntity entity;

    public InsertTask(AppConfigDao_Impl dao, int kind, AppConfigEntity entity) {
        this.dao = dao;
        this.kind = kind;
        this.entity = entity;
    }

    @Override
    public Object invoke(SQLiteConnection connection) {
        return AppConfigDao_Impl.insertEntity(dao, entity, connection);
    }
}
