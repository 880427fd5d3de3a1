package com.alravo.core.utils;

import unnamed.CleanupAction;

public final class EmitterFactory extends ExecutorFactoryBase {

    @Override
    public final CleanupAction getCreator() {
        return EmitterHolder.creator;
    }
}
