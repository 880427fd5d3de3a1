/*
 * Immutable settings read by CachingFallbackDnsResolver: the primary Dns, the default TTL, whether
 * DoH fallback is on, the DoH format, the provider order, the query timeout and the address texts
 * to treat as filtered.
 */
package com.alravo.core.utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import okhttp3.Dns;

/**
 * Settings of CachingFallbackDnsResolver. privateAddresses are IP texts as Java writes them
 * (IPv6 uncompressed) whose answers count as filtered.
 */
public final class DnsConfig {
    public final Dns primary;
    public final long defaultTtl;
    public final boolean fallbackEnabled;
    public final DohFormat format;
    public final Iterable<CachingFallbackDns$DoHProvider> providers;
    public final long timeoutSeconds;
    /**
     * Matching is by text, so the IPv6 loopback must be listed as 0:0:0:0:0:0:0:1, not ::1.
     */
    public final Collection<String> privateAddresses;

    public DnsConfig(Dns primary, long defaultTtl, boolean fallbackEnabled, DohFormat format,
                     Iterable<CachingFallbackDns$DoHProvider> providers, long timeoutSeconds,
                     Collection<String> privateAddresses) {
        this.primary = primary;
        this.defaultTtl = defaultTtl;
        this.fallbackEnabled = fallbackEnabled;
        this.format = format;
        this.providers = providers;
        this.timeoutSeconds = timeoutSeconds;
        this.privateAddresses = privateAddresses;
    }

    /** System DNS first, then every provider over JSON; loopback-only answers are still used. */
    public DnsConfig() {
        // Providers follow enum order, Cloudflare then Google; the empty list filters no address.
        this(Dns.SYSTEM, 600, true, DohFormat.JSON,
                Arrays.asList(CachingFallbackDns$DoHProvider.values()), 5, Collections.emptyList());
    }
}
