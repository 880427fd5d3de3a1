/*
 * Iterates every value of a MultiMap by walking its map's entries and, within each, the entry's
 * collection, moving to the next collection only when the current one is exhausted. remove()
 * deletes the last value returned, drops the key once its collection empties and keeps the owner's
 * totalSize in step.
 */
package unnamed;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public final class MultiMapValueIterator implements Iterator {
    public final Iterator entryIterator;
    public Object currentKey = null;
    public Collection currentValues = null;
    public Iterator valueIterator = Collections.emptyIterator();
    public final MultiMap owner;

    public MultiMapValueIterator(MultiMap multiMap) {
        this.owner = multiMap;
        this.entryIterator = multiMap.map.entrySet().iterator();
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.entryIterator.hasNext() || this.valueIterator.hasNext();
    }

    @Override // java.util.Iterator
    public final Object next() {
        // Relies on no stored collection being empty; an empty one would make the value iterator's
        // next() throw here.
        if (!this.valueIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) this.entryIterator.next();
            this.currentKey = entry.getKey();
            Collection collection = (Collection) entry.getValue();
            this.currentValues = collection;
            this.valueIterator = collection.iterator();
        }
        return this.valueIterator.next();
    }

    @Override // java.util.Iterator
    public final void remove() {
        this.valueIterator.remove();
        Collection collection = this.currentValues;
        Objects.requireNonNull(collection);
        if (collection.isEmpty()) {
            this.entryIterator.remove();
        }
        this.owner.totalSize--;
    }
}
