package unnamed;

public final class LogMessageBuilder {
    private LogMessageBuilder() {
    }

    public static String build(String a, String b, String c) {
        return a + b + c;
    }

    /** (hash + text.hashCode()) * multiplier, one step of a hashCode chain. */
    public static int combineHash(int hash, String text, int multiplier) {
        return (hash + text.hashCode()) * multiplier;
    }
}
