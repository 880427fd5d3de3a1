package unnamed;

import java.util.Arrays;
import java.util.List;

/** Kotlin's Array.asList, renamed. */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static <T> List<T> toList(T[] elements) {
        return Arrays.asList(elements);
    }
}
