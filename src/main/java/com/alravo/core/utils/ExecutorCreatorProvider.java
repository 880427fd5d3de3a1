package com.alravo.core.utils;

import unnamed.CleanupAction;

/**
 * Hands out the shared FixedThreadPool creator through the ExecutorFactoryBase contract.
 */
public final class ExecutorCreatorProvider extends ExecutorFactoryBase {

    @Override
    public final CleanupAction getCreator() {
        return FixedThreadPool.creator;
    }
}
