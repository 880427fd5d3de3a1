package unnamed;

public final class StringConcat {
    private StringConcat() {
    }

    /** prefix followed by value. */
    public static String append(int value, String prefix) {
        return prefix + value;
    }
}
