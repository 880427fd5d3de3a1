package unnamed;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public final class AsMapEntries extends BaseSet {

    public final AsMapView multimap;

    public AsMapEntries(AsMapView multimap) {
        this.multimap = multimap;
    }

    public final Map asMap() {
        return multimap;
    }

    @Override
    public final void clear() {
        asMap().clear();
    }

    @Override
    public final boolean contains(Object o) {
        Collection entrySet = multimap.submap.entrySet();
        entrySet.getClass();
        try {
            return entrySet.contains(o);
        } catch (ClassCastException | NullPointerException e) {
            return false;
        }
    }

    @Override
    public final boolean isEmpty() {
        return asMap().isEmpty();
    }

    @Override
    public final Iterator iterator() {
        return new AsMapIterator(multimap);
    }

    @Override
    public final boolean remove(Object o) {
        if (!contains(o)) {
            return false;
        }
        Map.Entry entry = (Map.Entry) o;
        Objects.requireNonNull(entry);
        MultimapBase backing = multimap.multimap;
        Object key = entry.getKey();
        Map map = backing.map;
        map.getClass();
        Object removed = null;
        try {
            removed = map.remove(key);
        } catch (ClassCastException | NullPointerException e) {
        }
        Collection collection = (Collection) removed;
        if (collection != null) {
            int size = collection.size();
            collection.clear();
            backing.totalSize -= size;
        }
        return true;
    }

    @Override
    public final boolean removeAll(Collection collection) {
        try {
            collection.getClass();
            return super.removeAll(collection);
        } catch (UnsupportedOperationException e) {
            Iterator it = collection.iterator();
            boolean changed = false;
            while (it.hasNext()) {
                changed |= remove(it.next());
            }
            return changed;
        }
    }

    @Override
    public final boolean retainAll(Collection collection) {
        try {
            collection.getClass();
            return super.retainAll(collection);
        } catch (UnsupportedOperationException e) {
            int size = collection.size();
            if (size < 3) {
                RuntimeHelpers.checkNonnegative(size, "expectedSize");
                size++;
            } else if (size < 1073741824) {
                size = (int) Math.ceil(size / 0.75d);
            } else {
                size = Integer.MAX_VALUE;
            }
            HashSet hashSet = new HashSet(size);
            for (Object obj : collection) {
                if (contains(obj)) {
                    if (obj instanceof Map.Entry) {
                        hashSet.add(((Map.Entry) obj).getKey());
                    }
                }
            }
            return asMap().keySet().retainAll(hashSet);
        }
    }

    @Override
    public final int size() {
        return asMap().size();
    }
}
