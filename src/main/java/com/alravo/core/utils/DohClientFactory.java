/*
 * Builds a new OkHttpClient on each invoke, reading the connect and read timeouts from the
 * resolver's config; leaving dns unset keeps Dns.SYSTEM, so DoH hosts never resolve through the
 * resolver they serve.
 */
package com.alravo.core.utils;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;
import okhttp3.OkHttpClient;

/**
 * Creates the client for DoH queries. It keeps OkHttp's system DNS, since the resolver itself
 * depends on it.
 */
final class DohClientFactory implements Function0<Object> {
    private final CachingFallbackDnsResolver resolver;

    DohClientFactory(CachingFallbackDnsResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public Object invoke() {
        long timeout = resolver.config.timeoutSeconds;
        return new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .build();
    }
}
