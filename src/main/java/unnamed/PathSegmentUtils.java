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
}
