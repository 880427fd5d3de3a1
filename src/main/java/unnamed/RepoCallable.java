/*
 * Runs one DAO write on the given connection: kind 3 inserts a channel list, 4 an EPG list, and
 * any other kind one favorite. dao and arg are untyped and cast on each call, so their runtime
 * types must match the kind or a ClassCastException follows.
 */
package unnamed;

import androidx.sqlite.SQLiteConnection;

import com.obnolor.web.db.ChannelDao_Impl;
import com.obnolor.web.db.EpgDao_Impl;
import com.obnolor.web.db.FavoriteDao_Impl;
import com.obnolor.web.db.FavoriteEntity;

import java.util.List;

import kotlin.jvm.functions.Function1;

/** Merged lambda: runs one DAO query on a connection; kind picks which. */
public final class RepoCallable implements Function1<SQLiteConnection, Object> {
    private final Object dao;
    private final int kind;
    private final Object arg;

    public RepoCallable(Object dao, int kind, Object arg) {
        this.dao = dao;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public Object invoke(SQLiteConnection connection) {
        switch (kind) {
            case 3:
                return ChannelDao_Impl.insertAllBlock((ChannelDao_Impl) dao, (List) arg, connection);
            case 4:
                return EpgDao_Impl.insertAllBlock((EpgDao_Impl) dao, (List) arg, connection);
            // Every kind besides 3 and 4 lands here, not just 5.
            default: // 5
                return FavoriteDao_Impl.insertBlock((FavoriteDao_Impl) dao, (FavoriteEntity) arg, connection);
        }
    }
}
