package unnamed;

import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

/** Room's RoomSQLiteQuery.copyFrom, renamed. */
public final class FtsQueryFactory {
    private FtsQueryFactory() {
    }

    public static RoomSQLiteQuery acquire(SupportSQLiteQuery query) {
        return RoomSQLiteQuery.copyFrom(query);
    }
}
