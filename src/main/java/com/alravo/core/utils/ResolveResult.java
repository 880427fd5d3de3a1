/*
 * Value types for the resolver: ResolveResult pairs an address list with a nullable TTL, CacheKey
 * wraps a host name, and CacheEntry and FallbackEntry hold address lists with an expiry time or a
 * store time.
 */
package com.alravo.core.utils;

import java.net.InetAddress;
import java.util.List;
import java.util.Objects;

/** Addresses one lookup found, with the smallest TTL among them (seconds), or null. */
public final class ResolveResult {
    /**
     * Raw List, so the element type is not checked here.
     */
    public final List addresses;
    public final Long ttl;

    public ResolveResult(List addresses, Long ttl) {
        this.addresses = addresses;
        this.ttl = ttl;
    }
}

/** Key of both caches of CachingFallbackDnsResolver. */
final class CacheKey {
    final String host;

    CacheKey(String host) {
        this.host = host;
    }

    @Override
    public boolean equals(Object other) {
        // Equality and hash use only host through Objects, so two keys with a null host are equal
        // and both hash to 0.
        return other instanceof CacheKey && Objects.equals(host, ((CacheKey) other).host);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(host);
    }
}

/** A cached answer, good until expiresAt (ms). */
final class CacheEntry {
    final List<InetAddress> addresses;
    final long expiresAt;

    CacheEntry(List<InetAddress> addresses, long expiresAt) {
        this.addresses = addresses;
        this.expiresAt = expiresAt;
    }
}

/** The last answer stored for a host, used whatever its age when nothing else resolves. */
final class FallbackEntry {
    final List<InetAddress> addresses;
    final long storedAt;

    FallbackEntry(List<InetAddress> addresses, long storedAt) {
        this.addresses = addresses;
        this.storedAt = storedAt;
    }
}
