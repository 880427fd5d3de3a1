/*
 * Plain mutable counters with no locking; callers update the fields directly.
 */
package com.alravo.core.tracking;

/** Counters of segments got from peers, given to peers and loaded over HTTP. */
public final class TrafficStats {
    public int downloaded;
    public int uploaded;
    public int http;
}
