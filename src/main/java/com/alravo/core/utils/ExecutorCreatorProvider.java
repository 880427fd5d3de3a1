/*
 * Overrides getCreator to return the creator function that FixedThreadPool holds in a static
 * field.
 */
package com.alravo.core.utils;

import kotlin.jvm.functions.Function0;

public final class ExecutorCreatorProvider extends ExecutorFactoryBase {

    @Override
    public final Function0 getCreator() {
        return FixedThreadPool.creator;
    }
}
