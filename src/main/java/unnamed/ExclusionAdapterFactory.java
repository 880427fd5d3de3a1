/*
 * Gson adapter factory that decides, for each raw class, whether its values are skipped when
 * writing or reading JSON. create asks excludes once for each direction. It returns null, leaving
 * Gson to pick another adapter, when neither direction is excluded; otherwise it wraps the type in
 * an ExcludingAdapter that knows which directions to skip. Both exclusion lists are the same empty
 * list in every instance, so only the class-kind check in excludes can exclude a type.
 */
package unnamed;

import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public final class ExclusionAdapterFactory implements TypeAdapterFactory, Cloneable {
    public static final ExclusionAdapterFactory DEFAULT = new ExclusionAdapterFactory();

    public final List serializeExclusions = Collections.EMPTY_LIST;
    public final List deserializeExclusions = serializeExclusions;

    @Override
    public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class rawType = type.getRawType();
        boolean skipSerialize = excludes(rawType, true);
        boolean skipDeserialize = excludes(rawType, false);
        if (!skipSerialize && !skipDeserialize) {
            return null;
        } else {
            return new ExcludingAdapter(this, skipDeserialize, skipSerialize, gson, type);
        }
    }

    public final boolean excludes(Class classOfT, boolean serialize) {
        // This check runs only when reading. A class that is not an enum, not static, and is
        // anonymous or local is excluded from deserialization.
        if (!serialize && !Enum.class.isAssignableFrom(classOfT)) {
            if (Modifier.isStatic(classOfT.getModifiers())) {
                // Always allow static inner classes. We only want to skip anonymous or local ones.
            } else if (classOfT.isAnonymousClass() || classOfT.isLocalClass()) {
                return true;
            }
        }

        Iterator<?> excludeIterator = serialize
            ? this.serializeExclusions.iterator()
            : this.deserializeExclusions.iterator();
        // With an empty exclusion list nothing further applies, so the class is kept.
        if (!excludeIterator.hasNext()) {
            return false;
        }
        excludeIterator.next().getClass();
        Unreachable.fail();
        return false;
    }

    @Override
    public final Object clone() {
        try {
            return (ExclusionAdapterFactory) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
