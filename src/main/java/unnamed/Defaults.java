package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Empty-list constants. */
public final class Defaults {
    public static final List EMPTY_LIST = CollectionsKt.emptyList();
    public static final List defaultHeaders = CollectionsKt.emptyList();

    private Defaults() {
    }
}
