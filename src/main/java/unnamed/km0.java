package unnamed;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class km0 {
    private km0() {
    }

    /** mapOf(pairs): a map in the order given. */
    public static Map V(ov0... pairs) {
        Pair[] converted = new Pair[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            converted[i] = new Pair<>(pairs[i].first, pairs[i].second);
        }
        return MapsKt.mapOf(converted);
    }
}
