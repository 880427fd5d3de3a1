package com.alravo.core.utils;

import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function0;

/** Creates the pool that runs the parallel DoH queries. */
final class CachingFallbackDns$executor$2 implements Function0<Object> {
    public static final CachingFallbackDns$executor$2 INSTANCE = new CachingFallbackDns$executor$2();

    @Override
    public Object invoke() {
        return Executors.newCachedThreadPool(new PoolThreadFactory());
    }
}
