/*
 * Picks a DAO block by kind and runs it on the given connection: 0
 * ChannelDao_Impl.getFavoritesBlock, 1 countBlock, 2 ChannelDao_Impl.deleteAllBlock, and every
 * other kind, 3 included, EpgDao_Impl.deleteAllBlock; the block's result is returned as an Object.
 */
package unnamed;

import androidx.sqlite.SQLiteConnection;

import com.obnolor.web.db.ChannelDao_Impl;
import com.obnolor.web.db.EpgDao_Impl;

import kotlin.jvm.functions.Function1;

/** Merged lambda: runs one DAO query on a connection; kind picks which. */
public final class IndexedCallable implements Function1<SQLiteConnection, Object> {
    private final int kind;

    public IndexedCallable(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(SQLiteConnection connection) {
        switch (kind) {
            case 0:
                return ChannelDao_Impl.getFavoritesBlock(connection);
            case 1:
                return ChannelDao_Impl.countBlock(connection);
            case 2:
                return ChannelDao_Impl.deleteAllBlock(connection);
            default: // 4
                return EpgDao_Impl.deleteAllBlock(connection);
        }
    }
}
