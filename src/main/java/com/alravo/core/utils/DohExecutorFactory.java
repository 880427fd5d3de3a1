/*
 * Supplies an unbounded cached pool that reuses idle threads, with daemon threads named by
 * PoolThreadFactory; INSTANCE is the only creator needed.
 */
package com.alravo.core.utils;

import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function0;

/** Creates the pool that runs the parallel DoH queries. */
final class DohExecutorFactory implements Function0<Object> {
    public static final DohExecutorFactory INSTANCE = new DohExecutorFactory();

    @Override
    public Object invoke() {
        return Executors.newCachedThreadPool(new PoolThreadFactory());
    }
}
