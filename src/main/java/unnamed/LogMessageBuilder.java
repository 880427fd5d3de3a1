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

    /** The same step as combineHash, under the name CommentFrame calls. */
    public static int hashStep(int hash, String text, int multiplier) {
        return combineHash(hash, text, multiplier);
    }

    public static String appendAndBuild(StringBuilder builder, int value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    public static StringBuilder builderWithLong(long value, String prefix, String suffix) {
        return new StringBuilder().append(prefix).append(value).append(suffix);
    }

    public static StringBuilder builderWithString(String prefix, String value, String suffix) {
        return new StringBuilder().append(prefix).append(value).append(suffix);
    }

    public static String concat(String prefix, String value, String suffix) {
        return prefix + value + suffix;
    }

    public static String concat(String prefix, String value) {
        return prefix + value;
    }

    public static String concat(long value, String prefix) {
        return prefix + value;
    }

    public static String prefixed(long value, String prefix) {
        return prefix + value;
    }

    public static String surround(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    public static StringBuilder surroundBuilder(int value, String prefix, String suffix) {
        return new StringBuilder().append(prefix).append(value).append(suffix);
    }

    public static String wrapInt(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }
}
