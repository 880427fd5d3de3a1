package unnamed;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

/** Renamed static helpers of Room and the Kotlin standard library. */
public final class Assertions {
    private Assertions() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object execute(Continuation continuation, RoomDatabase db,
            Function1<? super SQLiteConnection, ?> block, boolean isReadOnly, boolean inTransaction) {
        return DBUtil.performSuspending(db, isReadOnly, inTransaction, block, continuation);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object performSuspending(Continuation continuation, RoomDatabase db,
            Function1<? super SQLiteConnection, ?> block, boolean isReadOnly, boolean inTransaction) {
        return DBUtil.performSuspending(db, isReadOnly, inTransaction, block, continuation);
    }

    public static <T> List<T> listOf(T element) {
        return Collections.singletonList(element);
    }

    public static <T> ArrayList<T> newListBuilder() {
        return new ArrayList<>();
    }

    public static <T> List<T> buildList(ArrayList<T> builder) {
        return builder;
    }

    /** Kotlin's error(message): never returns. */
    public static Void fail(String message) {
        throw new IllegalStateException(message);
    }
}
