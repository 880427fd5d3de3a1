package unnamed;

/** Outlined string building: prefix + value (+ suffix). */
public final class JsonBuilder {
    private JsonBuilder() {
    }

    public static String format(int value, String prefix) {
        return prefix + value;
    }

    public static String prefixInt(int value, String prefix) {
        return prefix + value;
    }

    public static String joinInts(String prefix, int first, int second, String middle) {
        return prefix + first + middle + second;
    }
}
