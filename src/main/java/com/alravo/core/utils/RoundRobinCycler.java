/*
 * Cycles through a list of strings in order; both methods synchronize on the instance, so current
 * and advance share one index.
 */
package com.alravo.core.utils;

import java.util.List;

public final class RoundRobinCycler {

    public final List items;
    public volatile int index;

    public RoundRobinCycler(List items) {
        items.getClass();
        this.items = items;
    }

    public final synchronized String current() {
        return (String) this.items.get(this.index);
    }

    /**
     * Wraps to 0 after the last item and then returns false; with 3 items, index 2 becomes 0.
     */
    public final synchronized boolean advance() {
        this.index = (this.index + 1) % this.items.size();
        return this.index != 0;
    }
}
