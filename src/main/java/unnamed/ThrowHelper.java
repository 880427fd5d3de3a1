package unnamed;

public final class ThrowHelper {
    private ThrowHelper() {
    }

    /** Kotlin's error(message). */
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}
