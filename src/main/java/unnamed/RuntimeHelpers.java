package unnamed;

import kotlin.jvm.internal.Intrinsics;

/** Kotlin intrinsics. */
public final class RuntimeHelpers {
    private RuntimeHelpers() {
    }

    public static boolean areEqual(Object a, Object b) {
        return Intrinsics.areEqual(a, b);
    }
}
