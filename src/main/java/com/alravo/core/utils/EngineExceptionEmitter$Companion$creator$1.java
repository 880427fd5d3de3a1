package com.alravo.core.utils;

import unnamed.CleanupAction;

/** Creates the shared EmitterHolder. */
final class EngineExceptionEmitter$Companion$creator$1 implements CleanupAction {
    public static final EngineExceptionEmitter$Companion$creator$1 INSTANCE = new EngineExceptionEmitter$Companion$creator$1();

    @Override
    public Object invoke() {
        return new EmitterHolder();
    }
}
