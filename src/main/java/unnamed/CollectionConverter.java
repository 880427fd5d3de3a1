package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/** Kotlin collection functions, renamed; a trailing int is the default-arguments mask. */
public final class CollectionConverter {
    private CollectionConverter() {
    }

    public static Object first(List<?> list) {
        return CollectionsKt.first(list);
    }

    public static Object firstElement(Iterable<?> items) {
        return CollectionsKt.first(items);
    }

    public static Object firstOrNull(Iterable<?> items) {
        return CollectionsKt.firstOrNull(items);
    }

    public static <T> List<T> toList(Iterable<? extends T> items) {
        return CollectionsKt.toList(items);
    }

    public static <T> List<T> toMutableList(Collection<? extends T> items) {
        return CollectionsKt.toMutableList(items);
    }

    public static <T> ArrayList<T> plus(Collection<? extends T> items, Iterable<? extends T> more) {
        return new ArrayList<>(CollectionsKt.plus(items, more));
    }

    /** Removes the items whose predicate result equals resultToRemove (Kotlin's removeAll/retainAll). */
    public static <T> boolean filterInPlace(Iterable<T> items, Function1<? super T, Boolean> predicate, boolean resultToRemove) {
        return resultToRemove ? CollectionsKt.removeAll(items, predicate) : CollectionsKt.retainAll(items, predicate);
    }

    public static String joinToString(Iterable<?> items, CharSequence separator, CharSequence prefix,
            CharSequence postfix, Function1 transform, int mask) {
        return CollectionsKt.joinToString(items, separator, prefix == null ? "" : prefix,
                postfix == null ? "" : postfix, -1, "...", transform);
    }
}
