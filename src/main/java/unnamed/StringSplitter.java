package unnamed;

import java.util.List;

import kotlin.text.StringsKt;

/** Kotlin's split; the trailing int is the default-arguments mask. */
public final class StringSplitter {
    private StringSplitter() {
    }

    public static List<String> split(CharSequence text, String[] delimiters, int mask) {
        return StringsKt.split(text, delimiters, false, 0);
    }
}
