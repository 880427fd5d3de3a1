/*
 * Stateless creator for a lazy holder: each invoke builds another FixedThreadPool.
 */
package com.alravo.core.utils;

import kotlin.jvm.functions.Function0;

/** Creates the shared FixedThreadPool. */
final class FixedThreadPoolCreator implements Function0<Object> {
    public static final FixedThreadPoolCreator INSTANCE = new FixedThreadPoolCreator();

    @Override
    public Object invoke() {
        return new FixedThreadPool();
    }
}
