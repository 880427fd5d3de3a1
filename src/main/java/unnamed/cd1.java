package unnamed;

import java.util.List;

import kotlin.text.StringsKt;

/** Kotlin string functions; a trailing int is the default-arguments mask. */
public final class cd1 {
    private cd1() {
    }

    /** drop(text, n). */
    public static String Z(int n, String text) {
        return StringsKt.drop(text, n);
    }

    public static List<String> o0(CharSequence text, String[] delimiters, int mask) {
        return StringsKt.split(text, delimiters, false, 0);
    }

    public static int c0(CharSequence text, char c, int startIndex, int mask) {
        return StringsKt.indexOf(text, c, startIndex, false);
    }
}
