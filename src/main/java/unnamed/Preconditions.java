package unnamed;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteConnection;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

/** Renamed static helpers: Room's DBUtil.performSuspending with the continuation first. */
public final class Preconditions {
    private Preconditions() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object execute(Continuation continuation, RoomDatabase db,
            Function1<? super SQLiteConnection, ?> block, boolean isReadOnly, boolean inTransaction) {
        return DBUtil.performSuspending(db, isReadOnly, inTransaction, block, continuation);
    }

    /** Kotlin's error(message): never returns. */
    public static Void fail(String message) {
        throw new IllegalArgumentException(message);
    }

    public static <T> java.util.List<T> listOf(T element) {
        return java.util.Collections.singletonList(element);
    }
}
