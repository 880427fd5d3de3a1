package unnamed;

import kotlin.jvm.internal.Intrinsics;

/** Kotlin intrinsics: d = areEqual, n = compare. */
public final class fd0 {
    private fd0() {
    }

    public static boolean d(Object a, Object b) {
        return Intrinsics.areEqual(a, b);
    }

    public static int n(int a, int b) {
        return Intrinsics.compare(a, b);
    }
}
