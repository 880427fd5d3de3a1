/*
 * Function1 run against a Room SQLiteConnection that performs one favorite query for the captured
 * streamId and type. Kind 0 deletes that pair, and any other kind checks whether the pair exists.
 * The result is whatever FavoriteDao_Impl's block returns, boxed as Object, so callers must cast
 * it.
 */
package unnamed;

import androidx.sqlite.SQLiteConnection;

import com.obnolor.web.db.FavoriteDao_Impl;

import kotlin.jvm.functions.Function1;

/** Merged lambda: runs one DAO query on a connection; kind picks which. */
public final class ArgsCallable implements Function1<SQLiteConnection, Object> {
    private final int streamId;
    private final String type;
    private final int kind;

    public ArgsCallable(int streamId, String type, int kind) {
        this.streamId = streamId;
        this.type = type;
        this.kind = kind;
    }

    @Override
    public Object invoke(SQLiteConnection connection) {
        switch (kind) {
            case 0:
                return FavoriteDao_Impl.deleteBlock(type, streamId, connection);
            default: // 1
                return FavoriteDao_Impl.isFavoriteBlock(type, streamId, connection);
        }
    }
}
