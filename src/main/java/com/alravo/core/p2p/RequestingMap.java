/*
 * Tracks in-flight requests by request id, with at most 13 kept. Adding past that limit destroys
 * and drops older entries, and removing an id destroys its requester before dropping it.
 */
package com.alravo.core.p2p;

import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

public final class RequestingMap {
    public final ConcurrentHashMap<String, Destroyer> map = new ConcurrentHashMap<>();

    /**
     * The entry evicted is whichever key the ConcurrentHashMap enumeration yields first, which
     * follows hash order, not insertion order, so the entry just added can be the one evicted. A
     * 14th put causes one eviction.
     */
    public final synchronized void put(@NotNull String reqId, @NotNull Destroyer requester) {
        map.put(reqId, requester);
        // destroy and drop entries until at most 13 remain
        if (map.size() > 13) {
            do {
                var pair = map.keys().nextElement();
                var requester2 = map.get(pair);
                if (requester2 != null) {
                    requester2.destroy("RequestingMap trim");
                    map.remove(pair);
                }
            } while (map.size() > 13);
        }
    }

    public final synchronized Destroyer get(@NotNull String reqId) {
        return map.get(reqId);
    }

    /**
     * An id that is not present is a no-op, and a present one is destroyed with a null reason.
     */
    public final synchronized void remove(@NotNull String reqId) {
        var requester = map.get(reqId);
        if (requester != null) {
            requester.destroy(null);
            map.remove(reqId);
        }
    }

    public final synchronized boolean containsRequest(@NotNull String reqId) {
        return map.containsKey(reqId);
    }
}
