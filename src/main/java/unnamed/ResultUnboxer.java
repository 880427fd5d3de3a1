package unnamed;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.db.SupportSQLiteQuery;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

/** Renamed static helpers of Room's generated code, and Kotlin's lazy. */
public final class ResultUnboxer {
    private ResultUnboxer() {
    }

    public static TableInfo readTableSchema(String table, SQLiteConnection connection) {
        return TableInfo.read(connection, table);
    }

    public static RoomSQLiteQuery copyFrom(SupportSQLiteQuery query) {
        return RoomSQLiteQuery.copyFrom(query);
    }

    public static <T> Lazy<T> lazy(Function0<? extends T> initializer) {
        return LazyKt.lazy(initializer);
    }
}
