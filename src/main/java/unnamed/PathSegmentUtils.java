package unnamed;

import kotlin.text.StringsKt;

/** Renamed Kotlin string helpers. */
public final class PathSegmentUtils {
    private PathSegmentUtils() {
    }

    public static boolean isBlank(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    public static boolean containsIgnoreCase(CharSequence text, CharSequence other, boolean ignoreCase) {
        return StringsKt.contains(text, other, ignoreCase);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** text.indexOf(c, startIndex); the trailing int is the default-arguments mask. */
    public static int indexOf(String text, char c, int startIndex, int mask) {
        return StringsKt.indexOf(text, c, startIndex, false);
    }

    /** The first maxLength characters of text, as written to the log. */
    public static String logMessage(int maxLength, String text) {
        return StringsKt.take(text, maxLength);
    }

    /** text.lastIndexOf(other); the leading int is the default-arguments mask. */
    public static int lastIndexOf(int mask, String text, String other) {
        return StringsKt.lastIndexOf(text, other, StringsKt.getLastIndex(text), false);
    }

    public static String substringAfterLast(String text, char delimiter, String missing) {
        return StringsKt.substringAfterLast(text, delimiter, missing);
    }

    public static boolean contains(CharSequence text, CharSequence other, boolean ignoreCase) {
        return StringsKt.contains(text, other, ignoreCase);
    }

    /** The URL without its query: text.substringBefore('?'). */
    public static String stripQuery(String text) {
        return StringsKt.substringBefore(text, '?', text);
    }

    /** Kotlin's split(delimiters, ignoreCase = false, limit = 0); the int is the defaults mask. */
    public static java.util.List<String> split(CharSequence text, String[] delimiters, int mask) {
        return kotlin.text.StringsKt.split(text, delimiters, false, 0);
    }

    public static void checkLimit(int limit) {
        if (limit < 0) {
            throw new IllegalArgumentException("Limit must be non-negative, but was " + limit);
        }
    }
}
