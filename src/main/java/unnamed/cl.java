package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/** Kotlin collection functions. */
public final class cl {
    private cl() {
    }

    /** joinToString with separator, optional prefix, postfix and transform; mask is unused. */
    public static String J0(Iterable<?> items, CharSequence separator, CharSequence prefix, CharSequence postfix,
                            Function1 transform, int mask) {
        return CollectionsKt.joinToString(items, separator, prefix == null ? "" : prefix,
                postfix == null ? "" : postfix, -1, "...", transform);
    }

    /** The first element. */
    public static Object D0(List<?> list) {
        return CollectionsKt.first(list);
    }

    /** Removes and returns the first element. */
    public static Object O0(List<?> list) {
        return CollectionsKt.removeFirst(list);
    }
}
