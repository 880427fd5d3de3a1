package unnamed;

import kotlin.text.StringsKt;

/** Kotlin string functions: T = startsWith. */
public final class jd1 {
    private jd1() {
    }

    public static boolean T(String text, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(text, prefix, ignoreCase);
    }

    /** Kotlin's replace(old, new): every occurrence. */
    public static String R(String text, String oldValue, String newValue) {
        return kotlin.text.StringsKt.replace(text, oldValue, newValue, false);
    }
}
