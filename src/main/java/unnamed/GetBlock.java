/*
 * Holds one contentId and, when invoked with a connection, returns whatever
 * WatchProgressDao_Impl.runGet yields for that id on it; the block keeps no connection, so each
 * invoke runs against the one passed in.
 */
package unnamed;

import androidx.sqlite.SQLiteConnection;

import com.obnolor.web.db.WatchProgressDao_Impl;

import kotlin.jvm.functions.Function1;

/** Merged lambda: runs one DAO query on a connection; kind picks which. */
public final class GetBlock implements Function1<SQLiteConnection, Object> {
    private final String contentId;
    private final int kind;

    public GetBlock(String contentId, int kind) {
        this.contentId = contentId;
        this.kind = kind;
    }

    @Override
    public Object invoke(SQLiteConnection connection) {
        return WatchProgressDao_Impl.runGet(contentId, connection);
    }
}
