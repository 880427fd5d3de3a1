package unnamed;

import java.util.Collections;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.reflect.KClass;

/** Shared empty lists (Kotlin's emptyList()). */
public final class Defaults {
    public static final List<KClass<?>> CONVERTERS = Collections.emptyList();
    public static final List EMPTY_LIST = CollectionsKt.emptyList();
    public static final List<KClass<?>> EMPTY = Collections.emptyList();
    public static final List defaultHeaders = CollectionsKt.emptyList();

    private Defaults() {
    }
}
