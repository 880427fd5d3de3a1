package unnamed;

import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public final class ye {
    private ye() {
    }

    /** from until to (to excluded). */
    public static IntRange Z(int from, int to) {
        return RangesKt.until(from, to);
    }
}
