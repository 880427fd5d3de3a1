/*
 * No methods: subclasses must update totalSize whenever they change the map's collections.
 */
package unnamed;

import java.util.Collection;
import java.util.Map;

/** Guava's AbstractMapBasedMultimap: each key's values in one collection, and the count of all values. */
public abstract class MultiMap {
    public Map<Object, Collection<Object>> map;
    public int totalSize;
}
