/*
 * Double-checked locking on the volatile value: the creator runs at most once per instance, unless
 * it returns null, in which case the next getValue tries again.
 */
package com.alravo.core.utils;

import kotlin.jvm.functions.Function0;

/**
 * Holds one shared instance, made on first use by the subclass's creator.
 */
public abstract class ExecutorFactoryBase {
    private volatile Object value;

    public abstract Function0 getCreator();

    public final Object getValue() {
        Object current = value;
        if (current == null) {
            synchronized (this) {
                current = value;
                if (current == null) {
                    current = getCreator().invoke();
                    value = current;
                }
            }
        }
        return current;
    }
}
