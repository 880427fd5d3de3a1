/*
 * Supplies the shared EmitterHolder creator function through the getCreator hook.
 */
package com.alravo.core.utils;

import kotlin.jvm.functions.Function0;

public final class EmitterFactory extends ExecutorFactoryBase {

    @Override
    public final Function0 getCreator() {
        return EmitterHolder.creator;
    }
}
