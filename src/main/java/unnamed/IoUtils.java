package unnamed;

import java.io.Closeable;

/** Kotlin's Closeable.closeFinally (the end of use {}), renamed. */
public final class IoUtils {
    private IoUtils() {
    }

    public static void closeFinally(Closeable closeable, Throwable cause) {
        kotlin.io.CloseableKt.closeFinally(closeable, cause);
    }
}
