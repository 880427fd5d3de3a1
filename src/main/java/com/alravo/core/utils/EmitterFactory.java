package com.alravo.core.utils;

import unnamed.CleanupAction;

public final class EmitterFactory extends ExecutorFactoryBase {

    @Override
    public final CleanupAction createEmitter() {
        return EmitterHolder.creator;
    }
}
