/*
 * A stateless creator passed as a Function0; each invoke returns a new EmitterHolder, so sharing
 * depends on whoever calls it.
 */
package com.alravo.core.utils;

import kotlin.jvm.functions.Function0;

/** Creates the shared EmitterHolder. */
final class EmitterHolderCreator implements Function0<Object> {
    public static final EmitterHolderCreator INSTANCE = new EmitterHolderCreator();

    @Override
    public Object invoke() {
        return new EmitterHolder();
    }
}
