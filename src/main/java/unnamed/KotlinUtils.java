package unnamed;

import androidx.sqlite.SQLiteStatement;

/** Kotlin's AutoCloseable.closeFinally (the end of use {}), renamed. */
public final class KotlinUtils {
    private KotlinUtils() {
    }

    public static void closeFinally(SQLiteStatement closeable, Throwable cause) {
        if (closeable == null) {
            return;
        }
        if (cause == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }

    /** Kotlin's shuffle on a mutable list. */
    public static void reorder(java.util.List<?> list) {
        java.util.Collections.shuffle(list);
    }
}
