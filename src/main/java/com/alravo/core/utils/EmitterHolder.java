/*
 * Holds a shared factory and creator function as statics, plus one mutable emitter per instance.
 */
package com.alravo.core.utils;

import kotlin.jvm.functions.Function0;

public final class EmitterHolder {
    public static final EmitterFactory factory = new EmitterFactory();
    public static final Function0 creator = EmitterHolderCreator.INSTANCE;

    public EventHandler emitter;
}
