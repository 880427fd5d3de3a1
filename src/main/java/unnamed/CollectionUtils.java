package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/** Renamed Kotlin collection helpers. */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    /** Kotlin's Array.asList. */
    public static <T> List<T> toList(T[] elements) {
        return Arrays.asList(elements);
    }

    /** The size of a collection, else 10 as a capacity guess. */
    public static int collectionSizeOrDefault(Iterable<?> iterable) {
        return iterable instanceof Collection ? ((Collection<?>) iterable).size() : 10;
    }

    public static <T> List<T> listOf(T[] elements) {
        return Arrays.asList(elements);
    }
}
