/*
 * Adding an item already present changes neither order nor size; a new item past the limit evicts
 * the first in insertion order, so with limit 0 the new item evicts itself.
 */
package com.alravo.core.utils;

import java.util.Iterator;
import java.util.LinkedHashSet;

/** An insertion-ordered set of at most limit items; adding past the limit drops the oldest. */
public final class LimitedLinkedHashSet<E> extends LinkedHashSet<E> {
    private final int limit;

    public LimitedLinkedHashSet(int limit) {
        this.limit = limit;
    }

    @Override
    public boolean add(E item) {
        boolean added = super.add(item);
        if (size() > limit) {
            Iterator<E> iterator = iterator();
            iterator.next();
            iterator.remove();
        }
        return added;
    }
}
