package unnamed;

/** Kotlin's error(message), renamed. */
public final class ErrorsKt {
    private ErrorsKt() {
    }

    public static Void error(String message) {
        throw new IllegalStateException(message);
    }
}
