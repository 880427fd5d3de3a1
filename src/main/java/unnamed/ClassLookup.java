package unnamed;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

/** What X::class compiles to, renamed. */
public final class ClassLookup {
    private ClassLookup() {
    }

    public static KClass<?> kotlinClass(Class<?> type) {
        return Reflection.getOrCreateKotlinClass(type);
    }
}
