package unnamed;

import kotlin.jvm.internal.Intrinsics;

/** Kotlin intrinsics. */
public final class CoroutineUtils {
    private CoroutineUtils() {
    }

    public static boolean areEqual(Object a, Object b) {
        return Intrinsics.areEqual(a, b);
    }

    public static void throwUninitializedPropertyAccessException(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }
}
