package unnamed;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.db.SupportSQLiteQuery;

/** Renamed static helpers of Room's generated code. */
public final class ResultUnboxer {
    private ResultUnboxer() {
    }

    public static TableInfo readTableSchema(String table, SQLiteConnection connection) {
        return TableInfo.read(connection, table);
    }

    public static RoomSQLiteQuery copyFrom(SupportSQLiteQuery query) {
        return RoomSQLiteQuery.copyFrom(query);
    }
}
