/*
 * Each construction makes a new client with its own CachingFallbackDnsResolver built from the
 * given config; the static instance is a plain public field with no synchronization.
 */
package com.alravo.core.utils;

import okhttp3.OkHttpClient;

/**
 * The SDK's shared OkHttp client, which resolves names through CachingFallbackDnsResolver. The
 * SDK's owner sets instance before the first segment load.
 */
public final class HttpClientProvider {
    public static HttpClientProvider instance;

    public final OkHttpClient client;

    public HttpClientProvider(DnsConfig dnsConfig) {
        this.client = new OkHttpClient.Builder()
                .dns(new CachingFallbackDnsResolver(dnsConfig))
                .build();
    }
}
