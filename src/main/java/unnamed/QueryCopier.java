package unnamed;

import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

/** Room's RoomSQLiteQuery.copyFrom, renamed. */
public final class QueryCopier {
    private QueryCopier() {
    }

    public static RoomSQLiteQuery copyFrom(SupportSQLiteQuery query) {
        return RoomSQLiteQuery.copyFrom(query);
    }
}
