/*
 * Runs one single-string DAO call on the connection invoke receives: kind 2
 * ChannelDao_Impl.searchByNameBlock, 3 EpgDao_Impl.getByChannelBlock, 4
 * EpgDao_Impl.deleteOlderThanBlock, any other FavoriteDao_Impl.getIdsBlock.
 */
package unnamed;

import androidx.sqlite.SQLiteConnection;

import com.obnolor.web.db.ChannelDao_Impl;
import com.obnolor.web.db.EpgDao_Impl;
import com.obnolor.web.db.FavoriteDao_Impl;

import kotlin.jvm.functions.Function1;

/** Merged lambda: runs one DAO query on a connection; kind picks which. */
public final class StringCallable implements Function1<SQLiteConnection, Object> {
    private final String arg;
    private final int kind;

    public StringCallable(String arg, int kind) {
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public Object invoke(SQLiteConnection connection) {
        switch (kind) {
            case 2:
                return ChannelDao_Impl.searchByNameBlock(arg, connection);
            case 3:
                return EpgDao_Impl.getByChannelBlock(arg, connection);
            case 4:
                return EpgDao_Impl.deleteOlderThanBlock(arg, connection);
            // Kinds below 2 or above 5 also land here, so they read favorite ids instead of
            // failing.
            default: // 5
                return FavoriteDao_Impl.getIdsBlock(arg, connection);
        }
    }
}
