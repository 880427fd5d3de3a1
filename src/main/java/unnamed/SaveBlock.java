/*
 * Runs WatchProgressDao_Impl.runSave for the held dao and entity on the connection invoke
 * receives, returning its result.
 */
package unnamed;

import androidx.sqlite.SQLiteConnection;

import com.obnolor.web.db.WatchProgressDao_Impl;
import com.obnolor.web.db.WatchProgressEntity;

import kotlin.jvm.functions.Function1;

/** Merged lambda: runs one DAO query on a connection; kind picks which. */
public final class SaveBlock implements Function1<SQLiteConnection, Object> {
    private final WatchProgressDao_Impl dao;
    private final int kind;
    private final WatchProgressEntity entity;

    public SaveBlock(WatchProgressDao_Impl dao, int kind, WatchProgressEntity entity) {
        this.dao = dao;
        this.kind = kind;
        this.entity = entity;
    }

    @Override
    public Object invoke(SQLiteConnection connection) {
        // The entity is read when invoke runs, not at construction, so changes made to it in
        // between are saved.
        return WatchProgressDao_Impl.runSave(dao, entity, connection);
    }
}
