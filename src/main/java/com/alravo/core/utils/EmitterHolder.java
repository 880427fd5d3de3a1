package com.alravo.core.utils;

import unnamed.CleanupAction;

public final class EmitterHolder {
    public static final EmitterFactory factory = new EmitterFactory();
    public static final CleanupAction creator = EngineExceptionEmitter$Companion$creator$1.INSTANCE;

    /**
     * Both static fields are shared; emitter stays null until assigned.
     */
    public EventHandler emitter;
}
