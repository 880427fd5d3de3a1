/*
 * Selects the request style the resolver sends to each provider.
 */
package com.alravo.core.utils;

/** How CachingFallbackDnsResolver asks DoH providers: JSON API (GET) or DNS wire format (POST). */
public enum DohFormat {
    JSON,
    WIRE
}
