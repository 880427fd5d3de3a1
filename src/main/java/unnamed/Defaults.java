package unnamed;

import java.util.Collections;
import java.util.List;

import kotlin.reflect.KClass;

/** Shared empty lists (Kotlin's emptyList()). */
@SuppressWarnings("rawtypes")
public final class Defaults {
    public static final List<KClass<?>> CONVERTERS = Collections.emptyList();
    public static final List EMPTY_LIST = Collections.emptyList();
    public static final List<KClass<?>> EMPTY = Collections.emptyList();
    public static final List defaultHeaders = Collections.emptyList();

    private Defaults() {
    }

    public static final List emptyList = Collections.emptyList();
}
