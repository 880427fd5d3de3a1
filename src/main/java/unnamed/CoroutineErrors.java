package unnamed;

/** Kotlin's error(message), renamed. */
public final class CoroutineErrors {
    private CoroutineErrors() {
    }

    public static Void fail(String message) {
        throw new IllegalStateException(message);
    }
}
