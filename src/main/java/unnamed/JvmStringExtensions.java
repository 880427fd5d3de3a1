package unnamed;

import kotlin.text.StringsKt;

/** Kotlin string functions of the JVM part. */
public final class JvmStringExtensions {
    private JvmStringExtensions() {
    }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(text, prefix, ignoreCase);
    }

    /** Replaces every occurrence. */
    public static String replace(String text, String oldValue, String newValue) {
        return StringsKt.replace(text, oldValue, newValue, false);
    }
}
