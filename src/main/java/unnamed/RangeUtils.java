package unnamed;

import kotlin.ranges.RangesKt;

/** Kotlin's coerceIn. */
public final class RangeUtils {
    private RangeUtils() {
    }

    public static long clamp(long value, long min, long max) {
        return RangesKt.coerceIn(value, min, max);
    }

    public static float clampUnit(float value) {
        return RangesKt.coerceIn(value, 0f, 1f);
    }
}
