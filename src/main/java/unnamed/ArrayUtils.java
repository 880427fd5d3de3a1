package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Kotlin's listOfNotNull(vararg), renamed. */
public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static <T> List<T> listOfNotNull(T[] elements) {
        return CollectionsKt.listOfNotNull(elements);
    }
}
