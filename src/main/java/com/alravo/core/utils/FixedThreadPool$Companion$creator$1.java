package com.alravo.core.utils;

import unnamed.CleanupAction;

/** Creates the shared FixedThreadPool. */
final class FixedThreadPool$Companion$creator$1 implements CleanupAction {
    public static final FixedThreadPool$Companion$creator$1 INSTANCE = new FixedThreadPool$Companion$creator$1();

    @Override
    public Object invoke() {
        return new FixedThreadPool();
    }
}
